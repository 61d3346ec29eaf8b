/*
 * Cancels the weighing transactions recorded for one packing note and container pair, stamping the
 * change.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.WeighingTransaction;
import obvatia.dal.PDGeneric;

import org.springframework.stereotype.Repository;

@Repository
public class PDWeighingTransaction extends PDGeneric<WeighingTransaction> {
    public PDWeighingTransaction() {
        super("WEIGHINGTRANSACTION");
    }

    public void cancelWeighingTransactionForPNAndContainer(long packingNoteID, long containerID) {
        // The NOT CANCELLED condition leaves rows that are already cancelled with their earlier
        // timestamp and user.
        jdbcTemplate.update("UPDATE WEIGHINGTRANSACTION SET CANCELLED = TRUE, TIMESTAMP = ?, SYSTEMUSER_ID = ?"
                + " WHERE PACKINGNOTE_ID = ? AND CONTAINER_ID = ? AND NOT CANCELLED", now(), getCurrentSystemUserID(),
                packingNoteID, containerID);
    }
}
