package obvatia.dal.scan;

import obvatia.bl.scan.UniqueBundleHistory;
import obvatia.dal.PDGeneric;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class PDUniqueBundleHistory extends PDGeneric<UniqueBundleHistory> {
    public PDUniqueBundleHistory() {
        super("UNIQUEBUNDLEHISTORY");
    }

    @Override
    protected Map<String, Object> getColumnValues(UniqueBundleHistory history) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("UNIQUEBUNDLE_ID", history.getUniqueBundle().getID());
        values.put("BUSINESSUNIT_ID", idOf(history.getBusinessUnit()));
        values.put("SCANTIMESTAMP", history.getScanTimestamp());
        values.put("TRANSACTIONTYPE_ID", history.getTransactionType().getID());
        values.put("DISTRIBUTIONPOINT_ID", idOf(history.getDistributionPoint()));
        values.put("DELIVERYNOTENUMBER", history.getDeliveryNoteNumber());
        values.put("STATUS_ID", history.getStatusId());
        values.put("STAY_ID", history.getStayId());
        values.put("PREVSTATUS_ID", history.getPrevStatusId());
        values.put("PREVSTAY_ID", history.getPrevStayId());
        values.put("SCANSTATION", history.getScanStation());
        return values;
    }
}
