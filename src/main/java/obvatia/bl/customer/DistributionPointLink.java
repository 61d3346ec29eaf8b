/*
 * A stored object that adds nothing to the inherited ID and audit fields.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class DistributionPointLink extends PersistentObject {
    public DistributionPointLink(long ID) {
        super(ID);
    }
}
