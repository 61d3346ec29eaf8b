package obvatia.dtos.delivery;

import obvatia.bl.delivery.PackingNote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/** The consignment notes made, or the notes whose consignment notes wait for approval, by customer. */
@Getter
@Setter
public class ConsignmentNoteGenerationInfo {
    private int consignmentNoteLevel;
    private List<Long> generatedConsignmentNoteNumberList = new ArrayList<>();
    private Map<String, List<PackingNote>> consignmentNoteGenerationNotesToBeApproved = new HashMap<>();
}
