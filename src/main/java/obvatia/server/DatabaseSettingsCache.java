/*
 * Gives the company short name setting; each call reads it through SystemSettingsAndModulesMgr and
 * nothing is kept here between calls, so it is null when the setting is absent.
 */
package obvatia.server;

import obvatia.spring.IABSInjectable;

import org.springframework.stereotype.Component;

@Component
public class DatabaseSettingsCache implements IABSInjectable {
    private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

    public String getCompanyShortName() {
        return systemSettingsAndModulesMgr.getStringSettingValue("COMPANYSHORTNAME");
    }
}
