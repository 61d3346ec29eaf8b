/*
 * Before each method annotated with CheckPOTimestamp runs, compares the timestamp of every
 * PackingNoteResource argument with the one stored for that note. It throws
 * ServerArchipelException on the first mismatch, and throwing from before-advice stops the
 * annotated method from running.
 */
package obvatia.rest.client.controllers.aspect;

import obvatia.dal.delivery.PDPackingNote;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.PackingNoteResource;
import obvatia.spring.IABSInjectable;

import java.sql.Timestamp;
import java.util.Objects;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class CheckPOTimestampAspect implements IABSInjectable {
    private PDPackingNote pdPackingNote;

    @Before("@annotation(obvatia.rest.client.controllers.aspect.CheckPOTimestamp)")
    public void checkTimestamp(JoinPoint joinPoint) throws ServerArchipelException {
        for (Object argument : joinPoint.getArgs()) {
            if (argument instanceof PackingNoteResource resource) {
                Timestamp stored = pdPackingNote.getPOUpdateInfo(resource.getId()).getTimestamp();
                // Cuts the stored nanoseconds to whole milliseconds, e.g. 123456789 becomes
                // 123000000, so it can equal the client's value.
                if (stored != null) {
                    stored.setNanos(stored.getNanos() / 1_000_000 * 1_000_000); // the client carries milliseconds
                }
                // Objects.equals lets two nulls pass, while one null and one set value count as
                // changed; Timestamp equality compares down to the nanosecond.
                if (!Objects.equals(stored, resource.getTimestamp())) {
                    throw new ServerArchipelException("Packing note " + resource.getNoteNumber()
                            + " was changed by another user; read it again.");
                }
            }
        }
    }
}
