/*
 * A stored packing note that connects a delivery to its customer side and its plant side, with its
 * status, dates, route and stop, the employees involved, a parent note and the workstation
 * processing it. It also owns its lines and its container links in two lists.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantDepartment;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class PackingNote extends PersistentObject {
    private long noteNumber;
    private Status status;
    private int origin;
    private Date deliveryDate;
    private Date productionDate;
    private Date endDateForUse;
    private Date originalDate;
    private DistributionPoint distributionPoint;
    private DeliveryPoint deliveryPoint;
    private Customer customer;
    private Department department;
    private PlantDepartment plantDepartment;
    private BusinessUnit invoiceBU;
    private BusinessUnit processBU;
    private TransportArticle transportArticle;
    /**
     * A byte holds -128 to 127, so larger sequence numbers cannot be stored here.
     */
    private byte sequenceNumber;
    /**
     * A short caps occupancy at 32,767.
     */
    private short occupancy;
    private Employee employee;
    private Employee parkedByEmployee;
    private Route route;
    private Stop stop;
    private int stopNumber;
    private RouteControl routeControl;
    private String referenceNumber;
    private PackingNote parentPackingNote;
    private Workstation inProcessAtWorkStation;
    private Timestamp inProcessStartTimestamp;
    /**
     * Starts as an empty mutable list, so addPackingNoteLine works on a new note; a setter can
     * replace it, and later adds then go into the new list.
     */
    private List<PackingNoteLine> allPackingNoteLines = new ArrayList<>();
    /**
     * Same as the line list: it starts empty and mutable for addPackingNoteContainer.
     */
    private List<PackingNoteContainer> allPNContainers = new ArrayList<>();

    public PackingNote(long ID) {
        super(ID);
    }

    public void addPackingNoteLine(PackingNoteLine packingNoteLine) {
        allPackingNoteLines.add(packingNoteLine);
    }

    public void addPackingNoteContainer(PackingNoteContainer packingNoteContainer) {
        allPNContainers.add(packingNoteContainer);
    }
}
