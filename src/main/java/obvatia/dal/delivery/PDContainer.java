package obvatia.dal.delivery;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Container;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PDGeneric;

import org.springframework.stereotype.Repository;

@Repository
public class PDContainer extends PDGeneric<Container> {
    public PDContainer() {
        super("CONTAINER");
    }

    /** The container's business units, distribution points, stays and days at the customer. */
    public void loadInfo(Container container) {
        jdbcTemplate.queryForObject("SELECT * FROM CONTAINER WHERE CONTAINER_ID = ?", (rs, row) -> {
            container.setContainerType(rs.getLong("CONTAINERTYPE_ID"));
            container.setBusinessUnit(ref(rs, "BUSINESSUNIT_ID", BusinessUnit::new));
            container.setLastBusinessUnit(ref(rs, "LASTBUSINESSUNIT_ID", BusinessUnit::new));
            container.setDistributionPoint(ref(rs, "DISTRIBUTIONPOINT_ID", DistributionPoint::new));
            container.setLastDistributionPoint(ref(rs, "LASTDISTRIBUTIONPOINT_ID", DistributionPointLink::new));
            container.setStay(ref(rs, "STAY_ID", Stay::new));
            container.setPrevStay(ref(rs, "PREVSTAY_ID", Stay::new));
            container.setLastOutScanDate(rs.getTimestamp("LASTOUTSCANDATE"));
            container.setNumberOfDaysAtCustPrev(rs.getInt("NUMBEROFDAYSATCUSTPREV"));
            readUpdateInfo(container, rs);
            return container;
        }, container.getID());
    }

    public void storeInfo(Container container) {
        jdbcTemplate.update("UPDATE CONTAINER SET BUSINESSUNIT_ID = ?, LASTBUSINESSUNIT_ID = ?, DISTRIBUTIONPOINT_ID = ?,"
                        + " LASTDISTRIBUTIONPOINT_ID = ?, STAY_ID = ?, PREVSTAY_ID = ?, LASTOUTSCANDATE = ?,"
                        + " NUMBEROFDAYSATCUSTPREV = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ? WHERE CONTAINER_ID = ?",
                idOf(container.getBusinessUnit()), idOf(container.getLastBusinessUnit()),
                idOf(container.getDistributionPoint()), idOf(container.getLastDistributionPoint()),
                idOf(container.getStay()), idOf(container.getPrevStay()), container.getLastOutScanDate(),
                container.getNumberOfDaysAtCustPrev(), now(), getCurrentSystemUserID(), container.getID());
    }
}
