/*
 * Client form of ContainerPackingDTO with the same fields, its notes and container as resources
 * instead of server objects.
 */
package obvatia.rest.client.dtos;

import obvatia.rest.client.entities.PackingNoteContainerResource;
import obvatia.rest.client.entities.PackingNoteResource;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ContainerPackingInfo {
    private PackingNoteContainerResource packingNoteContainer;
    private PackingNoteResource bulkPackingNote;
    private List<PackingNoteResource> packingNotes;
    private PackingNoteResource futurePackingNote;
    private boolean containerAlreadyPacked;
    private double containerTheoreticalWeight;
    private long employeeID;
    private long weightOverrideSystemUserID;
}
