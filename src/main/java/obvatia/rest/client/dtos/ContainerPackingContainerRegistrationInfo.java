/*
 * Data for registering a container on a parent packing note: the note's ID and lines, the
 * container, the weighing scale brand type and a bin packing note ID.
 */
package obvatia.rest.client.dtos;

import obvatia.rest.client.entities.PackingNoteContainerResource;
import obvatia.rest.client.entities.PackingNoteLineResource;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ContainerPackingContainerRegistrationInfo {
    private long parentPackingNoteID;
    private List<PackingNoteLineResource> parentPackingNoteLines;
    private PackingNoteContainerResource packingNoteContainer;
    private String weighingScaleBrandType;
    private long binPackingNoteID;
}
