/*
 * Resolves which put-up type a customer's own product list prescribes for a product, size
 * definition and finishing method on a given date.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.PutUpType;
import obvatia.dal.PDGeneric;

import java.sql.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDProductListPerCustomer extends PDGeneric<PersistentObject> {
    public PDProductListPerCustomer() {
        super("PRODUCTLISTPERCUSTOMER");
    }

    /** The put-up type of the customer's product list entry valid on the date; null when none. */
    public PutUpType getSpecificPutUpTypeByPLPC(Date date, long customerID, long productID, long sizeDefinitionID,
                                                long finishingMethodID) {
        // Entries without a put-up type are skipped, and a NULL bound on either end counts as
        // open. Sorting the latest VALIDFROM first, with open starts last, means an entry valid
        // from a set day wins over an open-ended one when both cover the date.
        List<Long> ids = jdbcTemplate.queryForList("SELECT PUTUPTYPE_ID FROM PRODUCTLISTPERCUSTOMER WHERE CUSTOMER_ID = ?"
                + " AND PRODUCT_ID = ? AND SIZEDEFINITION_ID = ? AND FINISHINGMETHOD_ID = ? AND PUTUPTYPE_ID IS NOT NULL"
                + " AND (VALIDFROM IS NULL OR VALIDFROM <= ?) AND (VALIDTO IS NULL OR VALIDTO >= ?)"
                + " ORDER BY VALIDFROM DESC NULLS LAST", Long.class, customerID, productID, sizeDefinitionID,
                finishingMethodID, date, date);
        return ids.isEmpty() ? null : new PutUpType(ids.getFirst());
    }
}
