/*
 * Turns a milliseconds-since-epoch value into a java.sql.Date; e.g. 0 gives the epoch instant.
 */
package obvatia.util;

import java.sql.Date;

public final class ABSDateUtilsJavaScript {
    private ABSDateUtilsJavaScript() {
    }

    public static Date fromLongToDate(long millis) {
        return new Date(millis);
    }
}
