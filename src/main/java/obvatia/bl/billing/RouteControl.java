/*
 * A stored object with no fields beyond the inherited ID and audit data.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class RouteControl extends PersistentObject {
    public RouteControl(long ID) {
        super(ID);
    }
}
