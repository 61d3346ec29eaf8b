/*
 * Lists the product-list entries of the distribution point that a packing note delivers to. Each
 * entry is built with product, size definition and finishing method references that hold only
 * their IDs.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PDGeneric;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDProductListPerDistributionPoint extends PDGeneric<ProductListPerDistributionPoint> {
    public PDProductListPerDistributionPoint() {
        super("PRODUCTLISTPERDISTRIBUTIONPOINT");
    }

    /** The product list of the note's distribution point, when that point is the customer's. */
    public List<ProductListPerDistributionPoint> getPLPDListForManualDeliveryNote(long packingNoteID, long customerID) {
        // The department join ties the distribution point to customerID, so a note whose point
        // belongs to another customer yields an empty list rather than that customer's entries.
        // Rows come in entry ID order.
        return jdbcTemplate.query("SELECT l.* FROM PRODUCTLISTPERDISTRIBUTIONPOINT l"
                + " JOIN PACKINGNOTE pn ON pn.DISTRIBUTIONPOINT_ID = l.DISTRIBUTIONPOINT_ID"
                + " JOIN DISTRIBUTIONPOINT dp ON dp.DISTRIBUTIONPOINT_ID = l.DISTRIBUTIONPOINT_ID"
                + " JOIN DEPARTMENT d ON d.DEPARTMENT_ID = dp.DEPARTMENT_ID"
                + " WHERE pn.PACKINGNOTE_ID = ? AND d.CUSTOMER_ID = ? ORDER BY l.PRODUCTLISTPERDISTRIBUTIONPOINT_ID", (rs, row) -> {
                    // Only the entry ID and the three references are set; the other columns
                    // selected by l.* are not read.
                    ProductListPerDistributionPoint item = new ProductListPerDistributionPoint(
                            rs.getLong("PRODUCTLISTPERDISTRIBUTIONPOINT_ID"));
                    item.setProduct(new Product(rs.getLong("PRODUCT_ID")));
                    item.setSizeDefinition(new SizeDefinition(rs.getLong("SIZEDEFINITION_ID")));
                    item.setFinishingMethod(new FinishingMethod(rs.getLong("FINISHINGMETHOD_ID")));
                    return item;
                }, packingNoteID, customerID);
    }
}
