/*
 * Input for a manual delivery note: customer, department, distribution and delivery point, a
 * numeric delivery date and planned delivery info.
 */
package obvatia.rest.client.dtos;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CreateManualDeliveryNoteDTO {
    private long customerID;
    private long departmentID;
    private long distributionPointID;
    private long deliveryPointID;
    private long deliveryDate;
    private PackingNoteDeliveryInfoDTO noteDeliveryInfo;
}
