/*
 * History DAO on PLANTPROCESSHISTORY that closes a process's open history rows.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.PDGeneric;

import org.springframework.stereotype.Repository;

@Repository
public class PDPlantProcessHistory extends PDGeneric<PlantProcess> {
    public PDPlantProcessHistory() {
        super("PLANTPROCESSHISTORY");
    }

    public void updatePlantProcessHistoryEndTimestamp(long plantProcessID) {
        // Every row of the process still without ENDTIMESTAMP is closed, and none if all are;
        // now() is called twice, so the two times may differ slightly.
        jdbcTemplate.update("UPDATE PLANTPROCESSHISTORY SET ENDTIMESTAMP = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ?"
                + " WHERE PLANTPROCESS_ID = ? AND ENDTIMESTAMP IS NULL", now(), now(), getCurrentSystemUserID(), plantProcessID);
    }
}
