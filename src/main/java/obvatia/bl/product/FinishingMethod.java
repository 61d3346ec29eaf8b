/*
 * Finishing method object carrying only its ID, built from that ID.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class FinishingMethod extends PersistentObject {
    public FinishingMethod(long ID) {
        super(ID);
    }
}
