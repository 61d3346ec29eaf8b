/*
 * Pairs a packing note with the three weight flags of its lines and whether it is a parent or a
 * child note.
 */
package obvatia.rest.client.dtos;

import obvatia.rest.client.entities.PackingNoteResource;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PackingNoteAndWeighingDetailsDTO {
    private PackingNoteResource packingNote;
    private boolean packingNoteWithoutLines;
    private boolean theoreticalWeightDefinedForAllProducts;
    private boolean weighingCategoryDefinedForAllProducts;
    private boolean parentPackingNote;
    private boolean childPackingNote;
}
