package obvatia.bl;

import org.springframework.jdbc.core.JdbcTemplate;

public final class HelperService {
    private HelperService() {
    }

    /** The valueColumn of the row of table whose keyColumn holds key. */
    public static long getIDByCode(String table, String keyColumn, String valueColumn, Object key) {
        return Main.getBean(JdbcTemplate.class).queryForObject(
                "SELECT " + valueColumn + " FROM " + table + " WHERE " + keyColumn + " = ?", Long.class, key);
    }
}
