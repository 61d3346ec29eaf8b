/*
 * A stored distribution point tied to a customer Department, and through that department to the
 * customer.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DistributionPoint extends PersistentObject {
    private Department department;

    public DistributionPoint(long ID) {
        super(ID);
    }
}
