/*
 * A stored combination of a product, a size definition and a finishing method, on top of the
 * inherited ID and audit fields.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.FinishingMethod;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProductListPerDistributionPoint extends PersistentObject {
    private Product product;
    private SizeDefinition sizeDefinition;
    private FinishingMethod finishingMethod;

    public ProductListPerDistributionPoint(long ID) {
        super(ID);
    }
}
