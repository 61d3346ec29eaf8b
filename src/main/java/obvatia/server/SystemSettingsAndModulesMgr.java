/*
 * Reads from the database on each call which modules are present in MODULE and the value of a
 * setting in SYSTEMSETTING, both matched by code.
 */
package obvatia.server;

import obvatia.bl.ABSModules;
import obvatia.spring.IABSInjectable;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class SystemSettingsAndModulesMgr implements IABSInjectable {
    private JdbcTemplate jdbcTemplate;

    public boolean hasModule(ABSModules module) {
        // A module counts as present when at least one MODULE row has the enum constant's name as
        // its code; COUNT always yields a row, so queryForObject does not fail for a missing
        // module.
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM MODULE WHERE CODE = ?", Integer.class, module.name()) > 0;
    }

    /** The setting's value; null when it is not set. */
    public String getStringSettingValue(String code) {
        // queryForList gives an empty list for no row instead of the exception queryForObject
        // throws; with several rows the first is taken, and without ORDER BY that order is up to
        // the database. A row whose value is NULL also gives null.
        List<String> values = jdbcTemplate.queryForList("SELECT SETTINGVALUE FROM SYSTEMSETTING WHERE CODE = ?", String.class, code);
        return values.isEmpty() ? null : values.getFirst();
    }
}
