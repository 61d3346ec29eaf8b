/*
 * Caches status IDs, stay IDs and business units in memory for as long as this bean lives, so a
 * key queries the database until a value is stored and never again. Status and stay IDs share one
 * map, told apart by the STATUS or STAY key prefix. No entry is ever removed here, so changed rows
 * show only after a restart.
 */
package obvatia.bl.session;

import obvatia.bl.plant.BusinessUnit;
import obvatia.spring.IABSInjectable;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class AppServerCache implements IABSInjectable {
    private JdbcTemplate jdbcTemplate;
    private final Map<String, Long> ids = new ConcurrentHashMap<>();
    private final Map<Long, BusinessUnit> businessUnits = new ConcurrentHashMap<>();

    public long getStatusID(String type, String code, Locale locale) {
        // Example key for type A and code B is STATUS A B; when no row exists queryForObject
        // throws, nothing is stored, and the next call queries again.
        return ids.computeIfAbsent("STATUS " + type + " " + code, key -> jdbcTemplate.queryForObject(
                "SELECT STATUS_ID FROM STATUS WHERE TYPE = ? AND CODE = ?", Long.class, type, code));
    }

    public long getStayID(int stayGroup, int code, Locale locale) {
        return ids.computeIfAbsent("STAY " + stayGroup + " " + code, key -> jdbcTemplate.queryForObject(
                "SELECT STAY_ID FROM STAY WHERE STAYGROUP = ? AND CODE = ?", Long.class, stayGroup, code));
    }

    public BusinessUnit getBusinessUnit(long id) {
        // The cached unit holds only its ID and code, and the same instance is handed to every
        // caller, so setting fields on it changes what later callers get.
        return businessUnits.computeIfAbsent(id, key -> jdbcTemplate.queryForObject(
                "SELECT CODE FROM BUSINESSUNIT WHERE BUSINESSUNIT_ID = ?", (rs, row) -> {
                    BusinessUnit businessUnit = new BusinessUnit(id);
                    businessUnit.setCode(rs.getString(1));
                    return businessUnit;
                }, id));
    }
}
