/*
 * A stored system user profile that can point to the Employee behind it.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Employee;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SysUserProfile extends PersistentObject {
    private Employee employee;

    public SysUserProfile(long ID) {
        super(ID);
    }
}
