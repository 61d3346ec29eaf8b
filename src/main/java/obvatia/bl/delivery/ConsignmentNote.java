/*
 * A stored consignment note with its number, customer and delivery date. DeliveryService builds
 * one with the no-argument constructor and fills these fields before storing it.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

import java.sql.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConsignmentNote extends PersistentObject {
    private long noteNumber;
    private Customer customer;
    private Date deliveryDate;

    public ConsignmentNote(long ID) {
        super(ID);
    }
}
