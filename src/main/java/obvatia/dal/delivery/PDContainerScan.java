package obvatia.dal.delivery;

import obvatia.bl.delivery.ContainerScan;
import obvatia.dal.PDGeneric;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class PDContainerScan extends PDGeneric<ContainerScan> {
    public PDContainerScan() {
        super("CONTAINERSCAN");
    }

    @Override
    protected Map<String, Object> getColumnValues(ContainerScan scan) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("CONTAINER_ID", scan.getContainer().getID());
        values.put("STAY_ID", idOf(scan.getStay()));
        values.put("WORKSTATION_ID", scan.getWorkstationID());
        values.put("SCANTIMESTAMP", scan.getScanTimestamp());
        values.put("TRANSACTIONTYPE_ID", scan.getTransactionType());
        return values;
    }
}
