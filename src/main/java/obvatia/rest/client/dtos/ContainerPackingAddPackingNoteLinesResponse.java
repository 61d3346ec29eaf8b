/*
 * Answer listing the lines of the parent and of the child packing note.
 */
package obvatia.rest.client.dtos;

import obvatia.rest.client.entities.PackingNoteLineResource;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ContainerPackingAddPackingNoteLinesResponse {
    private List<PackingNoteLineResource> parentPackingNoteLines;
    private List<PackingNoteLineResource> childPackingNoteLines;
}
