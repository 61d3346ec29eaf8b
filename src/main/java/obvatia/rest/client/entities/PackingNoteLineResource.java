/*
 * Client form of a packing note line; its product, size definition, finishing method and put-up
 * type are plain IDs, 0 when absent, as PackingNoteLineMapper writes them.
 */
package obvatia.rest.client.entities;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PackingNoteLineResource {
    private long id;
    private long packingNoteID;
    private long productID;
    private double productTheoreticalWeight;
    private long sizeDefinitionID;
    private long finishingMethodID;
    private long putUpTypeID;
    private int origin;
    private int deliveredAmount;
    private int packingSequence;
}
