/*
 * A stored debtor with a number kept apart from its inherited ID.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Debtor extends PersistentObject {
    private long number;

    public Debtor(long ID) {
        super(ID);
    }
}
