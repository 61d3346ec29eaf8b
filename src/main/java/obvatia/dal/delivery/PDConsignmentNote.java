package obvatia.dal.delivery;

import obvatia.bl.delivery.ConsignmentNote;
import obvatia.dal.PDGeneric;

import java.sql.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDConsignmentNote extends PDGeneric<ConsignmentNote> {
    /** Processed notes with no consignment note, bulk notes left out: their linked notes carry the goods. */
    private static final String NOTES_WITHOUT_CONSIGNMENT_NOTE = " FROM PACKINGNOTE pn"
            + " JOIN DISTRIBUTIONPOINT dp ON dp.DISTRIBUTIONPOINT_ID = pn.DISTRIBUTIONPOINT_ID"
            + " JOIN DEPARTMENT d ON d.DEPARTMENT_ID = dp.DEPARTMENT_ID"
            + " JOIN CUSTOMER c ON c.CUSTOMER_ID = d.CUSTOMER_ID WHERE pn.CONSIGNMENTNOTE_ID IS NULL"
            + " AND pn.STATUS_ID = (SELECT STATUS_ID FROM STATUS WHERE TYPE = 'PN' AND CODE = '30')"
            + " AND NOT EXISTS (SELECT 1 FROM PACKINGNOTE l WHERE l.BULKPACKINGNOTE_ID = pn.PACKINGNOTE_ID)";

    public PDConsignmentNote() {
        super("CONSIGNMENTNOTE");
    }

    public long getNextNoteNumber() {
        // This is a database sequence, so numbers are unique across sessions but can leave gaps.
        return jdbcTemplate.queryForObject("SELECT NEXT VALUE FOR CONSIGNMENTNOTENUMBER", Long.class);
    }

    public boolean isConsignmentNoteDue(long packingNoteID) {
        return jdbcTemplate.queryForObject("SELECT COUNT(*)" + NOTES_WITHOUT_CONSIGNMENT_NOTE
                + " AND c.CONSIGNMENTNOTELEVEL > 0 AND pn.PACKINGNOTE_ID = ?", Integer.class, packingNoteID) > 0;
    }

    /** The customer's notes of the date that are due one, within the department numbers. */
    public List<Long> getPackingNotesWithoutConsignmentNote(long customerID, Date deliveryDate, long departmentNumberFrom,
                                                            long departmentNumberTo) {
        return jdbcTemplate.queryForList("SELECT pn.PACKINGNOTE_ID" + NOTES_WITHOUT_CONSIGNMENT_NOTE
                        + " AND c.CUSTOMER_ID = ? AND pn.DELIVERYDATE = ?"
                        + " AND (? = -1 OR d.NUMBER BETWEEN ? AND ?) ORDER BY pn.PACKINGNOTE_ID", Long.class, customerID,
                deliveryDate, departmentNumberFrom, departmentNumberFrom, departmentNumberTo);
    }

    public void linkPackingNote(long consignmentNoteID, long packingNoteID) {
        // Only the packing note row is changed. The consignment note row is left as is.
        updateColumn("PACKINGNOTE", "CONSIGNMENTNOTE_ID", packingNoteID, consignmentNoteID);
    }
}
