/*
 * Transaction type known only by ID; bundle history rows refer to one.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

public class TransactionType extends PersistentObject {
    public TransactionType(long ID) {
        super(ID);
    }
}
