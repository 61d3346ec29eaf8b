package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class DeliveryPoint extends PersistentObject {
    private Customer customer;

    public DeliveryPoint(long ID) {
        super(ID);
    }
}
