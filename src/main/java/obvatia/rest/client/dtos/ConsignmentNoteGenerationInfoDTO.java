/*
 * Client form of the consignment note generation info, with packing notes as resources; unlike the
 * delivery-side class, its collections start null.
 */
package obvatia.rest.client.dtos;

import obvatia.rest.client.entities.PackingNoteResource;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ConsignmentNoteGenerationInfoDTO {
    private int consignmentNoteLevel;
    private List<Long> generatedConsignmentNoteNumberList;
    private Map<String, List<PackingNoteResource>> consignmentNoteGenerationNotesToBeApproved;
}
