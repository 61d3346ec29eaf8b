/*
 * Product with its packing sequence and theoretical weight, built from its ID.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Product extends PersistentObject {
    private int packingSequence;
    private double theoreticalWeight;

    public Product(long ID) {
        super(ID);
    }
}
