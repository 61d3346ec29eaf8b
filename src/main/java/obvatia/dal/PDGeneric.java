package obvatia.dal;

import obvatia.bl.PersistentObject;
import obvatia.bl.session.ServerSession;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.spring.IABSInjectable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.LongFunction;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * The calls every persistence class offers on its table: the class name in capitals, keyed by
 * {@code <TABLE>_ID}. Every written row gets TIMESTAMP and SYSTEMUSER_ID from the current session.
 */
public abstract class PDGeneric<T extends PersistentObject> implements IABSInjectable {
    protected JdbcTemplate jdbcTemplate;
    private final String tableName;

    protected PDGeneric(String tableName) {
        this.tableName = tableName;
    }

    /** The columns and values a new row of this table is inserted with. */
    protected Map<String, Object> getColumnValues(T po) {
        throw new UnsupportedOperationException(tableName + " rows are not created here");
    }

    public long create(T po) {
        Map<String, Object> values = new LinkedHashMap<>(getColumnValues(po));
        values.put("TIMESTAMP", now());
        values.put("SYSTEMUSER_ID", getCurrentSystemUserID());
        String sql = "INSERT INTO " + tableName + " (" + String.join(", ", values.keySet()) + ") VALUES ("
                + String.join(", ", values.keySet().stream().map(column -> "?").toList()) + ")";
        KeyHolder keyHolder = new GeneratedKeyHolder();
        jdbcTemplate.update(connection -> {
            PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            int index = 1;
            for (Object value : values.values()) {
                statement.setObject(index++, value);
            }
            return statement;
        }, keyHolder);
        po.setID(keyHolder.getKey().longValue());
        po.setTimestamp((Timestamp) values.get("TIMESTAMP"));
        return po.getID();
    }

    public void remove(long id) {
        jdbcTemplate.update("DELETE FROM " + tableName + " WHERE " + tableName + "_ID = ?", id);
    }

    public void updateColumn(String table, String column, long id, Object value) {
        jdbcTemplate.update("UPDATE " + table + " SET " + column + " = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ? WHERE " + table
                + "_ID = ?", value, now(), getCurrentSystemUserID(), id);
    }

    public void updateColumn(String table, String column, long id, Object value, int sqlType) {
        jdbcTemplate.update("UPDATE " + table + " SET " + column + " = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ? WHERE " + table
                        + "_ID = ?", new Object[] {value, now(), getCurrentSystemUserID(), id},
                new int[] {sqlType, java.sql.Types.TIMESTAMP, java.sql.Types.BIGINT, java.sql.Types.BIGINT});
    }

    protected static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }

    /** The signed-in user, or null for a process that runs without a session. */
    protected static Long getCurrentSystemUserID() {
        ServerSession session = ServerSessionMgr.getCurrentSession();
        return session == null ? null : session.getSysUserProfile().getID();
    }

    /** An id column read back: the object made from it, or null when the column is empty. */
    protected static <R> R ref(ResultSet rs, String column, LongFunction<R> constructor) throws SQLException {
        long id = rs.getLong(column);
        return rs.wasNull() ? null : constructor.apply(id);
    }

    /** The row's TIMESTAMP and SYSTEMUSER_ID read back onto the object. */
    protected static void readUpdateInfo(PersistentObject po, ResultSet rs) throws SQLException {
        po.setTimestamp(rs.getTimestamp("TIMESTAMP"));
        po.setSystemUserID(rs.getLong("SYSTEMUSER_ID"));
    }

    /** An id column's value: null for a missing object or an id of 0 or below. */
    protected static Long idOf(PersistentObject po) {
        return po == null || po.getID() <= 0 ? null : po.getID();
    }
}
