/*
 * Planned delivery info for a packing note: whether the day is a regular delivery day and the
 * planned out date, route, stop and route control.
 */
package obvatia.rest.client.dtos;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PackingNoteDeliveryInfoDTO {
    private boolean regularDeliveryDay;
    private long plannedOutDate;
    private long plannedOutRouteID;
    /**
     * Starts at -1 rather than 0 and stays so until a route row fills it.
     */
    private int plannedOutRouteStopNumber = -1;
    private long plannedOutStopID;
    private long plannedOutRouteControlID;
}
