/*
 * Groups a container being packed with its bulk note, the notes packed into it, its theoretical
 * weight, the employee and the packing state.
 */
package obvatia.dtos.delivery;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class ContainerPackingDTO {
    private PackingNoteContainer packingNoteContainer;
    private PackingNote bulkPackingNote;
    private List<PackingNote> packingNotes;
    private double containerTheoreticalWeight;
    private long employeeID;
    private long weightOverrideSystemUserID;
    private PackingNote futurePackingNote;
    private boolean containerAlreadyPacked;

    public ContainerPackingDTO(PackingNoteContainer packingNoteContainer, PackingNote bulkPackingNote,
                               List<PackingNote> packingNotes, double containerTheoreticalWeight, long employeeID) {
        // Fills the weight override user ID with 0, the future packing note with null and
        // containerAlreadyPacked with false.
        this(packingNoteContainer, bulkPackingNote, packingNotes, containerTheoreticalWeight, employeeID, 0, null, false);
    }
}
