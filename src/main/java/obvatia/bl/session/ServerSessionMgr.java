/*
 * STAND-IN for the sign-in service: a session is opened from a workstation code and a system user
 * id, with no password or token check, and loaded from the WORKSTATION and SYSTEMUSER rows. The
 * request interceptor opens one per /client/** request; the server's own processes call
 * {@link #openSession(String, long)} themselves.
 */
package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.IABSInjectable;

import java.util.Locale;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Opens sessions from the database and keeps the open one per thread, so code on the same thread
 * reads it through the static getter without passing it along.
 */
@Component
public class ServerSessionMgr implements IABSInjectable {
    /**
     * Set only by openSession and cleared only by closeSession; on pooled threads a session that
     * is not closed is still seen by the next task run on that thread.
     */
    private static final ThreadLocal<ServerSession> CURRENT = new ThreadLocal<>();
    private JdbcTemplate jdbcTemplate;

    /**
     * Returns null on a thread with no open session, which PDGeneric turns into a null
     * SYSTEMUSER_ID.
     */
    public static ServerSession getCurrentSession() {
        return CURRENT.get();
    }

    /**
     * Workstation, business unit and plant are joined by key, while the system user is
     * cross-joined by ID, so a row comes back only when both the workstation code and the user
     * exist. Zero rows end in ServerArchipelException. Two workstations with the same code make
     * queryForObject throw IncorrectResultSizeDataAccessException, which is not caught here.
     */
    public ServerSession openSession(String workstationCode, long systemUserID) throws ServerArchipelException {
        try {
            ServerSession session = jdbcTemplate.queryForObject(
                    "SELECT w.WORKSTATION_ID, w.CODE, w.DELNOTEPRINTANDPROCESSING, w.DELNOTERECORDWEIGHT, w.PLANTDEPARTMENT_ID,"
                            + " b.BUSINESSUNIT_ID, b.CODE BU_CODE, p.PLANT_ID, p.CODE PLANT_CODE, u.EMPLOYEE_ID"
                            + " FROM WORKSTATION w JOIN BUSINESSUNIT b ON b.BUSINESSUNIT_ID = w.BUSINESSUNIT_ID"
                            + " JOIN PLANT p ON p.PLANT_ID = b.PLANT_ID, SYSTEMUSER u"
                            + " WHERE w.CODE = ? AND u.SYSTEMUSER_ID = ?",
                    (rs, row) -> {
                        Workstation workstation = new Workstation(rs.getLong("WORKSTATION_ID"));
                        workstation.setCode(rs.getString("CODE"));
                        workstation.setDelNotePrintAndProcessing(rs.getInt("DELNOTEPRINTANDPROCESSING"));
                        workstation.setDelNoteRecordWeight(rs.getBoolean("DELNOTERECORDWEIGHT"));
                        BusinessUnit businessUnit = new BusinessUnit(rs.getLong("BUSINESSUNIT_ID"));
                        businessUnit.setCode(rs.getString("BU_CODE"));
                        businessUnit.setPlant(new Plant(rs.getLong("PLANT_ID")));
                        businessUnit.getPlant().setCode(rs.getString("PLANT_CODE"));
                        SysUserProfile user = new SysUserProfile(systemUserID);
                        // getLong returns 0 for SQL NULL, so wasNull is checked right after it and
                        // a user without an employee gets a null employee.
                        long employeeID = rs.getLong("EMPLOYEE_ID");
                        user.setEmployee(rs.wasNull() ? null : new Employee(employeeID));
                        // The locale is the server's default, not one read from the user or
                        // workstation.
                        return new ServerSession(workstation, user, businessUnit, rs.getLong("PLANTDEPARTMENT_ID"),
                                Locale.getDefault());
                    }, workstationCode, systemUserID);
            // The thread's session is replaced only after the row was read, so a failed lookup
            // leaves any session already open on this thread in place.
            CURRENT.set(session);
            return session;
        } catch (EmptyResultDataAccessException e) {
            throw new ServerArchipelException("Unknown workstation " + workstationCode + " or system user " + systemUserID);
        }
    }

    /**
     * Static so the interceptor and background code can clear the thread's session without this
     * bean; with no session open it does nothing.
     */
    public static void closeSession() {
        CURRENT.remove();
    }
}
