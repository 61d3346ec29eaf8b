/*
 * A stored object with only the fields it inherits from PersistentObject.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;


public class TransportArticle extends PersistentObject {
    public TransportArticle(long ID) {
        super(ID);
    }
}
