/*
 * Three read-only flags about a packing note's lines and product weights, set once through the
 * all-arguments constructor.
 */
package obvatia.dtos.delivery;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class PackingNoteLinesProductWeightDetailsDTO {
    private boolean packingNoteWithoutLines;
    private boolean theoreticalWeightDefinedForAllProducts;
    private boolean weighingCategoryDefinedForAllProducts;
}
