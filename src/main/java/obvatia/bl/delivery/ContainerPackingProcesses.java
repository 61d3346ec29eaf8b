/*
 * Drives the packing of a container through the PD* data-access objects. getContainerPackingInfo
 * builds a DTO from the container's current packing note container and its notes.
 * processContainerPacking takes that DTO back, stores the weights and moves each note on according
 * to the workstation's mode. It ends with generateConsignmentNotes, which either groups the due
 * notes by customer for approval or, when called with approved true, creates their consignment
 * notes. The workstation and plant come from the session through MethodObject.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServerCache;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.delivery.PDContainer;
import obvatia.dal.delivery.PDContainerScan;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.dal.delivery.PDPackingNoteContainer;
import obvatia.dal.delivery.PDPackingNoteLine;
import obvatia.dtos.delivery.ConsignmentNoteGenerationInfo;
import obvatia.dtos.delivery.ContainerPackingDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.ContainerPackingInfo;
import obvatia.rest.client.entities.PackingNoteResource;
import obvatia.spring.IABSInjectable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.stereotype.Service;

/** Confirms a container's packing. A bulk note is packed for the notes linked to it by BULKPACKINGNOTE_ID. */
@Service
public class ContainerPackingProcesses implements MethodObject, IABSInjectable {
    /**
     * Collaborators that the methods below call directly; each must be set before any method runs.
     */
    private PDPackingNote pdPackingNote;
    private PDPackingNoteContainer pdPackingNoteContainer;
    private PDPackingNoteLine pdPackingNoteLine;
    private PDContainerScan pdContainerScan;
    private DeliveryService deliveryService;
    private AppServerCache appServerCache;
    private PDContainer pdContainer;

    /** The container's latest packing note container, its note or bulk note and linked notes, and the future note. */
    public ContainerPackingDTO getContainerPackingInfo(long containerID) throws ServerArchipelException {
        // Without a current packing note container there is nothing to show, so the method throws.
        PackingNoteContainer pnc = pdPackingNoteContainer.getCurrentPackingNoteContainer(containerID);
        if (pnc == null) {
            throw new ServerArchipelException("Container " + containerID + " holds no packing note");
        }
        // Only the ID is known at first; load fills in the status and the other fields used below.
        PackingNote packingNote = new PackingNote(pnc.getPackingNoteID());
        pdPackingNote.load(packingNote);
        List<PackingNote> linkedNotes = pdPackingNote.getPackingNotesLinkedToBulk(packingNote.getID());
        // A non-empty list means the loaded note is a bulk note; an empty list means it is a plain
        // note.
        boolean bulk = !linkedNotes.isEmpty();
        // For a bulk note, the DTO gets the note as its bulk note and the linked notes as its
        // list. For a plain note, there is no bulk note and the list is a one-element mutable list
        // holding the note, so the DTO's note list is never empty.
        ContainerPackingDTO dto = new ContainerPackingDTO(pnc, bulk ? packingNote : null,
                bulk ? linkedNotes : new ArrayList<>(List.of(packingNote)), pnc.getTheoreticalWeight(), pnc.getEmployeeID());
        dto.setWeightOverrideSystemUserID(pnc.getWeightOverrideSystemUserID());
        dto.setFuturePackingNote(pdPackingNote.getFuturePackingNote(packingNote));
        // A note with no status is treated as the empty code, so it does not count as packed.
        String statusCode = packingNote.getStatus() == null ? "" : packingNote.getStatus().getCode();
        // Codes 25 and 30 count as packed. processContainerPacking sets 25 in modes 5 and 6, and
        // processDeliveryNote sets 30 in modes 1 and 2.
        dto.setContainerAlreadyPacked(statusCode.equals("25") || statusCode.equals("30"));
        return dto;
    }

    /**
     * Stores the container's weights, employee and weight-override user; processes the notes in
     * modes 1 and 2, packs and releases them in 5 and 6. Gives the notes whose consignment notes
     * await approval; null when none is due.
     */
    public ConsignmentNoteGenerationInfo processContainerPacking(ContainerPackingDTO dto) throws ServerArchipelException {
        // The container record is updated from the DTO and stored first, before any note is
        // touched.
        PackingNoteContainer pnc = dto.getPackingNoteContainer();
        pnc.setTheoreticalWeight(dto.getContainerTheoreticalWeight());
        pnc.setEmployeeID(dto.getEmployeeID());
        pnc.setWeightOverrideSystemUserID(dto.getWeightOverrideSystemUserID());
        pdPackingNoteContainer.storeInfo(pnc);

        // The copy keeps the DTO's own list unchanged when the bulk note is added; the bulk note
        // is handled last.
        List<PackingNote> notes = new ArrayList<>(dto.getPackingNotes());
        if (dto.getBulkPackingNote() != null) {
            notes.add(dto.getBulkPackingNote());
        }
        // The mode is read once from the session's workstation; any mode other than 1, 2, 5 or 6
        // leaves each note's status as it is.
        int mode = getCurrentWorkstation().getDelNotePrintAndProcessing();
        for (PackingNote packingNote : notes) {
            // An employee ID of zero or less leaves each note's employee column unchanged.
            if (dto.getEmployeeID() > 0) {
                pdPackingNote.updateColumn("PACKINGNOTE", "EMPLOYEE_ID", packingNote.getID(), dto.getEmployeeID());
            }
            if (mode == 1 || mode == 2) {
                // Sets status 30 and passes workstation 0 as the note's in-process workstation;
                // getCurrentPlant needs the session's business unit.
                deliveryService.processDeliveryNote(null, packingNote, getCurrentPlant(), false, true);
            } else if (mode == 5 || mode == 6) {
                // Looks up status 25 by table PN in the JVM's default locale, then passes this
                // workstation's ID, where processDeliveryNote passes 0.
                pdPackingNote.updatePackingNoteStatus(packingNote.getID(), appServerCache.getStatusID("PN", "25", Locale.getDefault()));
                pdPackingNote.updateInProcessAtWorkstation(packingNote.getID(), getCurrentWorkstation().getID(), false);
            }
        }
        // Only the DTO's plain notes are checked, never the bulk note. With approved false nothing
        // is created; the due notes are only grouped by customer.
        ConsignmentNoteGenerationInfo info = generateConsignmentNotes(dto.getPackingNotes(), false);
        // When no note awaits approval the result is null, so the caller must test for null and
        // not for an empty result.
        return info.getConsignmentNoteGenerationNotesToBeApproved().isEmpty() ? null : info;
    }

