package obvatia.dal.delivery;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.PutUpType;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PDGeneric;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class PDPackingNoteLine extends PDGeneric<PackingNoteLine> {
    public PDPackingNoteLine() {
        super("PACKINGNOTELINE");
    }

    @Override
    protected Map<String, Object> getColumnValues(PackingNoteLine line) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("PACKINGNOTE_ID", line.getPackingNote().getID());
        values.put("PRODUCT_ID", idOf(line.getProduct()));
        values.put("SIZEDEFINITION_ID", idOf(line.getSizeDefinition()));
        values.put("FINISHINGMETHOD_ID", idOf(line.getFinishingMethod()));
        values.put("PUTUPTYPE_ID", idOf(line.getPutUpType()));
        values.put("ORIGIN", line.getOrigin());
        values.put("DELIVEREDAMOUNT", line.getDeliveredAmount());
        values.put("PACKINGSEQUENCE", line.getPackingSequence());
        values.put("DBFLAG", line.getDbFlag() == 0 ? null : String.valueOf(line.getDbFlag()));
        return values;
    }

    public void updateDeliveredQuantities(List<PackingNoteLine> lines) {
        for (PackingNoteLine line : lines) {
            updateColumn("PACKINGNOTELINE", "DELIVEREDAMOUNT", line.getID(), line.getDeliveredAmount());
        }
    }

    public List<PackingNoteLine> getPackingNoteLines(long packingNoteID) {
        return jdbcTemplate.query("SELECT l.*, p.THEORETICALWEIGHT FROM PACKINGNOTELINE l"
                + " LEFT JOIN PRODUCT p ON p.PRODUCT_ID = l.PRODUCT_ID WHERE l.PACKINGNOTE_ID = ?"
                + " ORDER BY l.PACKINGSEQUENCE, l.PACKINGNOTELINE_ID", (rs, row) -> {
                    PackingNoteLine line = new PackingNoteLine(rs.getLong("PACKINGNOTELINE_ID"));
                    line.setPackingNote(new PackingNote(packingNoteID));
                    line.setProduct(ref(rs, "PRODUCT_ID", Product::new));
                    if (line.getProduct() != null) {
                        line.getProduct().setTheoreticalWeight(rs.getDouble("THEORETICALWEIGHT"));
                        line.getProduct().setPackingSequence(rs.getInt("PACKINGSEQUENCE"));
                    }
                    line.setSizeDefinition(ref(rs, "SIZEDEFINITION_ID", SizeDefinition::new));
                    line.setFinishingMethod(ref(rs, "FINISHINGMETHOD_ID", FinishingMethod::new));
                    line.setPutUpType(ref(rs, "PUTUPTYPE_ID", PutUpType::new));
                    line.setOrigin(rs.getInt("ORIGIN"));
                    line.setDeliveredAmount(rs.getInt("DELIVEREDAMOUNT"));
                    line.setPackingSequence(rs.getInt("PACKINGSEQUENCE"));
                    readUpdateInfo(line, rs);
                    return line;
                }, packingNoteID);
    }

    /** Takes the bundle's quantity off the line and the bundle off the line. */
    public void unlinkUniqueBundleFromPackingNoteLine(long packingNoteLineID, long uniqueBundleID) {
        jdbcTemplate.update("UPDATE PACKINGNOTELINE SET DELIVEREDAMOUNT = DELIVEREDAMOUNT - (SELECT QUANTITY FROM UNIQUEBUNDLE"
                        + " WHERE UNIQUEBUNDLE_ID = ?), TIMESTAMP = ?, SYSTEMUSER_ID = ? WHERE PACKINGNOTELINE_ID = ?",
                uniqueBundleID, now(), getCurrentSystemUserID(), packingNoteLineID);
        jdbcTemplate.update("UPDATE UNIQUEBUNDLE SET PACKINGNOTELINE_ID = NULL WHERE UNIQUEBUNDLE_ID = ?"
                + " AND PACKINGNOTELINE_ID = ?", uniqueBundleID, packingNoteLineID);
    }

    /** Deletes the line when it was added by hand (origin 1) and has no amount left. */
    public void deleteManuallyAddedPackingNoteLinesWithZeroAmount(long packingNoteLineID) {
        jdbcTemplate.update("DELETE FROM PACKINGNOTELINE WHERE PACKINGNOTELINE_ID = ? AND ORIGIN = 1 AND DELIVEREDAMOUNT = 0",
                packingNoteLineID);
    }
}
