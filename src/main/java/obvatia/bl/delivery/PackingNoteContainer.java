/*
 * A stored link of a container to a packing note, held as a plain note ID. It records the
 * container's sequence, its gross, tare and theoretical weights with their decimals, the weighing
 * data, the weight-override user and the employee.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class PackingNoteContainer extends PersistentObject {
    private long packingNoteID;
    private Container container;
    private int sequenceNumber;
    private double grossWeight;
    private double tareWeight;
    private int weightDecimals;
    private int weighingCategory;
    private int weighingSequencenr;
    private double theoreticalWeight;
    private long weightOverrideSystemUserID;
    private long employeeID;

    public PackingNoteContainer(long ID) {
        super(ID);
    }
}
