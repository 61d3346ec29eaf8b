/*
 * A stored container that knows its current and last business unit, its distribution point, its
 * current and previous stays, its last out-scan time, a day count and its type. It can also build
 * a scan record of itself.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.UserSession;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Container extends PersistentObject {
    private BusinessUnit businessUnit;
    private BusinessUnit lastBusinessUnit;
    private DistributionPoint distributionPoint;
    private DistributionPointLink lastDistributionPoint;
    private Stay stay;
    private Stay prevStay;
    private Timestamp lastOutScanDate;
    private int numberOfDaysAtCustPrev;
    private long containerType;

    public Container(long ID) {
        super(ID);
    }

    /**
     * Stamps the scan with the current time and the session's workstation ID, and gives it the
     * container's current stay, not prevStay. The scan is only built here; the caller must store
     * it.
     */
    public ContainerScan makeScan(UserSession userSession, long transactionType) {
        ContainerScan scan = new ContainerScan();
        scan.setContainer(this);
        scan.setStay(stay);
        scan.setWorkstationID(userSession.getWorkstationID());
        scan.setScanTimestamp(new Timestamp(System.currentTimeMillis()));
        scan.setTransactionType(transactionType);
        return scan;
    }
}
