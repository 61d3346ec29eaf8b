/*
 * Wraps Calendar.getInstance, giving a new calendar at the current time in the default time zone
 * and locale.
 */
package obvatia.util;

import java.util.Calendar;

public final class ABSCalendar {
    private ABSCalendar() {
    }

    public static Calendar getInstance() {
        return Calendar.getInstance();
    }
}
