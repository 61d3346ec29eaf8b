/*
 * A stored delivery point that refers to the Customer it belongs to.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DeliveryPoint extends PersistentObject {
    private Customer customer;

    public DeliveryPoint(long ID) {
        super(ID);
    }
}
