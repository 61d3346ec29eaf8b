/*
 * Writes route transactions: every route transaction of one invoice header gets the given status,
 * stamped with the current time and the current system user.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.dal.PDGeneric;

import org.springframework.stereotype.Repository;

@Repository
public class PDRouteTransaction extends PDGeneric<PersistentObject> {
    public PDRouteTransaction() {
        super("ROUTETRANSACTION");
    }

    public void updateTransWithIHToProcessed(long invoiceHeaderID, int status, Object option) {
        jdbcTemplate.update("UPDATE ROUTETRANSACTION SET STATUS = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ? WHERE INVOICEHEADER_ID = ?",
                status, now(), getCurrentSystemUserID(), invoiceHeaderID);
    }
}
