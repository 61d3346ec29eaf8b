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

/**
 * Confirms the packing of a container. A bulk packing note is one note packed in the container for
 * several notes linked to it (PACKINGNOTE.BULKPACKINGNOTE_ID); those linked notes are the DTO's
 * packing notes.
 */
@Service
public class ContainerPackingProcesses implements MethodObject, IABSInjectable {
    private PDPackingNote pdPackingNote;
    private PDPackingNoteContainer pdPackingNoteContainer;
    private PDPackingNoteLine pdPackingNoteLine;
    private PDContainerScan pdContainerScan;
    private DeliveryService deliveryService;
    private AppServerCache appServerCache;
    private PDContainer pdContainer;

    /**
     * The container's current packing note container with its note, or the bulk note and the notes
     * linked to it; the next new note of the same distribution point; whether it is packed already.
     */
    public ContainerPackingDTO getContainerPackingInfo(long containerID) throws ServerArchipelException {
        PackingNoteContainer pnc = pdPackingNoteContainer.getCurrentPackingNoteContainer(containerID);
        if (pnc == null) {
            throw new ServerArchipelException("Container " + containerID + " holds no packing note");
        }
        PackingNote packingNote = new PackingNote(pnc.getPackingNoteID());
        pdPackingNote.load(packingNote);
        List<PackingNote> linkedNotes = pdPackingNote.getPackingNotesLinkedToBulk(packingNote.getID());
        boolean bulk = !linkedNotes.isEmpty();
        ContainerPackingDTO dto = new ContainerPackingDTO(pnc, bulk ? packingNote : null,
                bulk ? linkedNotes : new ArrayList<>(List.of(packingNote)), pnc.getTheoreticalWeight(), pnc.getEmployeeID());
        dto.setWeightOverrideSystemUserID(pnc.getWeightOverrideSystemUserID());
        dto.setFuturePackingNote(pdPackingNote.getFuturePackingNote(packingNote));
        String statusCode = packingNote.getStatus() == null ? "" : packingNote.getStatus().getCode();
        dto.setContainerAlreadyPacked(statusCode.equals("25") || statusCode.equals("30"));
        return dto;
    }

    /**
     * Stores the container's weights, theoretical weight, employee and weight-override user, and
     * processes its notes as the workstation's mode says: modes 1 and 2 process them, 5 and 6 set
     * them packed and release them. Gives the notes whose consignment notes await approval, or null
     * when none is due.
     */
    public ConsignmentNoteGenerationInfo processContainerPacking(ContainerPackingDTO dto) throws ServerArchipelException {
        PackingNoteContainer pnc = dto.getPackingNoteContainer();
        pnc.setTheoreticalWeight(dto.getContainerTheoreticalWeight());
        pnc.setEmployeeID(dto.getEmployeeID());
        pnc.setWeightOverrideSystemUserID(dto.getWeightOverrideSystemUserID());
        pdPackingNoteContainer.storeInfo(pnc);

        List<PackingNote> notes = new ArrayList<>(dto.getPackingNotes());
        if (dto.getBulkPackingNote() != null) {
            notes.add(dto.getBulkPackingNote());
        }
        int mode = getCurrentWorkstation().getDelNotePrintAndProcessing();
        for (PackingNote packingNote : notes) {
            if (dto.getEmployeeID() > 0) {
                pdPackingNote.updateColumn("PACKINGNOTE", "EMPLOYEE_ID", packingNote.getID(), dto.getEmployeeID());
            }
            if (mode == 1 || mode == 2) {
                deliveryService.processDeliveryNote(null, packingNote, getCurrentPlant(), false, true);
            } else if (mode == 5 || mode == 6) {
                pdPackingNote.updatePackingNoteStatus(packingNote.getID(), appServerCache.getStatusID("PN", "25", Locale.getDefault()));
                pdPackingNote.updateInProcessAtWorkstation(packingNote.getID(), getCurrentWorkstation().getID(), false);
            }
        }
        ConsignmentNoteGenerationInfo info = generateConsignmentNotes(dto.getPackingNotes(), false);
        return info.getConsignmentNoteGenerationNotesToBeApproved().isEmpty() ? null : info;
    }

