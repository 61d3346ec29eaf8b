package obvatia.util;

import java.sql.Date;

/** Dates as a JavaScript client sends them: milliseconds since the epoch. */
public final class ABSDateUtilsJavaScript {
    private ABSDateUtilsJavaScript() {
    }

    public static Date fromLongToDate(long millis) {
        return new Date(millis);
    }
}