    /**
     * Writes the weighing fields of the packing note container, then reloads it and each note so
     * that the DTO holds what was stored.
     */
    public void updateContainerPackingInfo(ContainerPackingDTO dto) throws ServerArchipelException {
        // Saving comes before loading; the other way round, the reload would overwrite the edited
        // weights in the DTO.
        pdPackingNoteContainer.updatePackingNoteContainerWeighingInfo(dto.getPackingNoteContainer());
        pdPackingNoteContainer.loadInfo(dto.getPackingNoteContainer());
        if (dto.getBulkPackingNote() != null) {
            pdPackingNote.load(dto.getBulkPackingNote());
        }
        for (PackingNote packingNote : dto.getPackingNotes()) {
            pdPackingNote.load(packingNote);
        }
    }

    /**
     * Parks each plain note and then the bulk note, if there is one, by its ID.
     */
    public void parkPackingNotes(ContainerPackingInfo containerPackingInfo) throws ServerArchipelException {
        // The copy keeps the caller's list unchanged when the bulk note is added.
        List<PackingNoteResource> notes = new ArrayList<>(containerPackingInfo.getPackingNotes());
        if (containerPackingInfo.getBulkPackingNote() != null) {
            notes.add(containerPackingInfo.getBulkPackingNote());
        }
        for (PackingNoteResource packingNote : notes) {
            pdPackingNote.parkPackingNote(packingNote.getId());
        }
    }

    /** Makes the due consignment notes when approved; otherwise gives the due notes for approval, by customer ID. */
    public ConsignmentNoteGenerationInfo generateConsignmentNotes(List<PackingNote> packingNotes, boolean approved)
            throws ServerArchipelException {
        ConsignmentNoteGenerationInfo info = new ConsignmentNoteGenerationInfo();
        // Only notes for which a consignment note is due are visited; an empty input returns the
        // info exactly as it was constructed.
        for (PackingNote packingNote : deliveryService.checkConsignmentNotesForPrinting(packingNotes)) {
            // Loads each note's customer and department, which the level check and the grouping
            // below both need.
            pdPackingNote.loadInfo(packingNote);
            int level = packingNote.getCustomer().getConsignmentNoteLevel();
            // Keeps the highest level over all due notes; levels 1, 2 and 1 give 2.
            info.setConsignmentNoteLevel(Math.max(info.getConsignmentNoteLevel(), level));
            if (!approved) {
                // Groups notes under the customer ID as a string key; notes of the same customer
                // share one list, in input order.
                info.getConsignmentNoteGenerationNotesToBeApproved()
                        .computeIfAbsent(String.valueOf(packingNote.getCustomer().getID()), key -> new ArrayList<>())
                        .add(packingNote);
                continue;
            }
            // At level 2 the note's department number is passed as both bounds; any other level
            // passes -1, so no department limit applies.
            long depNumber = level == 2 ? packingNote.getDepartment().getNumber() : -1;
            // The customer and delivery date select every processed note of that customer and date
            // that has no consignment note, not only this one. For two due notes of one customer
            // and date at level 1, the first call links both and the second finds none, so it adds
            // no number.
            for (ConsignmentNote consignmentNote : deliveryService.generateConsignmentNoteForCustomer(null,
                    packingNote.getDeliveryDate(), packingNote.getCustomer(), null, null, depNumber, depNumber, null, null,
                    null, true, packingNote.getReferenceNumber(), null)) {
                info.getGeneratedConsignmentNoteNumberList().add(consignmentNote.getNoteNumber());
            }
        }
        return info;
    }

    /**
     * Records a scan of a container whose packing is already done, then returns its packing info
     * read anew.
     */
    public ContainerPackingDTO scanAlreadyPackedContainer(PackingNoteContainer pnc) throws ServerArchipelException {
        Container container = pnc.getContainer();
        // Loads the container so that the scan picks up its current stay.
        pdContainer.loadInfo(container);
        // Transaction type 545 is stored on the scan as given; the session's user session supplies
        // the workstation ID.
        pdContainerScan.create(container.makeScan(ServerSessionMgr.getCurrentSession().toUserSession(), 545L));
        // Reads the info again after the scan, and throws if the container no longer holds a
        // packing note.
        return getContainerPackingInfo(container.getID());
    }

    /**
     * Writes each note's delivered line quantities first and the bulk step last, so the bulk
     * note's update reads the figures just written; bulkPackingNote must not be null.
     */
    public void updatePackingNotesLinesQuantities(PackingNote bulkPackingNote, List<PackingNote> packingNotes)
            throws ServerArchipelException {
        for (PackingNote packingNote : packingNotes) {
            pdPackingNoteLine.updateDeliveredQuantities(packingNote.getAllPackingNoteLines());
        }
        pdPackingNoteLine.updateBulkQuantitiesFromLinkedNotes(bulkPackingNote.getID());
    }
}
