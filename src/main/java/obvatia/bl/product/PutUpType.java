/*
 * Put-up type object carrying only its ID, built from that ID.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class PutUpType extends PersistentObject {
    public PutUpType(long ID) {
        super(ID);
    }
}
