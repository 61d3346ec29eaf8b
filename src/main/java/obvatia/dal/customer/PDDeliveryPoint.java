/*
 * Looks up the delivery point linked to a distribution point and returns it as a reference holding
 * only the ID.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.DeliveryPoint;
import obvatia.dal.PDGeneric;

import org.springframework.stereotype.Repository;

@Repository
public class PDDeliveryPoint extends PDGeneric<DeliveryPoint> {
    public PDDeliveryPoint() {
        super("DELIVERYPOINT");
    }

    public DeliveryPoint getDeliveryPointForDistribPoint(long distributionPointID) {
        // A distribution point ID with no row makes queryForObject throw
        // EmptyResultDataAccessException.
        return new DeliveryPoint(jdbcTemplate.queryForObject("SELECT DELIVERYPOINT_ID FROM DISTRIBUTIONPOINT"
                + " WHERE DISTRIBUTIONPOINT_ID = ?", Long.class, distributionPointID));
    }
}
