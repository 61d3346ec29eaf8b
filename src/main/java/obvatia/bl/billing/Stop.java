/*
 * A stored object that carries only its inherited ID and audit fields.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class Stop extends PersistentObject {
    public Stop(long ID) {
        super(ID);
    }
}