    /** Writes the container's weighing info and reads it, the bulk note and the notes back. */
    public void updateContainerPackingInfo(ContainerPackingDTO dto) throws ServerArchipelException {
        pdPackingNoteContainer.updatePackingNoteContainerWeighingInfo(dto.getPackingNoteContainer());
        pdPackingNoteContainer.loadInfo(dto.getPackingNoteContainer());
        if (dto.getBulkPackingNote() != null) {
            pdPackingNote.load(dto.getBulkPackingNote());
        }
        for (PackingNote packingNote : dto.getPackingNotes()) {
            pdPackingNote.load(packingNote);
        }
    }

    /** Parks the container's notes and its bulk note. */
    public void parkPackingNotes(ContainerPackingInfo containerPackingInfo) throws ServerArchipelException {
        List<PackingNoteResource> notes = new ArrayList<>(containerPackingInfo.getPackingNotes());
        if (containerPackingInfo.getBulkPackingNote() != null) {
            notes.add(containerPackingInfo.getBulkPackingNote());
        }
        for (PackingNoteResource packingNote : notes) {
            pdPackingNote.parkPackingNote(packingNote.getId());
        }
    }

    /**
     * Consignment notes for the notes that need one. Approved, they are made through the delivery
     * service, one run per note's customer, delivery date and (at level 2) department; not approved,
     * the notes are returned for approval by customer ID.
     */
    public ConsignmentNoteGenerationInfo generateConsignmentNotes(List<PackingNote> packingNotes, boolean approved)
            throws ServerArchipelException {
        ConsignmentNoteGenerationInfo info = new ConsignmentNoteGenerationInfo();
        for (PackingNote packingNote : deliveryService.checkConsignmentNotesForPrinting(packingNotes)) {
            pdPackingNote.loadInfo(packingNote);
            int level = packingNote.getCustomer().getConsignmentNoteLevel();
            info.setConsignmentNoteLevel(Math.max(info.getConsignmentNoteLevel(), level));
            if (!approved) {
                info.getConsignmentNoteGenerationNotesToBeApproved()
                        .computeIfAbsent(String.valueOf(packingNote.getCustomer().getID()), key -> new ArrayList<>())
                        .add(packingNote);
                continue;
            }
            long depNumber = level == 2 ? packingNote.getDepartment().getNumber() : -1;
            for (ConsignmentNote consignmentNote : deliveryService.generateConsignmentNoteForCustomer(null,
                    packingNote.getDeliveryDate(), packingNote.getCustomer(), null, null, depNumber, depNumber, null, null,
                    null, true, packingNote.getReferenceNumber(), null)) {
                info.getGeneratedConsignmentNoteNumberList().add(consignmentNote.getNoteNumber());
            }
        }
        return info;
    }

    /** Records a scan of a packed container scanned again and gives its packing info. */
    public ContainerPackingDTO scanAlreadyPackedContainer(PackingNoteContainer pnc) throws ServerArchipelException {
        Container container = pnc.getContainer();
        pdContainer.loadInfo(container);
        pdContainerScan.create(container.makeScan(ServerSessionMgr.getCurrentSession().toUserSession(), 545L));
        return getContainerPackingInfo(container.getID());
    }

    /** Writes the linked notes' line quantities, then gives the bulk note's lines their totals per product. */
    public void updatePackingNotesLinesQuantities(PackingNote bulkPackingNote, List<PackingNote> packingNotes)
            throws ServerArchipelException {
        for (PackingNote packingNote : packingNotes) {
            pdPackingNoteLine.updateDeliveredQuantities(packingNote.getAllPackingNoteLines());
        }
        pdPackingNoteLine.updateBulkQuantitiesFromLinkedNotes(bulkPackingNote.getID());
    }
}
