package obvatia.util;

import java.sql.Timestamp;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class ABSDateUtils {
    private ABSDateUtils() {
    }

    public static int compareTimestamps(Timestamp first, Timestamp second, boolean flag) {
        // Negative, zero or positive as first is before, equal to or after second; a null first
        // throws.
        return first.compareTo(second);
    }

    /** The number of whole days between the two dates, whichever comes first. */
    public static int getDaysBetween(Date first, Date second) {
        // Truncates toward zero, so dates 36 hours apart give 1.
        return (int) Math.abs(TimeUnit.MILLISECONDS.toDays(first.getTime() - second.getTime()));
    }
}
