package obvatia.rest.client.dtos;

import lombok.Getter;
import lombok.Setter;

/** The planned route, stop and route control of a distribution point for a day. */
@Getter
@Setter
public class PackingNoteDeliveryInfoDTO {
    private boolean regularDeliveryDay;
    private long plannedOutDate;
    private long plannedOutRouteID;
    private int plannedOutRouteStopNumber = -1;
    private long plannedOutStopID;
    private long plannedOutRouteControlID;
}
