package obvatia.dal.delivery;

import obvatia.bl.delivery.WeighingTransaction;
import obvatia.dal.PDGeneric;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class PDWeighingTransaction extends PDGeneric<WeighingTransaction> {
    public PDWeighingTransaction() {
        super("WEIGHINGTRANSACTION");
    }

    @Override
    protected Map<String, Object> getColumnValues(WeighingTransaction wt) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("WEIGHINGDATE", wt.getWeighingDate());
        values.put("BUSINESSUNIT_ID", idOf(wt.getBusinessUnit()));
        values.put("CONTAINER_ID", idOf(wt.getContainer()));
        values.put("CONTAINERTYPE_ID", wt.getContainerType() > 0 ? wt.getContainerType() : null);
        values.put("CUSTOMER_ID", idOf(wt.getCustomer()));
        values.put("DEPARTMENT_ID", idOf(wt.getDepartment()));
        values.put("DISTRIBUTIONPOINT_ID", idOf(wt.getDistributionPoint()));
        values.put("WEIGHINGCATEGORY", wt.getWeighingCategory());
        values.put("GROSSWEIGHT", wt.getGrossWeight());
        values.put("TAREWEIGHT", wt.getTareWeight());
        values.put("WEIGHTDECIMALS", wt.getWeightDecimals());
        values.put("WEIGHINGSEQUENCENR", wt.getWeighingSequenceNr());
        values.put("EMPLOYEE_ID", idOf(wt.getEmployee()));
        values.put("WEIGHINGTRANSACTIONTYPE", wt.getWeighingTransactionType());
        values.put("ORIGIN", wt.getOrigin());
        values.put("CREATIONWORKSTATION", wt.getCreationWorkstation());
        values.put("BRANDTYPE", wt.getBrandType());
        values.put("LASTINDATE", wt.getLastInDate());
        values.put("LASTINROUTE_ID", idOf(wt.getLastInRoute()));
        values.put("DELIVERYDATE", wt.getDeliveryDate());
        values.put("CREATIONTIMESTAMP", wt.getCreationTimestamp());
        values.put("CREATIONUSER_ID", idOf(wt.getCreationUser()));
        values.put("TRANSFERSTATUS", wt.getTransferStatus());
        values.put("EXCHANGECARTUNDELIVERABLE", wt.getExchangeCartUndeliverable().ordinal());
        values.put("PACKINGNOTE_ID", wt.getPackingNoteID());
        return values;
    }

    /** Cancels the note's weighing transactions of the container. */
    public void cancelWeighingTransactionForPNAndContainer(long packingNoteID, long containerID) {
        jdbcTemplate.update("UPDATE WEIGHINGTRANSACTION SET CANCELLED = TRUE, TIMESTAMP = ?, SYSTEMUSER_ID = ?"
                + " WHERE PACKINGNOTE_ID = ? AND CONTAINER_ID = ? AND NOT CANCELLED", now(), getCurrentSystemUserID(),
                packingNoteID, containerID);
    }
}
