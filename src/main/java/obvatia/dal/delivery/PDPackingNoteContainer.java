/*
 * Stores the containers packed on a packing note and numbers them per note with SEQUENCENUMBER.
 * create appends after the highest number, and updatePackingNoteContainersSequences shifts the
 * later ones down by one, so a caller that removes a container and then calls it keeps the
 * numbering free of gaps. Reads return a note's containers in sequence order, or the most recent
 * packing row of a container. Weighing results are written by a separate update that touches only
 * the weighing columns.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.dal.PDGeneric;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDPackingNoteContainer extends PDGeneric<PackingNoteContainer> {
    private PDContainer pdContainer;

    public PDPackingNoteContainer() {
        super("PACKINGNOTECONTAINER");
    }

    /** Adds the container to its note as the note's next one in sequence. */
    @Override
    public long create(PackingNoteContainer pnc) {
        // COALESCE makes the first container of a note number 1; a note whose highest number is 3
        // gives the new container 4.
        pnc.setSequenceNumber(jdbcTemplate.queryForObject("SELECT COALESCE(MAX(SEQUENCENUMBER), 0) + 1"
                + " FROM PACKINGNOTECONTAINER WHERE PACKINGNOTE_ID = ?", Integer.class, pnc.getPackingNoteID()));
        return super.create(pnc);
    }

    /** Creates the row and reads its container, with its type, onto it. */
    public long createInfo(PackingNoteContainer pnc) {
        // The container's own row is loaded into the container object before the insert.
        pdContainer.loadInfo(pnc.getContainer());
        return create(pnc);
    }

    public void store(PackingNoteContainer pnc) {
        storeInfo(pnc);
    }

    public void remove(long packingNoteContainerID, boolean flag1, boolean flag2) {
        remove(packingNoteContainerID);
    }

    public List<PackingNoteContainer> loadAll(long packingNoteID) {
        return query("SELECT * FROM PACKINGNOTECONTAINER WHERE PACKINGNOTE_ID = ? ORDER BY SEQUENCENUMBER",
                PackingNoteContainer::new, packingNoteID);
    }

    public PackingNote getPackingNoteForContainer(long packingNoteContainerID) {
        // The whole container row is loaded just to get the note ID, and the returned note holds
        // only that ID.
        return new PackingNote(getPackingNoteContainerMinimalInfo(packingNoteContainerID).getPackingNoteID());
    }

    public PackingNoteContainer getPackingNoteContainerMinimalInfo(long packingNoteContainerID) {
        PackingNoteContainer pnc = new PackingNoteContainer(packingNoteContainerID);
        loadInfo(pnc);
        return pnc;
    }

    public void updatePackingNoteContainersSequences(long packingNoteID, long removedSequenceNumber) {
        // For example, removing number 2 from 1 to 4 turns 3 and 4 into 2 and 3; rows at or below
        // the given number keep theirs.
        jdbcTemplate.update("UPDATE PACKINGNOTECONTAINER SET SEQUENCENUMBER = SEQUENCENUMBER - 1"
                + " WHERE PACKINGNOTE_ID = ? AND SEQUENCENUMBER > ?", packingNoteID, removedSequenceNumber);
    }

    public void deletePackingNoteContainers(long packingNoteID) {
        jdbcTemplate.update("DELETE FROM PACKINGNOTECONTAINER WHERE PACKINGNOTE_ID = ?", packingNoteID);
    }

    public void updatePackingNoteContainerWeighingInfo(PackingNoteContainer pnc) {
        // Only the weighing columns and the stamp are written; every other column of the row stays
        // as it is.
        jdbcTemplate.update("UPDATE PACKINGNOTECONTAINER SET GROSSWEIGHT = ?, TAREWEIGHT = ?, WEIGHTDECIMALS = ?,"
                        + " WEIGHINGCATEGORY = ?, WEIGHINGSEQUENCENR = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ?"
                        + " WHERE PACKINGNOTECONTAINER_ID = ?", pnc.getGrossWeight(), pnc.getTareWeight(),
                pnc.getWeightDecimals(), pnc.getWeighingCategory(), pnc.getWeighingSequencenr(), now(),
                getCurrentSystemUserID(), pnc.getID());
    }

    /** The container's latest packing note container; null when it was never packed. */
    public PackingNoteContainer getCurrentPackingNoteContainer(long containerID) {
        // The row with the highest ID is taken as the container's latest.
        List<PackingNoteContainer> pncs = query("SELECT * FROM PACKINGNOTECONTAINER WHERE CONTAINER_ID = ?"
                + " ORDER BY PACKINGNOTECONTAINER_ID DESC", PackingNoteContainer::new, containerID);
        return pncs.isEmpty() ? null : pncs.getFirst();
    }
}
