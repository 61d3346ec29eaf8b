/*
 * Plant department object carrying only its ID in this code.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class PlantDepartment extends PersistentObject {
    public PlantDepartment(long ID) {
        super(ID);
    }
}
