/*
 * A stored route with no fields past its inherited ID and audit data.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

public class Route extends PersistentObject {
    public Route(long ID) {
        super(ID);
    }
}
