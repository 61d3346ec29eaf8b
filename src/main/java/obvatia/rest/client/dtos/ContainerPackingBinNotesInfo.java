/*
 * Pairs a parent packing note with its bin packing notes for the client.
 */
package obvatia.rest.client.dtos;

import obvatia.rest.client.entities.PackingNoteResource;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ContainerPackingBinNotesInfo {
    private PackingNoteResource parentPackingNote;
    /**
     * Starts as an empty list, so callers can add without a null check.
     */
    private List<PackingNoteResource> binPackingNotes = new ArrayList<>();
}
