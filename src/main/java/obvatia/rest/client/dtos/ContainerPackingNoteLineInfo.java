/*
 * Pairs packing note lines with the container packing context they belong to.
 */
package obvatia.rest.client.dtos;

import obvatia.rest.client.entities.PackingNoteLineResource;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ContainerPackingNoteLineInfo {
    private List<PackingNoteLineResource> packingNoteLines;
    private ContainerPackingInfo containerPackingInfo;
}
