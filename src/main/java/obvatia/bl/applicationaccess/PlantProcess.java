/*
 * A stored scheduled process with its status, server, last and scheduled run, frequency code and
 * start time. It converts an intra-day frequency code into a millisecond interval.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Time;
import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PlantProcess extends PersistentObject {
    private int status;
    private ApplicationServer applicationServer;
    private Timestamp lastRun;
    private Timestamp scheduledDateTime;
    private int frequency;
    private Time startTime;

    public PlantProcess(long ID) {
        super(ID);
    }

    /** The interval of the intra-day frequency codes 10 to 15: 1, 5, 10, 15, 30 and 60 minutes. */
    public long getMillisecondsScheduledProcessFrequency() throws ServerArchipelException {
        // Any code outside 10 to 15 throws, so a caller must check the code first or handle the
        // exception.
        int minutes = switch (frequency) {
            case 10 -> 1;
            case 11 -> 5;
            case 12 -> 10;
            case 13 -> 15;
            case 14 -> 30;
            case 15 -> 60;
            default -> throw new ServerArchipelException("Process frequency unknown!");
        };
        // The long literal keeps the product in long; for example, code 15 gives 60 * 60,000 =
        // 3,600,000 milliseconds.
        return minutes * 60_000L;
    }
}
