package obvatia.bl.scan;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.session.ServerSession;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.delivery.PDPackingNoteLine;
import obvatia.dal.scan.PDUniqueBundle;
import obvatia.spring.IABSInjectable;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/** One run of scans, made with getBean and bound to a session by {@link #initialize}. */
@Component
@Scope("prototype")
public class ScanProcesses implements IABSInjectable {
    private PDPackingNoteLine pdPackingNoteLine;
    private PDUniqueBundle pdUniqueBundle;
    private ServerSession session;

    /** Binds the run to the session; null binds it to the current thread's. */
    public void initialize(ServerSession serverSession) {
        session = serverSession != null ? serverSession : ServerSessionMgr.getCurrentSession();
    }

    /** Puts the bundle's quantity on the line, created when new, and links the bundle, and its number, to the note. */
    public PackingNoteLine processScanUniqueBundleOnDeliveryNote(UniqueBundle uniqueBundle, PackingNoteLine packingNoteLine,
                                                                 PackingNote packingNote) throws ScanException {
        // Fails when initialize was never called, or found no session on its thread.
        if (session == null) {
            throw new ScanException("Scan processes are not initialized with a session");
        }
        packingNoteLine.setPackingNote(packingNote);
        // Adds to the amount rather than replacing it. A line at 10 scanned with a bundle of 5
        // ends at 15.
        packingNoteLine.setDeliveredAmount(packingNoteLine.getDeliveredAmount() + uniqueBundle.getQuantity());
        // An ID of 0 or below marks a new line. This runs before the link below, which passes the
        // line's ID.
        if (packingNoteLine.getID() <= 0) {
            pdPackingNoteLine.create(packingNoteLine);
        } else {
            pdPackingNoteLine.updateDeliveredQuantities(List.of(packingNoteLine));
        }
        // Set on the object as well, so the caller's bundle matches the number linked in the
        // database.
        uniqueBundle.setDeliveryNoteNumber(packingNote.getNoteNumber());
        pdUniqueBundle.linkUniqueBundleToPackingNote(uniqueBundle.getID(), packingNote.getID(), packingNoteLine.getID(),
                packingNote.getNoteNumber());
        return packingNoteLine;
    }
}
