/*
 * Reads and adjusts packing note lines. Lines are read in packing order, with each product's
 * theoretical weight attached. Delivered amounts are written line by line, reduced when a unique
 * bundle is unlinked, or recomputed on a bulk note as sums over its linked notes. Manually added
 * lines left at zero can be deleted.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.PackingNoteLine;
import obvatia.dal.PDGeneric;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDPackingNoteLine extends PDGeneric<PackingNoteLine> {
    public PDPackingNoteLine() {
        super("PACKINGNOTELINE");
    }

    public void updateDeliveredQuantities(List<PackingNoteLine> lines) {
        for (PackingNoteLine line : lines) {
            // One update per line with no batching; an empty list writes nothing.
            updateColumn("PACKINGNOTELINE", "DELIVEREDAMOUNT", line.getID(), line.getDeliveredAmount());
        }
    }

    public List<PackingNoteLine> getPackingNoteLines(long packingNoteID) {
        // The LEFT JOIN keeps lines whose product row is missing, and getDouble then gives 0.
        // Lines sort by packing sequence with the line ID breaking ties, and each line's sequence
        // is copied onto its product object.
        return jdbcTemplate.query("SELECT l.*, p.THEORETICALWEIGHT FROM PACKINGNOTELINE l"
                + " LEFT JOIN PRODUCT p ON p.PRODUCT_ID = l.PRODUCT_ID WHERE l.PACKINGNOTE_ID = ?"
                + " ORDER BY l.PACKINGSEQUENCE, l.PACKINGNOTELINE_ID", (rs, row) -> {
                    PackingNoteLine line = read(rs, new PackingNoteLine());
                    line.getProduct().setTheoreticalWeight(rs.getDouble("THEORETICALWEIGHT"));
                    line.getProduct().setPackingSequence(line.getPackingSequence());
                    return line;
                }, packingNoteID);
    }

    /** Takes the bundle's quantity off the line and the bundle off the line. */
    public void unlinkUniqueBundleFromPackingNoteLine(long packingNoteLineID, long uniqueBundleID) {
        // The subquery reads the bundle's QUANTITY within the same statement. For example, a
        // delivered amount of 10 with a bundle of 4 becomes 6.
        jdbcTemplate.update("UPDATE PACKINGNOTELINE SET DELIVEREDAMOUNT = DELIVEREDAMOUNT - (SELECT QUANTITY FROM UNIQUEBUNDLE"
                        + " WHERE UNIQUEBUNDLE_ID = ?), TIMESTAMP = ?, SYSTEMUSER_ID = ? WHERE PACKINGNOTELINE_ID = ?",
                uniqueBundleID, now(), getCurrentSystemUserID(), packingNoteLineID);
        // The unlink matches only while the bundle still points at this line, so a bundle linked
        // to another line is left alone.
        jdbcTemplate.update("UPDATE UNIQUEBUNDLE SET PACKINGNOTELINE_ID = NULL WHERE UNIQUEBUNDLE_ID = ?"
                + " AND PACKINGNOTELINE_ID = ?", uniqueBundleID, packingNoteLineID);
    }

    public void deleteManuallyAddedPackingNoteLinesWithZeroAmount(long packingNoteLineID) {
        // A line that was not added manually (ORIGIN 1) or still has an amount is kept, and the
        // statement then changes no row.
        jdbcTemplate.update("DELETE FROM PACKINGNOTELINE WHERE PACKINGNOTELINE_ID = ? AND ORIGIN = 1 AND DELIVEREDAMOUNT = 0",
                packingNoteLineID);
    }

    /** Sets each line of the bulk note to the total of its product, size, finishing and put-up on the linked notes. */
    public void updateBulkQuantitiesFromLinkedNotes(long bulkPackingNoteID) {
        // IS NOT DISTINCT FROM counts two NULLs as equal, so lines with, say, no put-up type still
        // match. With two linked lines of 5 and 7 on the same key, the bulk line gets 12, and
        // COALESCE gives 0 when nothing matches. The bulk ID fills both the first and the last
        // placeholder.
        jdbcTemplate.update("UPDATE PACKINGNOTELINE b SET DELIVEREDAMOUNT = (SELECT COALESCE(SUM(l.DELIVEREDAMOUNT), 0)"
                + " FROM PACKINGNOTELINE l JOIN PACKINGNOTE pn ON pn.PACKINGNOTE_ID = l.PACKINGNOTE_ID"
                + " WHERE pn.BULKPACKINGNOTE_ID = ? AND (l.PRODUCT_ID, l.SIZEDEFINITION_ID, l.FINISHINGMETHOD_ID, l.PUTUPTYPE_ID)"
                + " IS NOT DISTINCT FROM (b.PRODUCT_ID, b.SIZEDEFINITION_ID, b.FINISHINGMETHOD_ID, b.PUTUPTYPE_ID)),"
                + " TIMESTAMP = ?, SYSTEMUSER_ID = ?"
                + " WHERE b.PACKINGNOTE_ID = ?", bulkPackingNoteID, now(), getCurrentSystemUserID(), bulkPackingNoteID);
    }
}
