package obvatia.dal.delivery;

import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.dal.PDGeneric;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class PDPackingNoteContainer extends PDGeneric<PackingNoteContainer> {
    public PDPackingNoteContainer() {
        super("PACKINGNOTECONTAINER");
    }

    @Override
    protected Map<String, Object> getColumnValues(PackingNoteContainer pnc) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("PACKINGNOTE_ID", pnc.getPackingNoteID());
        values.put("CONTAINER_ID", pnc.getContainer().getID());
        values.put("SEQUENCENUMBER", pnc.getSequenceNumber());
        values.put("GROSSWEIGHT", pnc.getGrossWeight());
        values.put("TAREWEIGHT", pnc.getTareWeight());
        values.put("WEIGHTDECIMALS", pnc.getWeightDecimals());
        values.put("WEIGHINGCATEGORY", pnc.getWeighingCategory());
        values.put("WEIGHINGSEQUENCENR", pnc.getWeighingSequencenr());
        values.put("THEORETICALWEIGHT", pnc.getTheoreticalWeight());
        values.put("WEIGHTOVERRIDESYSTEMUSER_ID", pnc.getWeightOverrideSystemUserID() > 0 ? pnc.getWeightOverrideSystemUserID() : null);
        return values;
    }

    /** Adds the container to its note as the note's next one in sequence. */
    @Override
    public long create(PackingNoteContainer pnc) {
        pnc.setSequenceNumber(jdbcTemplate.queryForObject("SELECT COALESCE(MAX(SEQUENCENUMBER), 0) + 1"
                + " FROM PACKINGNOTECONTAINER WHERE PACKINGNOTE_ID = ?", Integer.class, pnc.getPackingNoteID()));
        return super.create(pnc);
    }

    /** Adds the container to its note with the weighing info it carries. */
    public long createInfo(PackingNoteContainer pnc) {
        return create(pnc);
    }

    /** Writes the container's note, container and weighing info. */
    public void store(PackingNoteContainer pnc) {
        jdbcTemplate.update("UPDATE PACKINGNOTECONTAINER SET PACKINGNOTE_ID = ?, CONTAINER_ID = ?, GROSSWEIGHT = ?,"
                        + " TAREWEIGHT = ?, WEIGHTDECIMALS = ?, WEIGHINGCATEGORY = ?, WEIGHINGSEQUENCENR = ?,"
                        + " THEORETICALWEIGHT = ?, WEIGHTOVERRIDESYSTEMUSER_ID = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ?"
                        + " WHERE PACKINGNOTECONTAINER_ID = ?", pnc.getPackingNoteID(), pnc.getContainer().getID(),
                pnc.getGrossWeight(), pnc.getTareWeight(), pnc.getWeightDecimals(), pnc.getWeighingCategory(),
                pnc.getWeighingSequencenr(), pnc.getTheoreticalWeight(),
                pnc.getWeightOverrideSystemUserID() > 0 ? pnc.getWeightOverrideSystemUserID() : null, now(),
                getCurrentSystemUserID(), pnc.getID());
    }

    public void remove(long packingNoteContainerID, boolean flag1, boolean flag2) {
        remove(packingNoteContainerID);
    }

    private static PackingNoteContainer read(ResultSet rs) throws SQLException {
        PackingNoteContainer pnc = new PackingNoteContainer(rs.getLong("PACKINGNOTECONTAINER_ID"));
        pnc.setPackingNoteID(rs.getLong("PACKINGNOTE_ID"));
        pnc.setContainer(new Container(rs.getLong("CONTAINER_ID")));
        pnc.setSequenceNumber(rs.getInt("SEQUENCENUMBER"));
        pnc.setGrossWeight(rs.getDouble("GROSSWEIGHT"));
        pnc.setTareWeight(rs.getDouble("TAREWEIGHT"));
        pnc.setWeightDecimals(rs.getInt("WEIGHTDECIMALS"));
        pnc.setWeighingCategory(rs.getInt("WEIGHINGCATEGORY"));
        pnc.setWeighingSequencenr(rs.getInt("WEIGHINGSEQUENCENR"));
        pnc.setTheoreticalWeight(rs.getDouble("THEORETICALWEIGHT"));
        pnc.setWeightOverrideSystemUserID(rs.getLong("WEIGHTOVERRIDESYSTEMUSER_ID"));
        readUpdateInfo(pnc, rs);
        return pnc;
    }

    public List<PackingNoteContainer> loadAll(long packingNoteID) {
        return jdbcTemplate.query("SELECT * FROM PACKINGNOTECONTAINER WHERE PACKINGNOTE_ID = ? ORDER BY SEQUENCENUMBER",
                (rs, row) -> read(rs), packingNoteID);
    }

    public PackingNote getPackingNoteForContainer(long packingNoteContainerID) {
        return new PackingNote(jdbcTemplate.queryForObject("SELECT PACKINGNOTE_ID FROM PACKINGNOTECONTAINER"
                + " WHERE PACKINGNOTECONTAINER_ID = ?", Long.class, packingNoteContainerID));
    }

    public PackingNoteContainer getPackingNoteContainerMinimalInfo(long packingNoteContainerID) {
        return jdbcTemplate.queryForObject("SELECT * FROM PACKINGNOTECONTAINER WHERE PACKINGNOTECONTAINER_ID = ?",
                (rs, row) -> read(rs), packingNoteContainerID);
    }

    /** Closes the gap a removed container left in its note's sequence. */
    public void updatePackingNoteContainersSequences(long packingNoteID, long removedSequenceNumber) {
        jdbcTemplate.update("UPDATE PACKINGNOTECONTAINER SET SEQUENCENUMBER = SEQUENCENUMBER - 1"
                + " WHERE PACKINGNOTE_ID = ? AND SEQUENCENUMBER > ?", packingNoteID, removedSequenceNumber);
    }

    public void deletePackingNoteContainers(long packingNoteID) {
        jdbcTemplate.update("DELETE FROM PACKINGNOTECONTAINER WHERE PACKINGNOTE_ID = ?", packingNoteID);
    }
}
