/*
 * Persists packing notes and the state that packing, weighing and container work puts on them.
 * Reads go through one shared SELECT that joins status, distribution point, department and
 * customer, and readWithCustomer turns each row into a note with those references attached. load
 * and the list queries then fill in lines and containers through the two child repositories.
 * create assigns note numbers before and after the base insert and then inserts new lines, while
 * remove deletes containers and lines before the note itself. Most updates stamp TIMESTAMP and
 * SYSTEMUSER_ID with now() and the current system user, and several act on a note together with
 * its child or bulk-linked notes.
 */
package obvatia.dal.delivery;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.session.AppServerCache;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.PDGeneric;
import obvatia.dtos.delivery.PackingNoteLinesProductWeightDetailsDTO;
import obvatia.rest.client.entities.ProcessPackingNoteResponse;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

import org.springframework.stereotype.Repository;

@Repository
public class PDPackingNote extends PDGeneric<PackingNote> {
    /**
     * LEFT JOINs keep notes that lack a status, distribution point, department or customer, and
     * the missing columns then read as NULL. The joined columns are aliased so they can be read by
     * name apart from the pn.* columns.
     */
    private static final String SELECT = "SELECT pn.*, s.CODE STATUS_CODE, d.DEPARTMENT_ID DEP_ID, d.NUMBER DEP_NUMBER,"
            + " c.CUSTOMER_ID CUST_ID, c.CONSIGNMENTNOTELEVEL FROM PACKINGNOTE pn"
            + " LEFT JOIN STATUS s ON s.STATUS_ID = pn.STATUS_ID"
            + " LEFT JOIN DISTRIBUTIONPOINT dp ON dp.DISTRIBUTIONPOINT_ID = pn.DISTRIBUTIONPOINT_ID"
            + " LEFT JOIN DEPARTMENT d ON d.DEPARTMENT_ID = dp.DEPARTMENT_ID"
            + " LEFT JOIN CUSTOMER c ON c.CUSTOMER_ID = d.CUSTOMER_ID";
    /**
     * Used by create, load and the list queries to insert and read lines.
     */
    private PDPackingNoteLine pdPackingNoteLine;
    private PDPackingNoteContainer pdPackingNoteContainer;
    /**
     * Resolves business unit codes for note numbering and the ID of status code 20.
     */
    private AppServerCache appServerCache;

    public PDPackingNote() {
        super("PACKINGNOTE");
    }

    /**
     * Inserts the note and the lines it holds flagged 'I'. A note numbered 0 gets the next number of
     * its process business unit; one numbered -999 the negative of its new ID: unnumbered, yet unique.
     */
    @Override
    public long create(PackingNote pn) {
        // A zero number is replaced before the insert, so the row is stored with it. The number
        // comes from the counter of the process business unit, whose code is looked up through the
        // cache.
        if (pn.getNoteNumber() == 0) {
            pn.setNoteNumber(getNoteNumber(appServerCache.getBusinessUnit(pn.getProcessBU().getID()).getCode()));
        }
        long id = super.create(pn);
        // The ID exists only after the insert, so the number is written in a second update. For
        // example, new ID 5123 gives note number -5123 on both the object and the row.
        if (pn.getNoteNumber() == -999) {
            pn.setNoteNumber(-id);
            jdbcTemplate.update("UPDATE PACKINGNOTE SET NOTENUMBER = ? WHERE PACKINGNOTE_ID = ?", -id, id);
        }
        // Only lines flagged 'I' are inserted. Each one is pointed at this note first, so the line
        // refers to the note just created.
        for (PackingNoteLine line : pn.getAllPackingNoteLines()) {
            if (line.getDbFlag() == 'I') {
                line.setPackingNote(pn);
                pdPackingNoteLine.create(line);
            }
        }
        return id;
    }

    /** Removes the note with its lines and containers. */
    @Override
    public void remove(long id) {
        // Container and line rows go first, so the note row is deleted only when rows in those two
        // tables no longer point at it.
        jdbcTemplate.update("DELETE FROM PACKINGNOTECONTAINER WHERE PACKINGNOTE_ID = ?", id);
        jdbcTemplate.update("DELETE FROM PACKINGNOTELINE WHERE PACKINGNOTE_ID = ?", id);
        super.remove(id);
    }

