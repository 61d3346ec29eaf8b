/*
 * DAO for PLANTPROCESS that adds one targeted update of a process run next to the generic calls.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.PDGeneric;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDPlantProcess extends PDGeneric<PlantProcess> {
    public PDPlantProcess() {
        super("PLANTPROCESS");
    }

    /** Writes the run's status, server and last run, and the schedule only when it is new. */
    public void updateStatusForPlantProcessRun(PlantProcess plantProcess, boolean withScheduledDateTime) {
        // Copied into an ArrayList because List.of is fixed-size; List.of also rejects nulls, so
        // the status must not be null here, while later values may be.
        List<Object> values = new ArrayList<>(List.of(plantProcess.getStatus(), now()));
        values.add(plantProcess.getLastRun());
        values.add(idOf(plantProcess.getApplicationServer()));
        values.add(getCurrentSystemUserID());
        // When the flag is false, the SCHEDULEDDATETIME column is left untouched.
        if (withScheduledDateTime) {
            values.add(plantProcess.getScheduledDateTime());
        }
        // Values follow the placeholder order: status, timestamp, last run, server ID, user ID,
        // optional schedule, and the key last for WHERE.
        values.add(plantProcess.getID());
        jdbcTemplate.update("UPDATE PLANTPROCESS SET STATUS = ?, TIMESTAMP = ?, LASTRUN = ?, APPLICATIONSERVER_ID = ?,"
                + " SYSTEMUSER_ID = ?" + (withScheduledDateTime ? ", SCHEDULEDDATETIME = ?" : "")
                + " WHERE PLANTPROCESS_ID = ?", values.toArray());
    }
}
