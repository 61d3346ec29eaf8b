/*
 * A stored customer; consignment note level 2 makes consignment notes per department.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Customer extends PersistentObject {
    private int consignmentNoteLevel;

    public Customer(long ID) {
        super(ID);
    }
}
