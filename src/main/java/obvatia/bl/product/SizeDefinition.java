/*
 * Size definition object carrying only its ID, built from that ID.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class SizeDefinition extends PersistentObject {
    public SizeDefinition(long ID) {
        super(ID);
    }
}
