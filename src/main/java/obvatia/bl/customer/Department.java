/*
 * A stored customer department; its number limits consignment notes made per department.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Department extends PersistentObject {
    private Customer customer;
    private long number;

    public Department(long ID) {
        super(ID);
    }
}
