/*
 * Read-only bundle of what a request or process runs as: workstation, user profile, current
 * business unit, plant department ID and locale. Lombok generates getters and an all-fields
 * constructor but no setters.
 */
package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;

import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ServerSession {
    private Workstation workstation;
    private SysUserProfile sysUserProfile;
    private BusinessUnit currentBusinessUnit;
    private long currentPlantDepartmentID;
    private Locale locale;

    public String getWorkstationCode() {
        return workstation.getCode();
    }

    public UserSession toUserSession() {
        // Only the workstation ID is carried into the UserSession.
        return new UserSession(workstation.getID());
    }
}
