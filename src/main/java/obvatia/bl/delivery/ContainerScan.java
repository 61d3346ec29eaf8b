package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Stay;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ContainerScan extends PersistentObject {
    /**
     * Only the no-argument constructor exists, so the ID starts at 0.
     */
    private Container container;
    private Stay stay;
    private long workstationID;
    private Timestamp scanTimestamp;
    private long transactionType;
}