    /** Reads the row with its status code, and its customer and department by its distribution point. */
    private PackingNote readWithCustomer(ResultSet rs, PackingNote pn) throws SQLException {
        // read fills the PACKINGNOTE columns; the status code is added only when read produced a
        // status object.
        read(rs, pn);
        if (pn.getStatus() != null) {
            pn.getStatus().setCode(rs.getString("STATUS_CODE"));
        }
        // getLong returns 0 for NULL, so wasNull decides. When any link of the distribution point,
        // department and customer chain is missing, CUST_ID is NULL and the note gets no customer
        // or department.
        long customerID = rs.getLong("CUST_ID");
        if (!rs.wasNull()) {
            pn.setCustomer(new Customer(customerID));
            pn.getCustomer().setConsignmentNoteLevel(rs.getInt("CONSIGNMENTNOTELEVEL"));
            pn.setDepartment(new Department(rs.getLong("DEP_ID")));
            pn.getDepartment().setNumber(rs.getLong("DEP_NUMBER"));
            pn.getDepartment().setCustomer(pn.getCustomer());
            pn.getDistributionPoint().setDepartment(pn.getDepartment());
        }
        return pn;
    }

    @Override
    public void loadInfo(PackingNote pn) {
        // The mapper fills the passed note in place; an ID with no row makes queryForObject throw
        // EmptyResultDataAccessException.
        jdbcTemplate.queryForObject(SELECT + " WHERE pn.PACKINGNOTE_ID = ?", (rs, row) -> readWithCustomer(rs, pn), pn.getID());
    }

    /**
     * Full load: the row first, then lines and containers, each replacing the list the note held.
     */
    public void load(PackingNote pn) {
        loadInfo(pn);
        pn.setAllPackingNoteLines(pdPackingNoteLine.getPackingNoteLines(pn.getID()));
        pn.setAllPNContainers(pdPackingNoteContainer.loadAll(pn.getID()));
    }

    public PackingNote getPackingNoteForResource(long noteNumber, boolean withContainers) {
        // If several notes share the number, the lowest ID wins; null is returned when none has
        // it. Lines are never loaded here, and containers are loaded only on request.
        List<PackingNote> notes = jdbcTemplate.query(SELECT + " WHERE pn.NOTENUMBER = ? ORDER BY pn.PACKINGNOTE_ID",
                (rs, row) -> readWithCustomer(rs, new PackingNote()), noteNumber);
        if (notes.isEmpty()) {
            return null;
        }
        PackingNote pn = notes.getFirst();
        if (withContainers) {
            pn.setAllPNContainers(pdPackingNoteContainer.loadAll(pn.getID()));
        }
        return pn;
    }

    /** Releases the note from its workstation, parked by the session's employee. */
    public void parkPackingNote(long packingNoteID) {
        // The current session must have a system user profile with an employee, since that
        // employee's ID is stored as the one who parked the note.
        jdbcTemplate.update("UPDATE PACKINGNOTE SET PARKEDBYEMPLOYEE_ID = ?, INPROCESSATWORKSTATION_ID = NULL,"
                        + " INPROCESSSTARTTIMESTAMP = NULL, TIMESTAMP = ?, SYSTEMUSER_ID = ? WHERE PACKINGNOTE_ID = ?",
                idOf(ServerSessionMgr.getCurrentSession().getSysUserProfile().getEmployee()), now(),
                getCurrentSystemUserID(), packingNoteID);
    }

    /** The number of colli becomes the number of the note's containers. */
    public void autoAdjustNumberOfColli(long packingNoteID) {
        // The correlated subquery counts the containers within the same statement. For example, a
        // note with three container rows gets NUMBEROFCOLLI 3, and one with none gets 0.
        jdbcTemplate.update("UPDATE PACKINGNOTE SET NUMBEROFCOLLI = (SELECT COUNT(*) FROM PACKINGNOTECONTAINER c"
                + " WHERE c.PACKINGNOTE_ID = PACKINGNOTE.PACKINGNOTE_ID), TIMESTAMP = ?, SYSTEMUSER_ID = ?"
                + " WHERE PACKINGNOTE_ID = ?", now(), getCurrentSystemUserID(), packingNoteID);
    }

    public void updatePackingNoteStatus(long packingNoteID, long statusID) {
        updateColumn("PACKINGNOTE", "STATUS_ID", packingNoteID, statusID);
    }

    public POUpdateInfo updatePackingNoteStatusInProgress(long packingNoteID) {
        // Status code 20 of the PN group is resolved through the cache for the default locale. The
        // timestamp and user read afterwards let the caller refresh its copy of the note.
        updatePackingNoteStatus(packingNoteID, appServerCache.getStatusID("PN", "20", Locale.getDefault()));
        return getPOUpdateInfo(packingNoteID);
    }

