/*
 * Employee known only by ID; ServerSessionMgr builds one for the user profile.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class Employee extends PersistentObject {
    public Employee(long ID) {
        super(ID);
    }
}
