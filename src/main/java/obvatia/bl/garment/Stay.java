/*
 * Persistent stay object carrying only its ID; UniqueBundle refers to one.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class Stay extends PersistentObject {
    public Stay(long ID) {
        super(ID);
    }
}
