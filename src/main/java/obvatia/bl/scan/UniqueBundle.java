/*
 * Scanned bundle with its business unit, distribution point, status, stay and quantity;
 * ScanProcesses adds the quantity to a packing note line and sets the note's number here.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UniqueBundle extends PersistentObject {
    private BusinessUnit businessUnit;
    private DistributionPoint distributionPoint;
    private long deliveryNoteNumber;
    private Status status;
    private Stay stay;
    private int quantity;

    public UniqueBundle(long ID) {
        super(ID);
    }
}
