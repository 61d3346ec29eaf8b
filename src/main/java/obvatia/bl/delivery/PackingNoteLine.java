/*
 * One stored line of a packing note: product, size, finishing method and put-up type, with the
 * delivered amount and the packing order.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.PutUpType;
import obvatia.bl.product.SizeDefinition;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class PackingNoteLine extends PersistentObject {
    /**
     * Back reference to the owning note; PackingNote.addPackingNoteLine does not set it, so it
     * must be set separately.
     */
    private PackingNote packingNote;
    private Product product;
    private SizeDefinition sizeDefinition;
    private FinishingMethod finishingMethod;
    private PutUpType putUpType;
    private int origin;
    private int deliveredAmount;
    private int packingSequence;

    public PackingNoteLine(long ID) {
        super(ID);
    }
}
