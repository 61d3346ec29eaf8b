/*
 * Looks up planned routes for a distribution point in UNIQUEITEMROUTE and turns the earliest
 * matching row into the delivery info sent to the client.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.dal.PDGeneric;
import obvatia.rest.client.dtos.PackingNoteDeliveryInfoDTO;

import java.sql.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDUniqueItemRoute extends PDGeneric<PersistentObject> {
    public PDUniqueItemRoute() {
        super("UNIQUEITEMROUTE");
    }

    /**
     * The route, stop and route control planned for the distribution point on its first planned out
     * date from the given date on; an empty answer when none is planned.
     */
    public PackingNoteDeliveryInfoDTO getPackingNoteDeliveryInfo(long customerID, long distributionPointID,
                                                                 long departmentID, int deliveryType, Date date,
                                                                 long deliveryPointID) {
        // Rows are sorted by PLANNEDOUTDATE and only the first is used; since >= also matches the
        // given date, a plan on that day wins, e.g. plans on days 14 and 21 with date 14 give day
        // 14. NULL dates fail the comparison, so getDate below always has a value.
        List<PackingNoteDeliveryInfoDTO> planned = jdbcTemplate.query("SELECT * FROM UNIQUEITEMROUTE"
                + " WHERE DISTRIBUTIONPOINT_ID = ? AND PLANNEDOUTDATE >= ? ORDER BY PLANNEDOUTDATE", (rs, row) -> {
                    PackingNoteDeliveryInfoDTO info = new PackingNoteDeliveryInfoDTO();
                    // Only rows found here are marked as a regular delivery day; the empty answer
                    // keeps false.
                    info.setRegularDeliveryDay(true);
                    info.setPlannedOutDate(rs.getDate("PLANNEDOUTDATE").getTime());
                    info.setPlannedOutRouteID(rs.getLong("ROUTE_ID"));
                    info.setPlannedOutRouteStopNumber(rs.getInt("STOPNUMBER"));
                    info.setPlannedOutStopID(rs.getLong("STOP_ID"));
                    info.setPlannedOutRouteControlID(rs.getLong("ROUTECONTROL_ID"));
                    return info;
                }, distributionPointID, date);
        // The empty answer keeps the DTO defaults: date and IDs 0 and stop number -1.
        return planned.isEmpty() ? new PackingNoteDeliveryInfoDTO() : planned.getFirst();
    }
}
