/*
 * Writes the link between one UNIQUEBUNDLE row and a packing note, and removes it again, through
 * the JdbcTemplate and helpers inherited from PDGeneric; both updates also stamp the row with the
 * current time and system user.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueBundle;
import obvatia.dal.PDGeneric;

import org.springframework.stereotype.Repository;

@Repository
public class PDUniqueBundle extends PDGeneric<UniqueBundle> {
    public PDUniqueBundle() {
        super("UNIQUEBUNDLE");
    }

    public void linkUniqueBundleToPackingNote(long uniqueBundleID, long packingNoteID, long packingNoteLineID,
                                              long noteNumber) {
        // Sets the packing note, its line and the delivery note number in one statement; the
        // update count is ignored, so an ID that matches no row changes nothing and raises
        // nothing.
        jdbcTemplate.update("UPDATE UNIQUEBUNDLE SET PACKINGNOTE_ID = ?, PACKINGNOTELINE_ID = ?, DELIVERYNOTENUMBER = ?,"
                        + " TIMESTAMP = ?, SYSTEMUSER_ID = ? WHERE UNIQUEBUNDLE_ID = ?", packingNoteID, packingNoteLineID,
                noteNumber, now(), getCurrentSystemUserID(), uniqueBundleID);
    }

    public void unlinkUniqueBundleFromPackingNote(long uniqueBundleID) {
        // Clears PACKINGNOTE_ID and sets DELIVERYNOTENUMBER to 0, restamping time and user in the
        // same statement.
        jdbcTemplate.update("UPDATE UNIQUEBUNDLE SET PACKINGNOTE_ID = NULL, DELIVERYNOTENUMBER = 0, TIMESTAMP = ?,"
                + " SYSTEMUSER_ID = ? WHERE UNIQUEBUNDLE_ID = ?", now(), getCurrentSystemUserID(), uniqueBundleID);
    }
}
