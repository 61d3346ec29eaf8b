/*
 * Reads and writes PersistentObject subclasses by reflection against one table per subclass, whose
 * name the subclass passes to the constructor. Each table's column names are loaded once from
 * INFORMATION_SCHEMA and shared by all subclasses. A field takes part only when its derived column
 * exists there, and the ID field never does, since the key column is handled apart. create and
 * storeInfo turn an object into column values, loadInfo and query fill objects through read, and
 * remove and updateColumn work by key alone.
 */
package obvatia.dal;

import obvatia.bl.PersistentObject;
import obvatia.bl.session.ServerSession;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.spring.IABSInjectable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.SqlParameterValue;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * The calls every persistence class offers on its table: the class name in capitals, keyed by
 * {@code <TABLE>_ID}. A field maps to the column of its name in capitals; a persistent object or a
 * long field named ...ID maps to the column {@code <NAME>_ID}. Every written row gets TIMESTAMP and
 * SYSTEMUSER_ID from the current session.
 */
public abstract class PDGeneric<T extends PersistentObject> implements IABSInjectable {
    /**
     * Keyed by table name and never refreshed, so a column added while the server runs is ignored
     * until restart. A table name that INFORMATION_SCHEMA does not list exactly yields an empty
     * set, after which only TIMESTAMP and SYSTEMUSER_ID are written.
     */
    private static final Map<String, Set<String>> TABLE_COLUMNS = new ConcurrentHashMap<>();
    protected JdbcTemplate jdbcTemplate;
    /**
     * Also names the key column, e.g. PLANT gives PLANT_ID in every WHERE clause here.
     */
    private final String tableName;

    protected PDGeneric(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Examples: a Plant field plant gives PLANT_ID, a long statusId gives STATUSID and then
     * STATUS_ID, a long systemUserID gives SYSTEMUSER_ID, and an int messageType stays
     * MESSAGETYPE.
     */
    private static String columnOf(Field field) {
        String name = field.getName().toUpperCase();
        if (PersistentObject.class.isAssignableFrom(field.getType())) {
            return name + "_ID";
        }
        return field.getType() == long.class && name.endsWith("ID") ? name.substring(0, name.length() - 2) + "_ID" : name;
    }

    /**
     * Recomputed on every call. It walks the class and then its superclasses, skipping static
     * fields and the field named ID, and keeps that order so column lists come out stable. When
     * two fields map to one column, the one met last, in a superclass, wins.
     */
    private Map<String, Field> fieldsByColumn(Class<?> type, String table) {
        Set<String> columns = TABLE_COLUMNS.computeIfAbsent(table, key -> Set.copyOf(jdbcTemplate.queryForList(
                "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ?", String.class, table)));
        Map<String, Field> fields = new LinkedHashMap<>();
        ReflectionUtils.doWithFields(type, field -> {
            ReflectionUtils.makeAccessible(field);
            fields.put(columnOf(field), field);
        }, field -> !Modifier.isStatic(field.getModifiers()) && columns.contains(columnOf(field))
                && !field.getName().equals("ID"));
        return fields;
    }

    private Map<String, Object> columnValues(T po) {
        Map<String, Object> values = new LinkedHashMap<>();
        fieldsByColumn(po.getClass(), tableName).forEach((column, field) -> {
            Object value = ReflectionUtils.getField(field, po);
            // A referenced object becomes its ID via idOf, so a missing reference or negative ID
            // writes NULL while ID 0 writes 0.
            if (value instanceof PersistentObject reference) {
                value = idOf(reference);
            } else if (value instanceof Character || value instanceof Enum<?>) {
                value = value.toString().trim().isEmpty() ? null : value.toString();
            } else if (value instanceof Long id && column.endsWith("_ID")) {
                value = id > 0 ? id : null;
            }
            values.put(column, value);
        });
        // Put last, these replace any field value mapped to the same column while keeping its
        // place; SYSTEMUSER_ID is NULL when no session is open on the thread.
        values.put("TIMESTAMP", now());
        values.put("SYSTEMUSER_ID", getCurrentSystemUserID());
        return values;
    }

    /**
     * Builds one placeholder per column and binds values in the same map order; e.g. fields A and
     * B on table T give INSERT INTO T (A, B, TIMESTAMP, SYSTEMUSER_ID) VALUES (?, ?, ?, ?).
     */
    public long create(T po) {
        Map<String, Object> values = columnValues(po);
        String sql = "INSERT INTO " + tableName + " (" + String.join(", ", values.keySet()) + ") VALUES ("
                + String.join(", ", values.keySet().stream().map(column -> "?").toList()) + ")";
        GeneratedKeyHolder keyHolder = new GeneratedKeyHolder();
        jdbcTemplate.update(connection -> {
            PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            int index = 1;
            for (Object value : values.values()) {
                statement.setObject(index++, value);
            }
            return statement;
        }, keyHolder);
        // ID and timestamp are put on the object only after the insert returned a key; getKey
        // throws when the driver hands back more than one key column.
        po.setID(keyHolder.getKey().longValue());
        po.setTimestamp((Timestamp) values.get("TIMESTAMP"));
        return po.getID();
    }

    /**
     * The joins give SET A = ?, B = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ? WHERE T_ID = ?, so the ID
     * is added last to fill the final placeholder. Unlike create, this leaves the object's
     * timestamp unchanged, and an ID with no row changes nothing without error.
     */
    public void storeInfo(T po) {
        Map<String, Object> values = columnValues(po);
        List<Object> arguments = new ArrayList<>(values.values());
        arguments.add(po.getID());
        jdbcTemplate.update("UPDATE " + tableName + " SET " + String.join(" = ?, ", values.keySet()) + " = ? WHERE "
                + tableName + "_ID = ?", arguments.toArray());
    }

    public void loadInfo(T po) {
        // Fills the given object in place; when no row has the ID, queryForObject throws
        // EmptyResultDataAccessException.
        jdbcTemplate.queryForObject("SELECT * FROM " + tableName + " WHERE " + tableName + "_ID = ?",
                (rs, row) -> read(rs, po), po.getID());
    }

    /**
     * Maps each row with this DAO's table mapping, so the SQL should return columns of this table;
     * the supplier must give a new object per row.
     */
    protected <R extends PersistentObject> List<R> query(String sql, Supplier<R> constructor, Object... arguments) {
        return jdbcTemplate.query(sql, (rs, row) -> read(rs, constructor.get()), arguments);
    }

    /** Sets the row's columns on the fields they map to; a reference becomes an object of its ID. */
    protected <R extends PersistentObject> R read(ResultSet rs, R po) throws SQLException {
        Map<String, Field> fields = fieldsByColumn(po.getClass(), tableName);
        ResultSetMetaData metaData = rs.getMetaData();
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            // Labels, not names, so aliased columns match; they must equal the capital column
            // names exactly to find a field.
            String column = metaData.getColumnLabel(i);
            Field field = fields.get(column);
            Class<?> type = field == null ? null : field.getType();
            Object value;
            // The key column is matched first because the ID field is kept out of the field map.
            if (column.equals(tableName + "_ID")) {
                po.setID(rs.getLong(i));
                continue;
            } else if (type == null) {
                continue;
            } else if (PersistentObject.class.isAssignableFrom(type)) {
                long id = rs.getLong(i);
                // wasNull follows getLong since NULL reads as 0; a value becomes a new object of
                // the field's type holding only that ID.
                value = rs.wasNull() ? null : newReference(type, id);
            } else if (type == char.class) {
                String text = rs.getString(i);
                // A NULL char column reads as a space, the value columnValues writes back as NULL.
                value = text == null ? ' ' : text.charAt(0);
            } else if (type.isEnum()) {
                String name = rs.getString(i);
                // An unknown constant name makes Enum.valueOf throw IllegalArgumentException.
                value = name == null ? null : Enum.valueOf(type.asSubclass(Enum.class), name);
            } else {
                value = rs.getObject(i, ClassUtils.resolvePrimitiveIfNecessary(type));
                // A NULL for a primitive field leaves the field at whatever it held before, e.g. 0
                // on a fresh object.
                if (value == null && type.isPrimitive()) {
                    continue;
                }
            }
            ReflectionUtils.setField(field, po, value);
        }
        return po;
    }

