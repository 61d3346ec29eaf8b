/*
 * Drives the /confirmContainerPacking endpoints over HTTP as workstation WS1 and checks both the
 * JSON answers and the rows they change. One test follows a bulk note and its linked notes through
 * reading, counting amounts, weighing, rescanning and parking. The other confirms a single note,
 * generates its consignment note and puts it back in progress. The info node returned or built
 * early in each test is sent again to later calls, so each step works on the same notes and
 * container.
 */
package obvatia.rest.client.controllers;

import obvatia.BackendTest;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfirmContainerPackingControllerTest extends BackendTest {
    /**
     * Fails on any status other than 200 and shows the answer body in the failure message.
     */
    private JsonNode send(HttpMethod method, String path, Object body) {
        Answer answer = call("WS1", method, "/confirmContainerPacking" + path, body);
        assertEquals(200, answer.status(), () -> String.valueOf(answer.body()));
        return answer.body();
    }

    /**
     * The column name is placed into the SQL text as given; the callers pass only fixed names.
     */
    private Object column(String column, long packingNoteID) {
        return value("SELECT " + column + " FROM PACKINGNOTE pn JOIN STATUS s ON s.STATUS_ID = pn.STATUS_ID"
                + " WHERE PACKINGNOTE_ID = ?", packingNoteID);
    }

    @Test
    void bulkNoteAndTheNotesLinkedToItAreReadCountedWeighedAndParked() {
        long bulk = note(801);
        line(bulk, 901, 0);
        long sizeTwo = line(bulk, 901, 0);
        long containerID = container();
        long pnc = packingNoteContainer(bulk, containerID, 1);
        List<Long> linked = List.of(note(802), note(803));
        // Links both notes to the bulk note and sets them to status 10.
        jdbc.update("UPDATE PACKINGNOTE SET BULKPACKINGNOTE_ID = ?, STATUS_ID = 10 WHERE PACKINGNOTE_ID IN (?, ?)", bulk,
                linked.get(0), linked.get(1));
        line(linked.get(0), 901, 3);
        line(linked.get(1), 901, 4);
        // Gives size definition 2 to the bulk note's second line and to a new 2-unit line on the
        // second linked note.
        jdbc.update("UPDATE PACKINGNOTELINE SET SIZEDEFINITION_ID = 2 WHERE PACKINGNOTELINE_ID IN (?, ?)", sizeTwo, line(linked.get(1), 901, 2));

        JsonNode info = send(HttpMethod.GET, "/" + containerID + "/containerPackingInfo", null);
        assertEquals(bulk, info.at("/bulkPackingNote/id").asLong());
        assertEquals(2, info.get("packingNotes").size());
        send(HttpMethod.POST, "/updateDeliveredAmount", Map.of("packingNoteLines", List.of(), "containerPackingInfo", info));
        // With no lines sent, the bulk lines take the linked notes' totals by size: 3 + 4 = 7 for
        // the lines without a size and 2 for size definition 2.
        assertEquals(List.of(7, 2), jdbc.queryForList("SELECT DELIVEREDAMOUNT FROM PACKINGNOTELINE WHERE PACKINGNOTE_ID = ?"
                + " ORDER BY PACKINGNOTELINE_ID", Integer.class, bulk));

        send(HttpMethod.POST, "/updatePackingNotesStatusInProgress", info);
        // Marking in progress moves the linked notes to status "20".
        assertEquals("20", column("s.CODE", linked.get(1)));
        send(HttpMethod.PATCH, "/" + pnc + "/updateWeighingInfo", Map.of("id", pnc, "grossWeight", 60, "container", Map.of("id", containerID)));
        assertEquals(60.0, value("SELECT GROSSWEIGHT FROM PACKINGNOTECONTAINER WHERE PACKINGNOTECONTAINER_ID = ?", pnc));

        // Rescanning the packed container finds the same bulk note and records a scan of type 545.
        JsonNode rescanned = send(HttpMethod.POST, "/scanAlreadyPackedContainer", Map.of("container", Map.of("id", containerID)));
        assertEquals(bulk, rescanned.at("/bulkPackingNote/id").asLong());
        assertEquals(545L, value("SELECT TRANSACTIONTYPE FROM CONTAINERSCAN WHERE CONTAINER_ID = ?", containerID));
        send(HttpMethod.POST, "/parkPackingNotes", info);
        assertEquals(901L, column("PARKEDBYEMPLOYEE_ID", linked.get(0)));
    }

    @Test
    void confirmedNoteIsProcessedAndItsConsignmentNoteMadeOnceApproved() {
        long id = note(804);
        long lineID = line(id, 902, 2);
        long containerID = container();
        long pnc = packingNoteContainer(id, containerID, 1);
        // An unknown note number still answers 200, with a null packingNote.
        assertTrue(send(HttpMethod.GET, "/999999/packingNoteAndWeighingDetails", null).get("packingNote").isNull());
        JsonNode details = send(HttpMethod.GET, "/804/packingNoteAndWeighingDetails", null);
        assertEquals(List.of(false, true, false), List.of(details.get("packingNoteWithoutLines").asBoolean(),
                details.get("theoreticalWeightDefinedForAllProducts").asBoolean(), details.get("parentPackingNote").asBoolean()));

        // Built as an ObjectNode so fields can be added before the confirm call.
        ObjectNode info = (ObjectNode) json.valueToTree(Map.of("packingNotes", List.of(Map.of("id", id)), "packingNoteContainer",
                Map.of("id", pnc, "packingNoteID", id, "grossWeight", 50, "container", Map.of("id", containerID))));
        // The answer reports the note number 804 given to note().
        assertEquals(804, send(HttpMethod.POST, "/updateContainerPackingInfo", info).at("/packingNotes/0/noteNumber").asInt());
        send(HttpMethod.POST, "/updateDeliveredAmount", Map.of("packingNoteLines", List.of(Map.of("id", lineID,
                "deliveredAmount", 6)), "containerPackingInfo", info));
        assertEquals(6, value("SELECT DELIVEREDAMOUNT FROM PACKINGNOTELINE WHERE PACKINGNOTELINE_ID = ?", lineID));
        // The theoretical weight and employee added here are what the confirm call stores on the
        // note's container.
        info.put("containerTheoreticalWeight", 12.5).put("employeeID", 901);
        JsonNode confirmed = send(HttpMethod.POST, "/confirmContainerPack", info);
        assertEquals("30", confirmed.at("/processPackingNoteResponse/statusCode").asText());
        // Notes waiting for consignment approval are grouped under key 901, and this note is the
        // first one there.
        assertEquals(id, confirmed.at("/consignmentNoteGenerationInfo/consignmentNoteGenerationNotesToBeApproved/901/0/id").asLong());
        assertEquals(List.of(12.5, 901L), List.of(value("SELECT THEORETICALWEIGHT FROM PACKINGNOTECONTAINER WHERE"
                + " PACKINGNOTECONTAINER_ID = ?", pnc), value("SELECT EMPLOYEE_ID FROM PACKINGNOTECONTAINER WHERE PACKINGNOTECONTAINER_ID = ?", pnc)));

        // One consignment number is generated, and the note's CONSIGNMENTNOTE_ID is set.
        JsonNode generated = send(HttpMethod.POST, "/generateConsignmentNote", List.of(Map.of("id", id)));
        assertEquals(1, generated.get("generatedConsignmentNoteNumberList").size());
        assertTrue((Long) column("CONSIGNMENTNOTE_ID", id) > 0);
        // The same call moves the processed note back to status "20".
        send(HttpMethod.POST, "/updatePackingNotesStatusInProgress", info);
        assertEquals("20", column("s.CODE", id));
    }
}