    public void updateInProcessAtWorkstation(long packingNoteID, long workstationID, boolean inProcess) {
        // With inProcess false, both the workstation and the start time become NULL and
        // workstationID is not used; TIMESTAMP is stamped either way.
        jdbcTemplate.update("UPDATE PACKINGNOTE SET INPROCESSATWORKSTATION_ID = ?, INPROCESSSTARTTIMESTAMP = ?,"
                        + " TIMESTAMP = ?, SYSTEMUSER_ID = ? WHERE PACKINGNOTE_ID = ?", inProcess ? workstationID : null,
                inProcess ? now() : null, now(), getCurrentSystemUserID(), packingNoteID);
    }

    public Date getDeliveryDate(long packingNoteID) {
        return jdbcTemplate.queryForObject("SELECT DELIVERYDATE FROM PACKINGNOTE WHERE PACKINGNOTE_ID = ?", Date.class,
                packingNoteID);
    }

    /**
     * Increments first and reads afterwards, so the returned value is the new number. For example,
     * a counter of 41 becomes 42 and 42 is returned. An unknown code changes no row and makes
     * queryForObject throw EmptyResultDataAccessException.
     */
    public long getNoteNumber(String businessUnitCode) {
        jdbcTemplate.update("UPDATE BUSINESSUNIT SET LASTNOTENUMBER = LASTNOTENUMBER + 1 WHERE CODE = ?", businessUnitCode);
        return jdbcTemplate.queryForObject("SELECT LASTNOTENUMBER FROM BUSINESSUNIT WHERE CODE = ?", Long.class,
                businessUnitCode);
    }

    public POUpdateInfo getPOUpdateInfo(long packingNoteID) {
        // The timestamp and user of the row's last stamped change; an unknown ID throws
        // EmptyResultDataAccessException.
        return jdbcTemplate.queryForObject("SELECT TIMESTAMP, SYSTEMUSER_ID FROM PACKINGNOTE WHERE PACKINGNOTE_ID = ?",
                (rs, row) -> new POUpdateInfo(rs.getTimestamp(1), rs.getLong(2)), packingNoteID);
    }

    public ProcessPackingNoteResponse getPackingNoteDeliveryDetails(long packingNoteID) {
        // The LEFT JOIN lets a note without a status answer with a null status code; the response
        // ID is taken from the argument, not from the row.
        return jdbcTemplate.queryForObject("SELECT pn.NOTENUMBER, s.CODE, pn.NUMBEROFCOLLI, pn.DELIVERYDATE FROM PACKINGNOTE pn"
                + " LEFT JOIN STATUS s ON s.STATUS_ID = pn.STATUS_ID WHERE pn.PACKINGNOTE_ID = ?", (rs, row) -> {
                    ProcessPackingNoteResponse response = new ProcessPackingNoteResponse();
                    response.setId(packingNoteID);
                    response.setNoteNumber(rs.getLong(1));
                    response.setStatusCode(rs.getString(2));
                    response.setNumberOfColli(rs.getInt(3));
                    response.setDeliveryDate(rs.getDate(4));
                    return response;
                }, packingNoteID);
    }

    public List<PackingNote> getPackingNotesForContainerPacking(long noteNumber) {
        // Selects the note with this number plus every note whose parent has it, in ID order. Each
        // note then costs two more queries, one for its lines and one for its containers.
        List<PackingNote> notes = jdbcTemplate.query(SELECT + " WHERE pn.NOTENUMBER = ? OR pn.PARENTPACKINGNOTE_ID IN"
                        + " (SELECT PACKINGNOTE_ID FROM PACKINGNOTE WHERE NOTENUMBER = ?) ORDER BY pn.PACKINGNOTE_ID",
                (rs, row) -> readWithCustomer(rs, new PackingNote()), noteNumber, noteNumber);
        for (PackingNote pn : notes) {
            pn.setAllPackingNoteLines(pdPackingNoteLine.getPackingNoteLines(pn.getID()));
            pn.setAllPNContainers(pdPackingNoteContainer.loadAll(pn.getID()));
        }
        return notes;
    }

