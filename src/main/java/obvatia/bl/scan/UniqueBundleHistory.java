/*
 * One scan of a unique bundle: when, at which station, by which transaction type, for which
 * distribution point and delivery note. Status and stay are kept as plain IDs, both current and
 * previous, instead of object references.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UniqueBundleHistory extends PersistentObject {
    private BusinessUnit businessUnit;
    private UniqueBundle uniqueBundle;
    private Timestamp scanTimestamp;
    private TransactionType transactionType;
    private DistributionPoint distributionPoint;
    private long deliveryNoteNumber;
    private long statusId;
    private long stayId;
    private long prevStatusId;
    private long prevStayId;
    private String scanStation;
}
