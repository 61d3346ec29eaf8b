/*
 * Records a weighed container against packing notes. For each note it searches that note's stored
 * container links for this container and reuses the match or starts a new object. It then copies
 * the weight data on, and stores or creates the row depending on whether the object already has an
 * ID.
 */
package obvatia.bl.scan;

import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.dal.delivery.PDPackingNoteContainer;
import obvatia.dto.delivery.DTOContainerWeightInfo;
import obvatia.spring.IABSInjectable;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ContainerScanProcessing implements IABSInjectable {
    private PDPackingNoteContainer pdPackingNoteContainer;

    /**
     * Gives each note one PACKINGNOTECONTAINER row for the container, new or stored again, with the
     * weights: the real (net) weight as its gross weight, the calculated one as its theoretical weight.
     */
    public void createOrStorePackingNoteContainersForAllPNs(List<PackingNote> packingNotes, Container container,
                                                           DTOContainerWeightInfo weightInfo) {
        for (PackingNote packingNote : packingNotes) {
            // Matches by container ID among this note's rows only, so one container can hold one
            // row per note; a note without one gets a fresh object, which reaches create below as
            // long as its ID is not positive.
            PackingNoteContainer pnc = pdPackingNoteContainer.loadAll(packingNote.getID()).stream()
                    .filter(item -> item.getContainer().getID() == container.getID())
                    .findFirst().orElseGet(PackingNoteContainer::new);
            pnc.setPackingNoteID(packingNote.getID());
            pnc.setContainer(container);
            pnc.setGrossWeight(weightInfo.getRealWeight());
            // Tare is forced to zero, so the stored gross weight equals the real weight from the
            // DTO.
            pnc.setTareWeight(0);
            pnc.setTheoreticalWeight(weightInfo.getCalculatedWeight());
            pnc.setWeightDecimals(weightInfo.getWeightDecimals());
            pnc.setWeightOverrideSystemUserID(weightInfo.getWeightOverrideSystemUserID());
            // A positive ID means the row came from loadAll and is updated; otherwise it is
            // inserted. An empty note list writes nothing.
            if (pnc.getID() > 0) {
                pdPackingNoteContainer.store(pnc);
            } else {
                pdPackingNoteContainer.create(pnc);
            }
        }
    }
}
