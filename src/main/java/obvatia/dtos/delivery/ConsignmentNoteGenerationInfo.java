/*
 * Collects the outcome of consignment note generation: the level, the generated note numbers and,
 * by key, the packing notes still to be approved.
 */
package obvatia.dtos.delivery;

import obvatia.bl.delivery.PackingNote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ConsignmentNoteGenerationInfo {
    private int consignmentNoteLevel;
    /**
     * Both collections start empty rather than null, so callers can add to them directly.
     */
    private List<Long> generatedConsignmentNoteNumberList = new ArrayList<>();
    private Map<String, List<PackingNote>> consignmentNoteGenerationNotesToBeApproved = new HashMap<>();
}
