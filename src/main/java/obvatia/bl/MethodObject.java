/*
 * Gives implementing classes shortcuts to the current session's user, business unit, plant,
 * workstation and locale. Each value is read again from ServerSessionMgr on every call, so it
 * reflects the session of the calling thread at that moment.
 */
package obvatia.bl;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.ServerSessionMgr;

import java.util.Locale;

public interface MethodObject {
    /**
     * Goes through getCurrentBusinessUnit, so it needs the session to have a business unit set.
     */
    default Plant getCurrentPlant() {
        return getCurrentBusinessUnit().getPlant();
    }

    default SysUserProfile getCurrentSystemUser() {
        return ServerSessionMgr.getCurrentSession().getSysUserProfile();
    }

    default BusinessUnit getCurrentBusinessUnit() {
        return ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit();
    }

    default Workstation getCurrentWorkstation() {
        return ServerSessionMgr.getCurrentSession().getWorkstation();
    }

    default Locale getCurrentLocale() {
        return ServerSessionMgr.getCurrentSession().getLocale();
    }
}
