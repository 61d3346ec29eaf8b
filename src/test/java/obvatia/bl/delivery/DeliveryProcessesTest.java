/*
 * Exercises DeliveryProcesses against the database set up by BackendTest, calling the service and
 * then reading tables back through jdbc to check what it wrote. The tests cover manual delivery
 * notes, parking, packing and processing, container numbering, consignment notes, scanned bundles,
 * bin notes made in containers, reopening and container-packing line saves. The helper note(n)
 * supplies a packing note ID, and later lookups by n, such as getPackingNoteForResource(602, ...),
 * treat n as that note's number. Each test starts from a fresh WS1 session, and one test opens WS2
 * on top of it.
 */
package obvatia.bl.delivery;

import obvatia.BackendTest;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.dal.delivery.PDPackingNoteLine;
import obvatia.rest.client.dtos.CreateManualDeliveryNoteDTO;
import obvatia.rest.client.dtos.PackingNoteDeliveryInfoDTO;

import java.sql.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DeliveryProcessesTest extends BackendTest {
    @Autowired
    private DeliveryProcesses deliveryProcesses;
    @Autowired
    private PDPackingNote pdPackingNote;
    @Autowired
    private PDPackingNoteLine pdPackingNoteLine;

    /**
     * Runs before every test so each service call has a WS1 session behind it; the test that needs
     * WS2 opens it after this.
     */
    @BeforeEach
    void signIn() throws Exception {
        openSession("WS1");
    }

    /**
     * Joins STATUS so the map carries the status CODE next to the note's own columns; Spring's
     * queryForMap throws when no row matches, so a deleted note cannot be read with this.
     */
    private Map<String, Object> noteRow(long id) {
        return jdbc.queryForMap("SELECT pn.*, s.CODE FROM PACKINGNOTE pn JOIN STATUS s ON s.STATUS_ID = pn.STATUS_ID"
                + " WHERE PACKINGNOTE_ID = ?", id);
    }

    /**
     * Builds a detached line holding only product and delivered amount: ID -1 asks the service to
     * create the line, a positive ID points at an existing row, and ID 0 is used once to show a
     * line that is not saved.
     */
    private static PackingNoteLine newLine(long id, long productID, int amount) {
        PackingNoteLine line = new PackingNoteLine(id);
        line.setProduct(new Product(productID));
        line.setDeliveredAmount(amount);
        return line;
    }

    /**
     * The 40.0 gross weight asserted after processing the bin note equals 52.5 minus 12.5, the two
     * weights set here.
     */
    private PackingNoteContainer newContainer(long containerID) {
        PackingNoteContainer pnc = new PackingNoteContainer();
        pnc.setContainer(new Container(containerID));
        pnc.setGrossWeight(52.5);
        pnc.setTareWeight(12.5);
        return pnc;
    }

    @Test
    void manualDeliveryNoteTakesTheRoutePlannedForItsDateAndALineForEachListedProduct() throws Exception {
        CreateManualDeliveryNoteDTO dto = new CreateManualDeliveryNoteDTO();
        dto.setCustomerID(901);
        dto.setDistributionPointID(901);
        // The delivery date is passed as epoch milliseconds taken from java.sql.Date.
        dto.setDeliveryDate(Date.valueOf("2026-12-14").getTime());
        dto.setNoteDeliveryInfo(new PackingNoteDeliveryInfoDTO());
        dto.getNoteDeliveryInfo().setRegularDeliveryDay(true);
        long id = deliveryProcesses.createManualDeliveryNote(dto).getID();

        Map<String, Object> row = noteRow(id);
        // Comparing lists also compares the JDBC types, so IDs must come back as Long, STOPNUMBER
        // as Integer and the status CODE as String; equal numbers of another type would fail.
        assertEquals(List.of(11L, 12L, 0, 13L, "10", 901L, 901L, 901L), List.of(row.get("ROUTE_ID"), row.get("STOP_ID"),
                row.get("STOPNUMBER"), row.get("ROUTECONTROL_ID"), row.get("CODE"), row.get("TRANSPORTARTICLE_ID"),
                row.get("INVOICEBU_ID"), row.get("EMPLOYEE_ID")));
        // COALESCE turns a missing put-up type into 0, so "902:0" means product 902 has none while
        // 901 carries put-up type 5; each listed product gets one line of origin 1 with nothing
        // delivered yet.
        assertEquals(List.of("901:5", "902:0"), jdbc.queryForList("SELECT PRODUCT_ID || ':' || COALESCE(PUTUPTYPE_ID, 0)"
                + " FROM PACKINGNOTELINE WHERE PACKINGNOTE_ID = ? AND ORIGIN = 1 AND DELIVEREDAMOUNT = 0 ORDER BY PRODUCT_ID",
                String.class, id));

        dto.setDeliveryDate(Date.valueOf("2026-12-13").getTime()); // the route is planned for another day
        // Reuses the same DTO, so only the date differs from the first note.
        PackingNote second = deliveryProcesses.createManualDeliveryNote(dto);
        assertNull(noteRow(second.getID()).get("ROUTE_ID"));
        long number = (Long) row.get("NOTENUMBER");
        // The first note must have a positive number and the second must get the next one, so 5
        // would be followed by 6.
        assertEquals(List.of(true, number + 1), List.of(number > 0, second.getNoteNumber()));
    }

    @Test
    void processingParkingAndPackingWriteTheLinesAndTheStatus() throws Exception {
        long id = note(501);
        long lineID = line(id, 901, 1);
        PackingNote packingNote = new PackingNote(id);
        packingNote.addPackingNoteLine(newLine(lineID, 901, 6));

        // Parking records the employee; the line still holds the amount 1 it was created with.
        deliveryProcesses.parkPackingNote(id, packingNote.getAllPackingNoteLines());
        assertEquals(901L, noteRow(id).get("PARKEDBYEMPLOYEE_ID"));
        // Packing reports status "25", then processing reports "30" and stores that status on the
        // row.
        assertEquals("25", deliveryProcesses.packPackingNote(id, packingNote).getStatusCode());
        assertEquals("30", deliveryProcesses.processDeliveryNote(packingNote).getStatus().getCode());
        assertEquals("30", noteRow(id).get("CODE"));
        // The row was created with 1 and the in-memory line says 6, so reading 6 proves processing
        // wrote the passed lines.
        assertEquals(6, value("SELECT DELIVEREDAMOUNT FROM PACKINGNOTELINE WHERE PACKINGNOTELINE_ID = ?", lineID));
    }

    @Test
    void containersAreNumberedCountedAndRenumberedWhenOneIsRemoved() throws Exception {
        long id = note(502);
        PackingNoteContainer first = newContainer(container());
        deliveryProcesses.createPackingNoteContainer(first, id);
        PackingNoteContainer second = newContainer(container());
        deliveryProcesses.createPackingNoteContainer(second, id);
        // createPackingNoteContainer sets the sequence on the object it is given, counting from 1
        // within the note.
        assertEquals(2, second.getSequenceNumber());
        first.setGrossWeight(30);
        deliveryProcesses.updatePackingNoteContainer(first);
        assertEquals(30.0, value("SELECT GROSSWEIGHT FROM PACKINGNOTECONTAINER WHERE PACKINGNOTECONTAINER_ID = ?", first.getID()));
        // NUMBEROFCOLLI follows the container count: 2 after two creates, 1 after the removal
        // below.
        assertEquals(2, noteRow(id).get("NUMBEROFCOLLI"));

        // Removal returns the reloaded note, whose remaining container drops from sequence 2 to 1.
        PackingNote afterRemoval = deliveryProcesses.removePackingNoteContainer(first.getID());
        assertEquals(List.of(1), afterRemoval.getAllPNContainers().stream().map(PackingNoteContainer::getSequenceNumber).toList());
        assertEquals(1, noteRow(id).get("NUMBEROFCOLLI"));
    }

    @Test
    void consignmentNoteIsMadeOnlyForACustomerThatNeedsOne() throws Exception {
        long id = note(503);
        long other = note(504);
        long bulk = note(505);
        long elsewhere = note(508);
        PackingNote packingNote = new PackingNote(id);
        pdPackingNote.loadInfo(packingNote);
        // Returns -1 while the note is not yet in status 30; the same -1 comes back once it
        // already has a consignment note.
        assertEquals(-1, deliveryProcesses.generateConsignmentForPackingNote(packingNote)); // not processed
        // Puts all four notes into status 30 with one shared delivery date, so only the bulk link
        // and the distribution point tell them apart.
        jdbc.update("UPDATE PACKINGNOTE SET STATUS_ID = 30, DELIVERYDATE = '2026-11-30' WHERE PACKINGNOTE_ID IN (?, ?, ?, ?)",
                id, other, bulk, elsewhere);
        jdbc.update("UPDATE PACKINGNOTE SET BULKPACKINGNOTE_ID = ? WHERE PACKINGNOTE_ID = ?", bulk, other);
        jdbc.update("UPDATE PACKINGNOTE SET DISTRIBUTIONPOINT_ID = 903 WHERE PACKINGNOTE_ID = ?", elsewhere); // department 4
        // Reloads because the first loadInfo read the note before these updates.
        pdPackingNote.loadInfo(packingNote);
        packingNote.setCustomer(new Customer(901)); // level 2, read from the customer's row

        long number = deliveryProcesses.generateConsignmentForPackingNote(packingNote);
        assertTrue(number > 0);
        // Exactly two of the four processed notes end up on the new consignment number.
        assertEquals(2L, value("SELECT COUNT(*) FROM PACKINGNOTE pn JOIN CONSIGNMENTNOTE c"
                + " ON c.CONSIGNMENTNOTE_ID = pn.CONSIGNMENTNOTE_ID WHERE c.NOTENUMBER = ?", number));
        assertEquals(-1, deliveryProcesses.generateConsignmentForPackingNote(packingNote)); // it has one now
    }

    @Test
    void newLinesTakeTheProductsPackingSequenceAndPutTheNoteInProgress() throws Exception {
        long id = note(506);
        // With status 10 set first, adding a line with 0 delivered keeps "10" and a line with 3
        // delivered moves the note to "20".
        jdbc.update("UPDATE PACKINGNOTE SET STATUS_ID = 10 WHERE PACKINGNOTE_ID = ?", id);
        deliveryProcesses.createPackingNoteLines(List.of(newLine(-1, 902, 0)), id);
        assertEquals("10", noteRow(id).get("CODE"));

        PackingNote packingNote = deliveryProcesses.createPackingNoteLines(List.of(newLine(-1, 901, 3)), id);
        assertEquals("20", noteRow(id).get("CODE"));
        // Packing sequences 1 and 2 are checked in the order getPackingNoteLines returns the
        // lines.
        assertEquals(List.of(1, 2), pdPackingNoteLine.getPackingNoteLines(id).stream().map(PackingNoteLine::getPackingSequence).toList());
        // The returned note holds the saved line with its database ID in place of the -1 it was
        // sent with.
        assertTrue(packingNote.getAllPackingNoteLines().getFirst().getID() > 0);
    }

    @Test
    void scannedBundleIsPutOnALineAndTakenOffAgain() throws Exception {
        long id = note(507);
        // The bundle's QUANTITY of 4 is what the scanned line later reports as its delivered
        // amount.
        long bundle = insert("INSERT INTO UNIQUEBUNDLE (BUSINESSUNIT_ID, DISTRIBUTIONPOINT_ID, STATUS_ID, STAY_ID, QUANTITY)"
                + " VALUES (901, 901, 901, 270, 4)");
        PackingNoteLine scanned = newLine(-1, 901, 0);
        scanned.setOrigin(1);
        PackingNote answer = deliveryProcesses.scanUniqueBundleOnPackingNote(bundle, id, scanned);
        long lineID = answer.getAllPackingNoteLines().getFirst().getID();
        assertEquals(4, value("SELECT DELIVEREDAMOUNT FROM PACKINGNOTELINE WHERE PACKINGNOTELINE_ID = ?", lineID));
        // The bundle is stamped with the note number 507 given to note().
        assertEquals(507L, value("SELECT DELIVERYNOTENUMBER FROM UNIQUEBUNDLE WHERE UNIQUEBUNDLE_ID = ?", bundle));

        // Unlinking deletes the line and clears the bundle's PACKINGNOTE_ID, leaving two history
        // rows: type 115 with note 507, then type 0 with 0.
        deliveryProcesses.unlinkUniqueBundleFromPackingNoteLine(bundle, lineID);
        assertEquals(0L, value("SELECT COUNT(*) FROM PACKINGNOTELINE WHERE PACKINGNOTELINE_ID = ?", lineID));
        assertEquals(List.of("115:507", "0:0"), jdbc.queryForList("SELECT TRANSACTIONTYPE_ID || ':' || DELIVERYNOTENUMBER"
                + " FROM UNIQUEBUNDLEHISTORY WHERE UNIQUEBUNDLE_ID = ? ORDER BY UNIQUEBUNDLEHISTORY_ID", String.class, bundle));
        assertNull(value("SELECT PACKINGNOTE_ID FROM UNIQUEBUNDLE WHERE UNIQUEBUNDLE_ID = ?", bundle));
    }

    private Map<String, Object> containerRow(long containerID) {
        return jdbc.queryForMap("SELECT * FROM CONTAINER WHERE CONTAINER_ID = ?", containerID);
    }

    @Test
    void binNoteIsPackedInAContainerThenNumberedAndProcessedInModeOne() throws Exception {
        long parent = note(601);
        line(parent, 901, 5);
        long containerID = container();
        // Makes a bin note under the parent from the parent's lines, a new container and the
        // weighing brand "SCALE".
        PackingNote bin = deliveryProcesses.addPackingNoteAndPackingNoteContainer(parent,
                pdPackingNoteLine.getPackingNoteLines(parent), newContainer(containerID), "SCALE");

        // The bin gets origin 7, a note number equal to minus its own ID until it is processed, a
        // link to the parent and copied lines that start at 0 delivered.
        assertEquals(List.of(7, -bin.getID(), parent, 0), List.of(bin.getOrigin(), bin.getNoteNumber(),
                bin.getParentPackingNote().getID(), bin.getAllPackingNoteLines().getFirst().getDeliveredAmount()));
        Map<String, Object> container = containerRow(containerID);
        // Packing the container moves it from stay 220 to 270 at distribution point 901 and keeps
        // at least 11 days at the previous customer.
        assertEquals(List.of(270L, 220L, 901L), List.of(container.get("STAY_ID"), container.get("PREVSTAY_ID"),
                container.get("DISTRIBUTIONPOINT_ID")));
        assertTrue((Integer) container.get("NUMBEROFDAYSATCUSTPREV") >= 11);
        assertEquals(545L, value("SELECT TRANSACTIONTYPE FROM CONTAINERSCAN WHERE CONTAINER_ID = ?", containerID));
        // Spring keeps the selected column order in each row map, so values() lines up with
        // ORIGIN, BRANDTYPE, CUSTOMER_ID.
        assertEquals(List.of(1, "SCALE", 901L), jdbc.queryForList("SELECT ORIGIN, BRANDTYPE, CUSTOMER_ID FROM"
                + " WEIGHINGTRANSACTION WHERE PACKINGNOTE_ID = ?", bin.getID()).getFirst().values().stream().toList());

        bin.getAllPackingNoteLines().getFirst().setDeliveredAmount(5);
        // With 5 delivered, processing gives the bin a positive number, copies it into the
        // container's LASTNOTENUMBER and stores status "30".
        deliveryProcesses.processPackingNoteForContainerPacking(bin);
        assertTrue(bin.getNoteNumber() > 0);
        assertEquals(bin.getNoteNumber(), containerRow(containerID).get("LASTNOTENUMBER"));
        assertEquals("30", noteRow(bin.getID()).get("CODE"));
        assertEquals(List.of(40.0, 2.5), jdbc.queryForList("SELECT GROSSWEIGHT, THEORETICALWEIGHT FROM PACKINGNOTECONTAINER"
                + " WHERE PACKINGNOTE_ID = ?", bin.getID()).getFirst().values().stream().toList());
    }

    @Test
    void modeFiveOnlyPacksAndReleasesTheNoteAndClosingSetsItsStatus() throws Exception {
        // Under the WS2 session the same processing call only sets status "25", clears
        // INPROCESSATWORKSTATION_ID and leaves the theoretical weight at 0.0.
        openSession("WS2");
        long id = note(602);
        jdbc.update("UPDATE PACKINGNOTE SET INPROCESSATWORKSTATION_ID = 902 WHERE PACKINGNOTE_ID = ?", id);
        packingNoteContainer(id, container(), 1);
        PackingNote packingNote = pdPackingNote.getPackingNoteForResource(602, true);
        deliveryProcesses.processPackingNoteForContainerPacking(packingNote);
        assertEquals("25", noteRow(id).get("CODE"));
        assertNull(noteRow(id).get("INPROCESSATWORKSTATION_ID"));
        assertEquals(0.0, value("SELECT THEORETICALWEIGHT FROM PACKINGNOTECONTAINER WHERE PACKINGNOTE_ID = ?", id));

        // closeNote with true then takes the note to status "40".
        deliveryProcesses.closeNote(id, true);
        assertEquals("40", noteRow(id).get("CODE"));
    }

    @Test
    void reopenedNoteGetsItsNewContainerAndCancellingRecordsAScan() throws Exception {
        long id = note(603);
        packingNoteContainer(id, container(), 1);
        long newContainerID = container();
        jdbc.update("UPDATE CONTAINER SET CONTAINERTYPE = 3 WHERE CONTAINER_ID = ?", newContainerID);
        // Reopening with a new container leaves that container as the note's only one.
        PackingNote reopened = deliveryProcesses.reopenPackingNote(id, newContainer(newContainerID), null);
        assertEquals(List.of(newContainerID), reopened.getAllPNContainers().stream().map(pnc -> pnc.getContainer().getID()).toList());
        // ORIGIN * 10 + CONTAINERTYPE packs both columns into one number: 23 is origin 2 with the
        // container type 3 set just above.
        assertEquals(23L, value("SELECT ORIGIN * 10 + CONTAINERTYPE FROM WEIGHINGTRANSACTION WHERE PACKINGNOTE_ID = ?", id));

        // Cancelling marks the weighing transaction CANCELLED and writes a container scan of type
        // 0.
        deliveryProcesses.cancelWeighingTransactionAndContainerScan(id, newContainerID);
        assertEquals(true, value("SELECT CANCELLED FROM WEIGHINGTRANSACTION WHERE PACKINGNOTE_ID = ?", id));
        assertEquals(0L, value("SELECT TRANSACTIONTYPE FROM CONTAINERSCAN WHERE CONTAINER_ID = ?", newContainerID));
    }

    @Test
    void parkedUnnumberedNoteIsNumberedAndParkedByItsEmployee() throws Exception {
        // A negative number marks the note as not yet numbered, as with the bin note above.
        long id = note(-604);
        jdbc.update("UPDATE PACKINGNOTE SET EMPLOYEE_ID = 901 WHERE PACKINGNOTE_ID = ?", id);
        packingNoteContainer(id, container(), 1);
        PackingNote packingNote = pdPackingNote.getPackingNoteForResource(-604, true);
        // Replaces the loaded lines with one existing line that now carries 7.
        packingNote.setAllPackingNoteLines(List.of(newLine(line(id, 901, 1), 901, 7)));

        // Parking gives the note a positive number, stores it on the row and records employee 901
        // from the note's EMPLOYEE_ID as the parking employee.
        deliveryProcesses.parkPackingNoteFromContainerPacking(packingNote);
        Map<String, Object> row = noteRow(id);
        assertEquals(List.of(packingNote.getNoteNumber(), 901L), List.of(row.get("NOTENUMBER"), row.get("PARKEDBYEMPLOYEE_ID")));
        assertTrue(packingNote.getNoteNumber() > 0);
        assertEquals(7, value("SELECT DELIVEREDAMOUNT FROM PACKINGNOTELINE WHERE PACKINGNOTE_ID = ?", id));
    }

    @Test
    void containerPackingLinesAreSplitByTheirID() throws Exception {
        long parent = note(605);
        long child = note(606);
        PackingNoteLine added = newLine(-1, 902, 3);
        // The parent gets its own copy of the new line with 0 delivered; the child's single line
        // is read back with value() and then updated.
        deliveryProcesses.createPackingNoteLinesForContainerPacking(List.of(added), parent, child);
        assertEquals(List.of(0), jdbc.queryForList("SELECT DELIVEREDAMOUNT FROM PACKINGNOTELINE WHERE PACKINGNOTE_ID = ?",
                Integer.class, parent));
        long childLine = (Long) value("SELECT PACKINGNOTELINE_ID FROM PACKINGNOTELINE WHERE PACKINGNOTE_ID = ?", child);

        PackingNoteLine created = newLine(-1, 901, 2);
        created.setPackingNote(new PackingNote(child));
        PackingNoteLine unsaved = newLine(0, 901, 8);
        unsaved.setPackingNote(new PackingNote(child));
        // The line with an existing ID is updated to 9, the one with ID -1 is created with 2, and
        // the one with ID 0 writes nothing, so the child ends with exactly two rows.
        deliveryProcesses.savePackingNoteLinesQuantitiesForContainerPacking(List.of(newLine(childLine, 902, 9), created, unsaved));
        assertEquals(List.of(9, 2), jdbc.queryForList("SELECT DELIVEREDAMOUNT FROM PACKINGNOTELINE WHERE PACKINGNOTE_ID = ?"
                + " ORDER BY PACKINGNOTELINE_ID", Integer.class, child));
    }
}
