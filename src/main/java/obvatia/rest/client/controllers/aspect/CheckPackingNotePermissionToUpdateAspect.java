/*
 * Before each method annotated with CheckPackingNotePermissionToUpdate runs, loads that packing
 * note and refuses the call with ServerArchipelException when the note is marked in process at a
 * workstation other than the current session's.
 */
package obvatia.rest.client.controllers.aspect;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.IABSInjectable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class CheckPackingNotePermissionToUpdateAspect implements IABSInjectable {
    private PDPackingNote pdPackingNote;

    @Before("@annotation(obvatia.rest.client.controllers.aspect.CheckPackingNotePermissionToUpdate)")
    public void checkWorkstation(JoinPoint joinPoint) throws ServerArchipelException {
        // The annotated method's first argument must be the packing note ID as a Long; the note is
        // built from that ID and filled by loadInfo.
        PackingNote packingNote = new PackingNote((Long) joinPoint.getArgs()[0]);
        pdPackingNote.loadInfo(packingNote);
        long workstationID = ServerSessionMgr.getCurrentSession().getWorkstation().getID();
        // A note in process nowhere, or at this same workstation, passes.
        if (packingNote.getInProcessAtWorkStation() != null && packingNote.getInProcessAtWorkStation().getID() != workstationID) {
            throw new ServerArchipelException("Packing note " + packingNote.getNoteNumber()
                    + " is in process at another workstation.");
        }
    }
}
