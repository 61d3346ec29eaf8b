/*
 * Reads one long from a table row found by key through the JdbcTemplate bean; only the key is
 * bound as a parameter.
 */
package obvatia.bl;

import org.springframework.jdbc.core.JdbcTemplate;

public final class HelperService {
    private HelperService() {
    }

    public static long getIDByCode(String table, String keyColumn, String valueColumn, Object key) {
        return Main.getBean(JdbcTemplate.class).queryForObject(
                "SELECT " + valueColumn + " FROM " + table + " WHERE " + keyColumn + " = ?", Long.class, key);
    }
}
