package obvatia.bl.applicationaccess;

import obvatia.BackendTest;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PlantProcessServiceTest extends BackendTest {
    @Autowired
    private PlantProcessService plantProcessService;
    @Autowired
    private PlatformTransactionManager transactionManager;

    /** The service with its clock fixed at the given time. */
    private static PlantProcessService at(String now) {
        // Created with new rather than by Spring, so nothing is injected; it serves only the
        // schedule arithmetic, with the clock pinned.
        return new PlantProcessService() {
            @Override
            public Calendar getCurrentCalendar() {
                Calendar calendar = Calendar.getInstance();
                // Parsed in the JVM's default time zone, the same one Timestamp.valueOf uses for
                // the expected values.
                calendar.setTime(Timestamp.valueOf(LocalDateTime.parse(now)));
                return calendar;
            }
        };
    }

    private static PlantProcess process(int frequency, String startTime, String scheduled) {
        PlantProcess plantProcess = new PlantProcess(1);
        plantProcess.setFrequency(frequency);
        plantProcess.setStartTime(startTime == null ? null : Time.valueOf(startTime));
        plantProcess.setScheduledDateTime(scheduled == null ? null : Timestamp.valueOf(LocalDateTime.parse(scheduled)));
        return plantProcess;
    }

    /**
     * An empty column arrives as null, so no row has a scheduled time. Example: code 13 at 10:20
     * with start 10:00 expects 10:30, and code 43 on 2027-02-28 expects 2027-03-31.
     */
    @ParameterizedTest
    @CsvSource({
            "2026-12-09T10:20, 13, 10:00:00, , 2026-12-09T10:30",
            "2026-12-09T10:20, 20, 08:00:00, , 2026-12-10T08:00",
            "2026-12-11T10:20, 25, 08:00:00, , 2026-12-14T08:00",
            "2026-12-12T10:20, 24, 08:00:00, , 2026-12-15T08:00",
            "2026-12-09T10:20, 31, 08:00:00, , 2026-12-14T08:00",
            "2026-12-09T10:20, 41, 08:00:00, , 2027-01-01T08:00",
            "2027-02-28T10:00, 43, 08:00:00, , 2027-03-31T08:00",
            "2026-12-09T10:20, 51, 08:00:00, , 2027-01-04T08:00",
            "2026-12-09T10:20, 58, 08:00:00, , 2026-12-15T08:00",
            "2026-12-09T10:20, 60, 08:00:00, , 2027-01-01T08:00",
            "2026-12-09T10:20, 61, 08:00:00, , 2026-12-31T08:00"})
    void firstRunFollowsTheFrequencyRules(String now, int frequency, String startTime, String scheduled, String expected)
            throws Exception {
        assertEquals(Timestamp.valueOf(LocalDateTime.parse(expected)),
                at(now).computePlantProcessFirstRun(process(frequency, startTime, scheduled)));
    }

    @Test
    void scheduledDateTimeSkipsMissedIntervalsOrFollowsTheCalendarAndRefusesUnknownCodes() throws Exception {
        PlantProcessService service = at("2026-12-09T10:20");
        // Code 16 is refused by both computations.
        assertThrows(ServerArchipelException.class, () -> service.computePlantProcessFirstRun(process(16, "10:00:00", null)));
        assertThrows(ServerArchipelException.class, () -> service.computePlantProcessScheduledDateTime(process(16, null, "2026-12-09T09:00")));
        // Scheduled 09:00 with now 10:20 gives 10:25, after now, so missed runs are not replayed
        // one by one.
        assertEquals(Timestamp.valueOf("2026-12-09 10:25:00"),
                service.computePlantProcessScheduledDateTime(process(11, null, "2026-12-09T09:00")));
        // For code 20 the next run is 08:00 the following day, taken from the start time.
        assertEquals(Timestamp.valueOf("2026-12-10 08:00:00"),
                service.computePlantProcessScheduledDateTime(process(20, "08:00:00", "2026-12-09T08:00")));
    }

    private PlantProcess storedProcess(int frequency, Timestamp scheduled) {
        // One history row with no end per process, because row() needs exactly one joined row.
        long id = insert("INSERT INTO PLANTPROCESS (FREQUENCY, SCHEDULEDDATETIME) VALUES (?, ?)", frequency,
                scheduled);
        insert("INSERT INTO PLANTPROCESSHISTORY (PLANTPROCESS_ID, STARTTIMESTAMP) VALUES (?, ?)", id, scheduled);
        PlantProcess plantProcess = new PlantProcess(id);
        plantProcess.setFrequency(frequency);
        plantProcess.setScheduledDateTime(scheduled);
        return plantProcess;
    }

    private Map<String, Object> row(PlantProcess plantProcess) {
        return jdbc.queryForMap("SELECT p.*, h.ENDTIMESTAMP FROM PLANTPROCESS p JOIN PLANTPROCESSHISTORY h"
                + " ON h.PLANTPROCESS_ID = p.PLANTPROCESS_ID WHERE p.PLANTPROCESS_ID = ?", plantProcess.getID());
    }

    private interface Job {
        void run() throws ServerArchipelException;
    }

    /**
     * The callback cannot throw checked exceptions, so they are wrapped, which also rolls back.
     * Marking rollback-only after a clean run means only work committed in a transaction of its
     * own survives.
     */
    private void inTransactionRolledBack(Job job) {
        new TransactionTemplate(transactionManager).executeWithoutResult(status -> {
            try {
                job.run();
            } catch (ServerArchipelException e) {
                throw new IllegalStateException(e);
            }
            status.setRollbackOnly();
        });
    }

    private static Timestamp minutesFromNow(int minutes) {
        // The L keeps the product long; as int it would overflow past 35,791 minutes.
        return new Timestamp(System.currentTimeMillis() + minutes * 60_000L);
    }

    @Test
    void inProgressMarkerStaysWhenTheCallersTransactionRollsBack() {
        PlantProcess plantProcess = storedProcess(11, minutesFromNow(-12));
        inTransactionRolledBack(() -> {
            plantProcessService.putStatusINPROGRESS(plantProcess, true, new ApplicationServer(901));
            // joins the caller's transaction, so the rollback undoes it
            plantProcessService.updatePlantProcessHistoryEndTimestamp(plantProcess.getID());
        });

        Map<String, Object> row = row(plantProcess);
        // These survive the rollback, so putStatusINPROGRESS commits in its own transaction.
        assertEquals(List.of(1, 901L), List.of(row.get("STATUS"), row.get("APPLICATIONSERVER_ID")));
        assertNotNull(row.get("LASTRUN"));
        assertTrue(((Timestamp) row.get("SCHEDULEDDATETIME")).after(new Timestamp(System.currentTimeMillis())));
        assertNull(row.get("ENDTIMESTAMP"));
    }

    @Test
    void failedRunIsRescheduledWhenDueAndItsHistoryClosed() throws Exception {
        PlantProcess plantProcess = storedProcess(12, minutesFromNow(-25));
        plantProcessService.putStatusFAILED(plantProcess, true);

        Map<String, Object> row = row(plantProcess);
        assertEquals(3, row.get("STATUS"));
        assertTrue(((Timestamp) row.get("SCHEDULEDDATETIME")).after(new Timestamp(System.currentTimeMillis())));
        assertNotNull(row.get("ENDTIMESTAMP"));
    }

    @Test
    void scheduleAheadOfNowIsKeptAndNewTransactionCommits() {
        Timestamp ahead = minutesFromNow(40);
        PlantProcess plantProcess = storedProcess(12, ahead);
        plantProcess.setStatus(2);
        // Status 2 and the untouched schedule survive the rollback, so this method commits on its
        // own, and a schedule still ahead is not moved.
        inTransactionRolledBack(() -> plantProcessService.updateStatusForPlantProcessNewTrans(plantProcess, true));

        Map<String, Object> row = row(plantProcess);
        assertEquals(2, row.get("STATUS"));
        // Exact equality needs the column to keep the milliseconds of minutesFromNow.
        assertEquals(ahead, row.get("SCHEDULEDDATETIME"));
    }

    @Test
    void historyOfAnUnsavedProcessIsNeverTouched() throws Exception {
        PlantProcess plantProcess = storedProcess(12, minutesFromNow(-5));
        // ID 0 must update no history row.
        plantProcessService.updatePlantProcessHistoryEndTimestamp(0);
        assertNull(row(plantProcess).get("ENDTIMESTAMP"));

        plantProcessService.updatePlantProcessHistoryEndTimestamp(plantProcess.getID());
        assertNotNull(row(plantProcess).get("ENDTIMESTAMP"));
    }
}
