/*
 * Drives the /containerPacking endpoints over HTTP as workstation WS1. The tests cover scanning,
 * locking, adding a bin container and lines, saving quantities and processing a bin note, then
 * parking, reopening and closing a note, removing bin notes, and the refusals for stale or locked
 * notes. Calls that change a note send its stored TIMESTAMP, and the last test shows an outdated
 * one is refused.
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

class ContainerPackingControllerTest extends BackendTest {
    /**
     * Fails on any status other than 200 and shows the answer body in the failure message.
     */
    private JsonNode post(String path, Object body) {
        Answer answer = call("WS1", HttpMethod.POST, "/containerPacking" + path, body);
        assertEquals(200, answer.status(), () -> answer.body().toString());
        return answer.body();
    }

    private Object status(long packingNoteID) {
        return value("SELECT s.CODE FROM PACKINGNOTE pn JOIN STATUS s ON s.STATUS_ID = pn.STATUS_ID WHERE PACKINGNOTE_ID = ?",
                packingNoteID);
    }

    /**
     * Reads the note's current TIMESTAMP when called, so a map built before a later update carries
     * an outdated value.
     */
    private Map<String, Object> resource(long packingNoteID, long noteNumber, long containerID) {
        return Map.of("id", packingNoteID, "noteNumber", noteNumber, "statusCode", "20", "processBusinessUnitID", 901, "timestamp",
                value("SELECT TIMESTAMP FROM PACKINGNOTE WHERE PACKINGNOTE_ID = ?", packingNoteID),
                "packingNoteContainers", List.of(Map.of("container", Map.of("id", containerID))));
    }

    @Test
    void binNoteIsScannedPackedFilledAndProcessed() {
        long parent = note(701);
        line(parent, 901, 5);
        // The scan answer's status is not checked here; its parent lines are reused below.
        JsonNode scan = call("WS1", HttpMethod.GET, "/containerPacking/701/scan", null).body();
        assertEquals(parent, scan.at("/parentPackingNote/id").asLong());
        // Locking records workstation 901 as the one processing the note.
        post("/" + parent + "/lock", null);
        assertEquals(901L, value("SELECT INPROCESSATWORKSTATION_ID FROM PACKINGNOTE WHERE PACKINGNOTE_ID = ?", parent));

        JsonNode bin = post("/addPackingNoteContainer", Map.of("parentPackingNoteID", parent, "weighingScaleBrandType", "S",
                "parentPackingNoteLines", scan.at("/parentPackingNote/packingNoteLines"),
                "packingNoteContainer", Map.of("container", Map.of("id", container()))));
        long binID = bin.get("id").asLong();
        assertEquals(parent, bin.get("parentPackingNoteID").asLong());
        assertEquals(1, call("WS1", HttpMethod.GET, "/containerPacking/701/scan", null).body().get("binPackingNotes").size());

        JsonNode lines = post("/addPackingNoteLines", Map.of("parentPackingNoteID", parent, "childPackingNoteID", binID,
                "packingNoteLines", List.of(Map.of("productID", 902, "deliveredAmount", 2))));
        // The new 902 line comes second among the child's lines, after the one copied from the
        // parent.
        assertEquals(2, lines.at("/childPackingNoteLines/1/deliveredAmount").asInt());
        ((ObjectNode) bin.at("/packingNoteLines/0")).put("deliveredAmount", 4);
        JsonNode saved = post("/" + binID + "/saveQuantities", List.of(bin.at("/packingNoteLines/0")));
        assertEquals(4, value("SELECT DELIVEREDAMOUNT FROM PACKINGNOTELINE WHERE PACKINGNOTELINE_ID = ?",
                bin.at("/packingNoteLines/0/id").asLong()));

        ((ObjectNode) bin).set("timestamp", saved.get("timestamp"));
        // The bin's timestamp was replaced with the one saveQuantities returned, since an outdated
        // one is refused as the last test shows; processing with closeNote then numbers the bin
        // and sets both bin and parent to "30".
        JsonNode processed = post("/" + binID + "/processPackingNote?closeNote=true", bin);
        assertTrue(processed.get("noteNumber").asLong() > 0);
        assertEquals(List.of("30", "30"), List.of(status(binID), status(parent)));
    }

    @Test
    void noteIsParkedReopenedInAnotherContainerAndClosed() {
        long id = note(702);
        long containerID = container();
        packingNoteContainer(id, containerID, 1);
        // Stores a timestamp with microseconds, which resource() reads back so the park request
        // matches it.
        jdbc.update("UPDATE PACKINGNOTE SET TIMESTAMP = '2026-12-12 10:00:00.123456' WHERE PACKINGNOTE_ID = ?", id);
        assertEquals("20", post("/" + id + "/park", resource(id, 702, containerID)).get("statusCode").asText());
        assertEquals(901L, value("SELECT PARKEDBYEMPLOYEE_ID FROM PACKINGNOTE WHERE PACKINGNOTE_ID = ?", id));

        long otherContainer = container();
        JsonNode reopened = post("/" + id + "/reopenPackingNote", Map.of("binPackingNoteID", id,
                "packingNoteContainer", Map.of("container", Map.of("id", otherContainer))));
        assertEquals(otherContainer, reopened.at("/packingNoteContainers/0/container/id").asLong());

        // Closing with cancel sets status "40".
        post("/" + id + "/closeNote?cancel=true", null);
        assertEquals("40", status(id));
    }

    @Test
    void removedNumberedBinNoteIsCancelledAndDetachedAndAnUnnumberedOneDeleted() {
        long parent = note(703);
        long numbered = note(704);
        long unnumbered = note(-705);
        jdbc.update("UPDATE PACKINGNOTE SET PARENTPACKINGNOTE_ID = ? WHERE PACKINGNOTE_ID IN (?, ?)", parent, numbered, unnumbered);
        long containerID = container();
        // Removing a numbered bin note cancels it with status "40" and detaches it from the
        // parent, while an unnumbered one is deleted; each removal writes one container scan of
        // type 0.
        post("/removePackingNoteContainer", resource(numbered, 704, containerID));
        post("/removePackingNoteContainer", resource(unnumbered, -705, containerID));

        assertEquals("40", status(numbered));
        assertEquals(null, value("SELECT PARENTPACKINGNOTE_ID FROM PACKINGNOTE WHERE PACKINGNOTE_ID = ?", numbered));
        assertEquals(0L, value("SELECT COUNT(*) FROM PACKINGNOTE WHERE PACKINGNOTE_ID = ?", unnumbered));
        assertEquals(2L, value("SELECT COUNT(*) FROM CONTAINERSCAN WHERE CONTAINER_ID = ? AND TRANSACTIONTYPE = 0", containerID));
    }

    @Test
    void staleNoteAndNoteInProcessElsewhereAreRefused() {
        long id = note(706);
        Map<String, Object> stale = resource(id, 706, container());
        // Changes the timestamp after the map was built and marks workstation 902 as processing,
        // so both checks below fail.
        jdbc.update("UPDATE PACKINGNOTE SET TIMESTAMP = '2026-01-01 10:00:00', INPROCESSATWORKSTATION_ID = 902 WHERE PACKINGNOTE_ID = ?", id);
        Answer answer = call("WS1", HttpMethod.POST, "/containerPacking/" + id + "/park", stale);
        // The refusal comes back as status 500 with a message.
        assertEquals(500, answer.status());
        assertTrue(answer.body().get("message").asText().contains("changed by another user"));

        answer = call("WS1", HttpMethod.POST, "/containerPacking/" + id + "/closeNote?cancel=true", null);
        assertTrue(answer.body().get("message").asText().contains("in process at another workstation"));
        // Neither refused call changed the status, which stays "20".
        assertEquals("20", status(id));
    }
}