    public void lockPNsForContainerPacking(long packingNoteID) {
        // The same ID fills both placeholders, so the note and its child notes are all marked as
        // in process at the session's workstation, with the same start time.
        jdbcTemplate.update("UPDATE PACKINGNOTE SET INPROCESSATWORKSTATION_ID = ?, INPROCESSSTARTTIMESTAMP = ?, TIMESTAMP = ?,"
                        + " SYSTEMUSER_ID = ? WHERE PACKINGNOTE_ID = ? OR PARENTPACKINGNOTE_ID = ?",
                ServerSessionMgr.getCurrentSession().getWorkstation().getID(), now(), now(), getCurrentSystemUserID(),
                packingNoteID, packingNoteID);
    }

    public List<PackingNoteContainer> getAllPNContainers(long packingNoteID, boolean flag) {
        // Containers come back in sequence-number order.
        return pdPackingNoteContainer.loadAll(packingNoteID);
    }

    /** Whether the note has no lines, and whether all its products have a theoretical weight and a weighing category. */
    public PackingNoteLinesProductWeightDetailsDTO getPackingNoteLinesProductWeightDetails(long packingNoteID) {
        // One join gives three counts: all lines, lines whose product weight is above zero, and
        // lines whose product has a non-null WEIGHINGCATEGORY. For example, 4, 4 and 3 give
        // (false, true, false). A note with no lines gives 0, 0 and 0, and so (true, true, true).
        // Lines whose product row is missing drop out of the inner join.
        return jdbcTemplate.queryForObject("SELECT COUNT(*), COUNT(CASE WHEN p.THEORETICALWEIGHT > 0 THEN 1 END),"
                        + " COUNT(p.WEIGHINGCATEGORY) FROM PACKINGNOTELINE l JOIN PRODUCT p ON p.PRODUCT_ID = l.PRODUCT_ID"
                        + " WHERE l.PACKINGNOTE_ID = ?", (rs, row) -> new PackingNoteLinesProductWeightDetailsDTO(
                        rs.getInt(1) == 0, rs.getInt(2) == rs.getInt(1), rs.getInt(3) == rs.getInt(1)), packingNoteID);
    }

    /** Whether bin notes were made from the note. */
    public boolean isParentPackingNote(long packingNoteID) {
        // Counts the notes that name this one as their parent.
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM PACKINGNOTE WHERE PARENTPACKINGNOTE_ID = ?", Integer.class,
                packingNoteID) > 0;
    }

    /** Whether the parent note a bin note was made from is still there. */
    public boolean isChildPackingNote(long parentPackingNoteID) {
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM PACKINGNOTE WHERE PACKINGNOTE_ID = ?", Integer.class,
                parentPackingNoteID) > 0;
    }

    public void updatePackingNoteStatusInProgressForPackingNotesLinkedToBulk(long bulkPackingNoteID) {
        // Only notes whose BULKPACKINGNOTE_ID is the given ID change, so the bulk note itself
        // keeps its status unless it is linked to itself.
        jdbcTemplate.update("UPDATE PACKINGNOTE SET STATUS_ID = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ? WHERE BULKPACKINGNOTE_ID = ?",
                appServerCache.getStatusID("PN", "20", Locale.getDefault()), now(), getCurrentSystemUserID(), bulkPackingNoteID);
    }

    public List<PackingNote> getPackingNotesLinkedToBulk(long bulkPackingNoteID) {
        // Linked notes come with their lines but without containers.
        List<PackingNote> notes = jdbcTemplate.query(SELECT + " WHERE pn.BULKPACKINGNOTE_ID = ? ORDER BY pn.PACKINGNOTE_ID",
                (rs, row) -> readWithCustomer(rs, new PackingNote()), bulkPackingNoteID);
        notes.forEach(pn -> pn.setAllPackingNoteLines(pdPackingNoteLine.getPackingNoteLines(pn.getID())));
        return notes;
    }

    /** The first new note (status 10) of the note's distribution point for a later delivery date; null when none. */
    public PackingNote getFuturePackingNote(PackingNote pn) {
        // The s.CODE condition in the WHERE drops notes without a status despite the LEFT JOIN.
        // The delivery date must be strictly later, so notes for the same day are excluded, and
        // ties on the earliest date go to the lowest ID.
        List<PackingNote> notes = jdbcTemplate.query(SELECT + " WHERE pn.DISTRIBUTIONPOINT_ID = ? AND pn.DELIVERYDATE > ?"
                        + " AND s.CODE = '10' ORDER BY pn.DELIVERYDATE, pn.PACKINGNOTE_ID",
                (rs, row) -> readWithCustomer(rs, new PackingNote()), idOf(pn.getDistributionPoint()), pn.getDeliveryDate());
        return notes.isEmpty() ? null : notes.getFirst();
    }
}
