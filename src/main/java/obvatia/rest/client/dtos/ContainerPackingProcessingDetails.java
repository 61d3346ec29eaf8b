/*
 * Combines consignment note generation info with the result of processing a packing note.
 */
package obvatia.rest.client.dtos;

import obvatia.rest.client.entities.ProcessPackingNoteResponse;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ContainerPackingProcessingDetails {
    private ConsignmentNoteGenerationInfoDTO consignmentNoteGenerationInfo;
    private ProcessPackingNoteResponse processPackingNoteResponse;
}
