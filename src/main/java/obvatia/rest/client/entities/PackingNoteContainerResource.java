/*
 * Client form of a packing note container, with weights, weighing data and the note it belongs to.
 */
package obvatia.rest.client.entities;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PackingNoteContainerResource {
    private long id;
    private long packingNoteID;
    /**
     * The container is referenced through a nested resource that holds only its ID.
     */
    private ContainerResource container;
    private int sequenceNumber;
    private double grossWeight;
    private double tareWeight;
    private int weightDecimals;
    private int weighingCategory;
    private int weighingSequencenr;
    private double theoreticalWeight;
    private long weightOverrideSystemUserID;
}
