/*
 * Tracks scheduled plant process runs: it marks a process in progress or failed, stores its status
 * and its next scheduled run through the plant process store, and closes the matching history
 * entry. The next run is worked out in one of two ways. Intra-day frequencies step forward from
 * the stored schedule by a fixed interval. All other frequencies go through
 * computePlantProcessFirstRun, which picks a start time and then hands it to a helper for daily,
 * weekly, monthly or yearly codes. Every calculation takes "now" from getCurrentCalendar.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.GenericService;
import obvatia.bl.MethodObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDPlantProcess;
import obvatia.dal.applicationaccess.PDPlantProcessHistory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;

import java.sql.Timestamp;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;

import org.springframework.stereotype.Service;

@Service
public class PlantProcessService extends GenericService implements MethodObject {
    private PDPlantProcess pdPlantProcess;
    private PDPlantProcessHistory pdPlantProcessHistory;

    /**
     * Sets status code 1, the server and the last-run time. When asked, it recomputes the schedule
     * whatever its current value, and it always passes true to the store. It is annotated to run
     * in its own committing transaction.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void putStatusINPROGRESS(PlantProcess plantprocess, boolean rescheduleProcess, ApplicationServer inProgressAt)
            throws ServerArchipelException {
        plantprocess.setStatus(1);
        plantprocess.setApplicationServer(inProgressAt);
        plantprocess.setLastRun(new Timestamp(ABSCalendar.getInstance().getTimeInMillis()));

        if (rescheduleProcess) {
            plantprocess.setScheduledDateTime(computePlantProcessScheduledDateTime(plantprocess));
        }
        pdPlantProcess.updateStatusForPlantProcessRun(plantprocess, true);
    }

    /**
     * Sets status code 3 and stores it. Only a schedule that is already due is moved on. Then the
     * history end timestamp for the process id is written.
     */
    public void putStatusFAILED(PlantProcess plantprocess, boolean rescheduleProcess) throws ServerArchipelException {
        plantprocess.setStatus(3);
        updateStatusForPlantProcess(plantprocess, rescheduleProcess);
        updatePlantProcessHistoryEndTimestamp(plantprocess.getID());
    }

    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void updateStatusForPlantProcessNewTrans(PlantProcess plantprocess, boolean rescheduleProcess)
            throws ServerArchipelException {
        updateStatusForPlantProcess(plantprocess, rescheduleProcess);
    }

    public void updateStatusForPlantProcess(PlantProcess plantprocess, boolean rescheduleProcess)
            throws ServerArchipelException {
        // The schedule is recomputed only if it is not after now. A future schedule stays as it
        // is, and false is passed to the store.
        if (rescheduleProcess && ABSDateUtils.compareTimestamps(plantprocess.getScheduledDateTime(),
                new Timestamp(System.currentTimeMillis()), false) <= 0) {
            plantprocess.setScheduledDateTime(computePlantProcessScheduledDateTime(plantprocess));
            pdPlantProcess.updateStatusForPlantProcessRun(plantprocess, true);
        } else {
            pdPlantProcess.updateStatusForPlantProcessRun(plantprocess, false);
        }
    }

    @AbsTransactional(doCommit = true)
    public void updatePlantProcessHistoryEndTimestamp(long plantProcessId) throws ServerArchipelException {
        // Ids of zero or below are ignored, so an unsaved process never touches history.
        if (plantProcessId <= 0) {
            return;
        }

        pdPlantProcessHistory.updatePlantProcessHistoryEndTimestamp(plantProcessId);
    }

    public Timestamp computePlantProcessFirstRun(PlantProcess plantProcess) throws ServerArchipelException {
        // frequency codes: below 20 intra-day intervals, 20-25 daily, 31-37 weekly,
        // 41-43 and 51-58 monthly, 60-61 yearly
        int frequency = plantProcess.getFrequency();

        // Seconds and milliseconds are cleared, so runs fall on whole minutes and comparisons with
        // now ignore the current second.
        Calendar now = getCurrentCalendar();
        now.clear(Calendar.MILLISECOND);
        now.clear(Calendar.SECOND);

        Calendar startingTimeCal = (Calendar) now.clone();
        int startingHour = now.get(Calendar.HOUR_OF_DAY);

        if (plantProcess.getStartTime() != null) {
            LocalTime startTimePP = plantProcess.getStartTime().toLocalTime();

            startingHour = startTimePP.getHour();
            // For intra-day codes that already have a schedule, the hour comes from that schedule
            // and the minute from the start time. For example, with a schedule of 14:00 and a
            // start of 08:30, the candidate becomes 14:30.
            startingTimeCal.set(Calendar.HOUR_OF_DAY, (plantProcess.getScheduledDateTime() != null && frequency < 20)
                    ? plantProcess.getScheduledDateTime().toLocalDateTime().getHour()
                    : startingHour);
            startingTimeCal.set(Calendar.MINUTE, startTimePP.getMinute());
        } else {
            // With no start time, the candidate starts as now. The later checks that the candidate
            // is not after now then push it to the next period.
            startingTimeCal.setTime(now.getTime());
        }

        if (frequency >= 20 && frequency <= 25) {
            computeFrequencyDaily(frequency, now, startingTimeCal);
        }

        if (frequency >= 31 && frequency <= 37) {
            computeFrequencyWeekly(frequency, now, startingTimeCal);
        }

        if (frequency >= 41 && frequency <= 43) {
            computeFrequencyMonthly(frequency, now, startingTimeCal);
        }

        if (frequency >= 51 && frequency <= 57) {
            computeFrequencyMonthly2(frequency, now, startingTimeCal);
        }

        if (frequency == 58) {
            startingTimeCal.set(Calendar.DAY_OF_MONTH, 15);

            if (ABSDateUtils.compareTimestamps(new Timestamp(startingTimeCal.getTime().getTime()),
                    new Timestamp(now.getTime().getTime()), false) <= 0) {
                startingTimeCal.add(Calendar.MONTH, 1);
            }
        }

        if (frequency == 60 || frequency == 61) {
            computeFrequencyYearly(frequency, now, startingTimeCal);
        }

        // Frequency codes that no branch matches, such as 26 to 30, fall through. They return the
        // candidate for today even if it has passed. Codes below 20 other than 10 to 15 throw.
        if (frequency < 20) {
            computeHigherFrequencies(frequency, now, startingTimeCal);
        } else if (startingTimeCal.get(Calendar.HOUR_OF_DAY) != startingHour) {
            startingTimeCal.set(Calendar.HOUR_OF_DAY, startingHour);
        }

        return new Timestamp(startingTimeCal.getTime().getTime());
    }

    private static void computeHigherFrequencies(int frequency, final Calendar now, Calendar startingTimeCal)
            throws ServerArchipelException {
        // Maps codes 10 to 15 to intervals of 1, 5, 10, 15, 30 and 60 minutes.
        int value = switch (frequency) {
            case 10 -> 1;
            case 11 -> 5;
            case 12 -> 10;
            case 13 -> 15;
            case 14 -> 30;
            case 15 -> 60;
            default -> 0;
        };

        if (value == 0) {
            throw new ServerArchipelException("Process frequency unknown!");
        }

        // Copies the daylight-saving offset of now, so the candidate's fields are resolved under
        // the same offset before they are compared.
        startingTimeCal.set(Calendar.DST_OFFSET, now.get(Calendar.DST_OFFSET));
        // Steps until the candidate is strictly after now. For example, code 13 with a start of
        // 10:00 and now at 10:07 gives 10:15.
        while (startingTimeCal.getTimeInMillis() <= now.getTimeInMillis()) {
            startingTimeCal.add(Calendar.MINUTE, value);
        }
    }

    private static void computeFrequencyYearly(int frequency, final Calendar now, Calendar startingTimeCal) {
        if (frequency == 60) {
            startingTimeCal.set(Calendar.DAY_OF_YEAR, 1);
        } else {
            startingTimeCal.set(Calendar.MONTH, Calendar.DECEMBER);
            startingTimeCal.set(Calendar.DAY_OF_MONTH, 31);
        }

        // A date that equals now counts as passed. For example, code 61 run on 31 December after
        // the start minute gives 31 December of the next year.
        if (ABSDateUtils.compareTimestamps(new Timestamp(startingTimeCal.getTime().getTime()),
                new Timestamp(now.getTime().getTime()), false) <= 0) {
            startingTimeCal.add(Calendar.YEAR, 1);
        }
    }

    private static void computeFrequencyMonthly2(int frequency, final Calendar now, Calendar startingTimeCal) {
        int dayOfWeek = switch (frequency) {
            case 51 -> Calendar.MONDAY;
            case 52 -> Calendar.TUESDAY;
            case 53 -> Calendar.WEDNESDAY;
            case 54 -> Calendar.THURSDAY;
            case 55 -> Calendar.FRIDAY;
            case 56 -> Calendar.SATURDAY;
            case 57 -> Calendar.SUNDAY;
            default -> 0;
        };

        // Picks the first matching weekday of the current month. For example, code 51 gives the
        // first Monday.
        startingTimeCal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        startingTimeCal.set(Calendar.DAY_OF_WEEK_IN_MONTH, 1);

        if (ABSDateUtils.compareTimestamps(new Timestamp(startingTimeCal.getTime().getTime()),
                new Timestamp(now.getTime().getTime()), false) <= 0) {
            startingTimeCal.add(Calendar.MONTH, 1);
            startingTimeCal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
            startingTimeCal.set(Calendar.DAY_OF_WEEK_IN_MONTH, 1);
        }

        // keep the result within the first week of the month
        if (startingTimeCal.get(Calendar.DAY_OF_MONTH) > 7) {
            // Whether this steps one week forward or back depends on the calendar's first day of
            // week. The weekday is then set again for the new week.
            startingTimeCal.add(Calendar.WEEK_OF_YEAR, startingTimeCal.getFirstDayOfWeek() == Calendar.SUNDAY ? 1 : -1);
            startingTimeCal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        }
    }

    private static void computeFrequencyMonthly(int frequency, final Calendar now, Calendar startingTimeCal) {
        int dayOfMonth = switch (frequency) {
            case 41 -> 1;
            case 42 -> 2;
            // Code 43 is the last day of the current month.
            case 43 -> startingTimeCal.getActualMaximum(Calendar.DAY_OF_MONTH);
            default -> 0;
        };

        startingTimeCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        if (ABSDateUtils.compareTimestamps(new Timestamp(startingTimeCal.getTime().getTime()),
                new Timestamp(now.getTime().getTime()), false) <= 0) {
            startingTimeCal.add(Calendar.MONTH, 1);

            if (frequency == 43) {
                // Adding a month keeps the day number, so April 30 becomes May 30. The day is
                // reset to May 31.
                startingTimeCal.set(Calendar.DAY_OF_MONTH, startingTimeCal.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        }
    }

    private static void computeFrequencyWeekly(int frequency, final Calendar now, Calendar startingTimeCal) {
        int dayOfWeek = startingTimeCal.get(Calendar.DAY_OF_WEEK);

        // Codes 31 to 37 choose Monday to Sunday within the calendar's current week. Any other
        // code keeps the candidate's own weekday.
        dayOfWeek = switch (frequency) {
            case 31 -> Calendar.MONDAY;
            case 32 -> Calendar.TUESDAY;
            case 33 -> Calendar.WEDNESDAY;
            case 34 -> Calendar.THURSDAY;
            case 35 -> Calendar.FRIDAY;
            case 36 -> Calendar.SATURDAY;
            case 37 -> Calendar.SUNDAY;
            default -> dayOfWeek;
        };

        startingTimeCal.set(Calendar.DAY_OF_WEEK, dayOfWeek);

        if (ABSDateUtils.compareTimestamps(new Timestamp(startingTimeCal.getTime().getTime()),
                new Timestamp(now.getTime().getTime()), false) <= 0) {
            // A weekday that has already passed, or is exactly now, moves to the same weekday next
            // week.
            startingTimeCal.add(Calendar.DAY_OF_MONTH, 7);
        }
    }

    private static void computeFrequencyDaily(int frequency, final Calendar now, Calendar startingTimeCal) {
        // A start time already reached today moves to tomorrow before any days are skipped.
        if (startingTimeCal.getTimeInMillis() <= now.getTimeInMillis()) {
            startingTimeCal.add(Calendar.DAY_OF_MONTH, 1);
        }

        int dayOfWeek = startingTimeCal.get(Calendar.DAY_OF_WEEK);

        // Excluded days are skipped. Code 21 skips Monday, 22 Sunday, 23 Saturday, 24 Sunday and
        // Monday, and 25 Saturday and Sunday. Code 20 skips nothing.
        if (frequency == 21 && dayOfWeek == Calendar.MONDAY || frequency == 22 && dayOfWeek == Calendar.SUNDAY
                || frequency == 23 && dayOfWeek == Calendar.SATURDAY
                || frequency == 24 && (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.MONDAY)
                || frequency == 25 && (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY)) {
            int daysToAdd = 1;

            // When two days are excluded and the candidate is the first of them, two days are
            // added. For example, code 25 on a Saturday lands on Monday, and code 24 on a Sunday
            // lands on Tuesday.
            if (frequency == 24 && dayOfWeek == Calendar.SUNDAY
                    || frequency == 25 && dayOfWeek == Calendar.SATURDAY) {
                daysToAdd++;
            }

            startingTimeCal.add(Calendar.DAY_OF_MONTH, daysToAdd);
        }
    }

    public Timestamp computePlantProcessScheduledDateTime(PlantProcess plantProcess) throws ServerArchipelException {
        // The scheduled date-time must be non-null, since it is dereferenced here for every
        // frequency.
        ZonedDateTime zonedScheduledInstant = plantProcess.getScheduledDateTime().toInstant()
                .atZone(ZoneId.systemDefault());
        ZonedDateTime zonedNowInstant = getCurrentCalendar().getTime().toInstant().atZone(ZoneId.systemDefault());

        if (plantProcess.getFrequency() < 20) {
            // Adds the interval, converted from milliseconds to whole seconds, until the schedule
            // is strictly after now. For example, a schedule of 10:00, an interval of 900000 ms
            // and now at 10:20 give 10:30.
            while (!zonedNowInstant.isBefore(zonedScheduledInstant)) {
                zonedScheduledInstant = zonedScheduledInstant
                        .plusSeconds(plantProcess.getMillisecondsScheduledProcessFrequency() / 1000);
            }
            return Timestamp.from(zonedScheduledInstant.toInstant());
        } else {
            // Non-intra-day codes ignore the old schedule and are computed again from the start
            // time.
            return computePlantProcessFirstRun(plantProcess);
        }
    }

    /**
     * The one source of the current time for both schedule calculations.
     */
    public Calendar getCurrentCalendar() {
        return ABSCalendar.getInstance();
    }
}
