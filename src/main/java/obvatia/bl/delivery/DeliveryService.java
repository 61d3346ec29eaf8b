/*
 * Moves packing notes to the processed status and builds consignment notes for them. Status IDs
 * come from AppServerCache, and stored rows are changed through the PD* data-access objects. Note
 * selection is done per customer and delivery date by the data layer, not from the list the caller
 * holds.
 */
package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServerCache;
import obvatia.dal.delivery.PDConsignmentNote;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.List;
import java.util.Locale;

import org.springframework.stereotype.Service;

@Service
public class DeliveryService extends GenericService {
    private PDPackingNote pdPackingNote;
    private PDConsignmentNote pdConsignmentNote;
    private AppServerCache appServerCache;

    /** Processes the note: status 30, released from its workstation. */
    public PackingNote processDeliveryNote(Object caller, PackingNote packingNote, Plant plant, boolean flag1,
                                           boolean flag2) throws ServerArchipelException {
        // The status ID is looked up by table PN and code 30 in the default locale; the code is
        // set by hand because only the ID comes back.
        Status status = new Status(appServerCache.getStatusID("PN", "30", Locale.getDefault()));
        status.setCode("30");
        pdPackingNote.updatePackingNoteStatus(packingNote.getID(), status.getID());
        // Storage is updated before the in-memory status, so if an update throws, the object keeps
        // its old status.
        pdPackingNote.updateInProcessAtWorkstation(packingNote.getID(), 0, false);
        packingNote.setStatus(status);
        return packingNote;
    }

    public List<PackingNote> checkConsignmentNotesForPrinting(List<PackingNote> packingNotes) throws ServerArchipelException {
        // Asks the data layer once per note; the result keeps input order and cannot be modified.
        return packingNotes.stream().filter(note -> pdConsignmentNote.isConsignmentNoteDue(note.getID())).toList();
    }

    /**
     * One consignment note, with the next number, for the customer's processed notes of the delivery
     * date that have none, within the department numbers unless those are -1; the notes are linked
     * to it. No note is made when there are no such notes.
     */
    public List<ConsignmentNote> generateConsignmentNoteForCustomer(Object caller, Date deliveryDate, Customer customer,
                                                                    Object route, Object stop, long departmentNumberFrom,
                                                                    long departmentNumberTo, Object option1, Object option2,
                                                                    Object option3, boolean flag, String referenceNumber,
                                                                    Object option4) throws ServerArchipelException {
        // For a department-limited call, the from and to numbers are equal; for others both are
        // -1.
        List<Long> packingNoteIDs = pdConsignmentNote.getPackingNotesWithoutConsignmentNote(customer.getID(), deliveryDate,
                departmentNumberFrom, departmentNumberTo);
        // Returning early means no note number is taken when there is nothing to link.
        if (packingNoteIDs.isEmpty()) {
            return List.of();
        }
        ConsignmentNote consignmentNote = new ConsignmentNote();
        consignmentNote.setNoteNumber(pdConsignmentNote.getNextNoteNumber());
        consignmentNote.setCustomer(customer);
        consignmentNote.setDeliveryDate(deliveryDate);
        // Linking reads consignmentNote.getID(), which stays 0 from the no-argument constructor
        // unless create sets it, so create must run first.
        pdConsignmentNote.create(consignmentNote);
        for (long packingNoteID : packingNoteIDs) {
            pdConsignmentNote.linkPackingNote(consignmentNote.getID(), packingNoteID);
        }
        // A one-element unmodifiable list; callers loop over it as they would over several notes.
        return List.of(consignmentNote);
    }
}