    private static Object newReference(Class<?> type, long id) {
        try {
            // Needs a constructor taking one long, which accessibleConstructor makes reachable
            // even if it is not public.
            return ReflectionUtils.accessibleConstructor(type, long.class).newInstance(id);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type + " has no (long) constructor", e);
        }
    }

    public void remove(long id) {
        // Deleting an ID with no row changes nothing and raises no error.
        jdbcTemplate.update("DELETE FROM " + tableName + " WHERE " + tableName + "_ID = ?", id);
    }

    /**
     * Any table can be given, and its key column is the table name plus _ID; e.g. PLANT and CODE
     * give UPDATE PLANT SET CODE = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ? WHERE PLANT_ID = ?.
     */
    public void updateColumn(String table, String column, long id, Object value) {
        jdbcTemplate.update("UPDATE " + table + " SET " + column + " = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ? WHERE " + table
                + "_ID = ?", value, now(), getCurrentSystemUserID(), id);
    }

    public void updateColumn(String table, String column, long id, Object value, int sqlType) {
        // Wrapping in SqlParameterValue passes the explicit java.sql.Types code to the driver,
        // which lets a null value be bound with a known type.
        updateColumn(table, column, id, new SqlParameterValue(sqlType, value));
    }

    protected static Timestamp now() {
        // Taken from the application server's clock, not the database's, and computed anew on each
        // call.
        return new Timestamp(System.currentTimeMillis());
    }

    /** The signed-in user, or null for a process that runs without a session. */
    protected static Long getCurrentSystemUserID() {
        ServerSession session = ServerSessionMgr.getCurrentSession();
        return session == null ? null : session.getSysUserProfile().getID();
    }

    /** An id column's value: null for a missing object or a negative id. */
    protected static Long idOf(PersistentObject po) {
        // A zero ID is returned as 0, not null.
        return po == null || po.getID() < 0 ? null : po.getID();
    }
}
