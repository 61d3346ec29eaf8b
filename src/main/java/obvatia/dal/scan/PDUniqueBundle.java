package obvatia.dal.scan;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.UniqueBundle;
import obvatia.dal.PDGeneric;

import org.springframework.stereotype.Repository;

@Repository
public class PDUniqueBundle extends PDGeneric<UniqueBundle> {
    public PDUniqueBundle() {
        super("UNIQUEBUNDLE");
    }

    public void loadInfo(UniqueBundle bundle) {
        jdbcTemplate.queryForObject("SELECT * FROM UNIQUEBUNDLE WHERE UNIQUEBUNDLE_ID = ?", (rs, row) -> {
            bundle.setBusinessUnit(ref(rs, "BUSINESSUNIT_ID", BusinessUnit::new));
            bundle.setDistributionPoint(ref(rs, "DISTRIBUTIONPOINT_ID", DistributionPoint::new));
            bundle.setDeliveryNoteNumber(rs.getLong("DELIVERYNOTENUMBER"));
            bundle.setStatus(ref(rs, "STATUS_ID", Status::new));
            bundle.setStay(ref(rs, "STAY_ID", Stay::new));
            bundle.setQuantity(rs.getInt("QUANTITY"));
            readUpdateInfo(bundle, rs);
            return bundle;
        }, bundle.getID());
    }

    /** Links the bundle to the note and the line it was put on. */
    public void linkUniqueBundleToPackingNote(long uniqueBundleID, long packingNoteID, long packingNoteLineID,
                                              long noteNumber) {
        jdbcTemplate.update("UPDATE UNIQUEBUNDLE SET PACKINGNOTE_ID = ?, PACKINGNOTELINE_ID = ?, DELIVERYNOTENUMBER = ?,"
                        + " TIMESTAMP = ?, SYSTEMUSER_ID = ? WHERE UNIQUEBUNDLE_ID = ?", packingNoteID, packingNoteLineID,
                noteNumber, now(), getCurrentSystemUserID(), uniqueBundleID);
    }

    public void unlinkUniqueBundleFromPackingNote(long uniqueBundleID) {
        jdbcTemplate.update("UPDATE UNIQUEBUNDLE SET PACKINGNOTE_ID = NULL, DELIVERYNOTENUMBER = 0, TIMESTAMP = ?,"
                + " SYSTEMUSER_ID = ? WHERE UNIQUEBUNDLE_ID = ?", now(), getCurrentSystemUserID(), uniqueBundleID);
    }
}
