package obvatia.bl.product;

import obvatia.bl.PersistentObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class Product extends PersistentObject {
    private int packingSequence;
    private double theoreticalWeight;

    public Product(long ID) {
        super(ID);
    }
}
