/*
 * A stored object with only the ID, timestamp, user and flag it inherits.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class ApplicationServer extends PersistentObject {
    public ApplicationServer(long ID) {
        super(ID);
    }
}
