/*
 * Runs server-side work on packing notes: it creates manual notes with their lines, adds, changes
 * and removes containers, scans and unlinks unique bundles, and parks, packs, processes, closes
 * and reopens notes, including the child notes used in container packing. Each public method loads
 * or builds PackingNote objects and writes them through the injected pd* fields. Many methods end
 * with updatePackingNoteInProgress or getPOUpdateInfo, so the returned note carries the row's
 * current timestamp and system user ID. Statuses are looked up in appServerCache by the "PN" group
 * and a code string. The container-packing methods share two rules: a negative note number means
 * no number has been drawn yet, and a negative line ID means a line not yet stored. They also read
 * the note's first container, so that list must not be empty.
 */
package obvatia.bl.delivery;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.ContainerScanProcessing;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.ScanProcesses;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueBundle;
import obvatia.bl.scan.UniqueBundleHistory;
import obvatia.bl.session.AppServerCache;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.customer.PDDeliveryPoint;
import obvatia.dal.customer.PDDistributionPoint;
import obvatia.dal.customer.PDProductListPerCustomer;
import obvatia.dal.customer.PDProductListPerDistributionPoint;
import obvatia.dal.customer.PDTransportArticle;
import obvatia.dal.delivery.PDContainer;
import obvatia.dal.delivery.PDContainerScan;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.dal.delivery.PDPackingNoteContainer;
import obvatia.dal.delivery.PDPackingNoteLine;
import obvatia.dal.delivery.PDWeighingTransaction;
import obvatia.dal.product.PDProduct;
import obvatia.dal.scan.PDUniqueBundle;
import obvatia.dal.scan.PDUniqueBundleHistory;
import obvatia.dal.scan.PDUniqueItemRoute;
import obvatia.dto.delivery.DTOContainerWeightInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.CreateManualDeliveryNoteDTO;
import obvatia.rest.client.dtos.PackingNoteDeliveryInfoDTO;
import obvatia.rest.client.entities.ProcessPackingNoteResponse;
import obvatia.spring.IABSInjectable;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSDateUtilsJavaScript;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class DeliveryProcesses implements MethodObject, IABSInjectable {
    /**
     * None of these collaborators is assigned anywhere in this class, so they must be set on the
     * bean before any method runs. Any method that reaches an unset one fails with a
     * NullPointerException.
     */
    private PDPackingNoteLine pdPackingNoteLine;
    private PDPackingNote pdPackingNote;
    private PDPackingNoteContainer pdPackingNoteContainer;
    private PDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    private PDProductListPerCustomer pdProductListPerCustomer;
    private DeliveryService deliveryService;
    private PDCustomer pdCustomer;
    private PDTransportArticle pdTransportArticle;
    private PDDeliveryPoint pdDeliveryPoint;
    private PDUniqueItemRoute pdUniqueItemRoute;
    private PDProduct pdProduct;
    private AppServerCache appServerCache;
    private PDUniqueBundle pdUniqueBundle;
    private PDUniqueBundleHistory pdUniqueBundleHistory;
    private ContainerScanProcessing containerScanProcessing;
    private PDContainer pdContainer;
    private PDContainerScan pdContainerScan;
    private PDWeighingTransaction pdWeighingTransaction;
    private PDDistributionPoint pdDistributionPoint;

    /**
     * Delivered quantities are written before processing so that the delivery service works from
     * the stored amounts rather than only from the in-memory lines.
     */
    public PackingNote processDeliveryNote(PackingNote packingNote) throws ServerArchipelException {
        pdPackingNoteLine.updateDeliveredQuantities(packingNote.getAllPackingNoteLines());

        return deliveryService.processDeliveryNote(null, packingNote, getCurrentPlant(), false, true);
    }

    /**
     * Only the lines passed in get their delivered quantities written, so callers choose which
     * rows change. The note itself is parked first, by ID.
     */
    public void parkPackingNote(long packingNoteID, List<PackingNoteLine> packingNoteLines) throws ServerArchipelException {
        pdPackingNote.parkPackingNote(packingNoteID);
        pdPackingNoteLine.updateDeliveredQuantities(packingNoteLines);
    }

    /**
     * Builds the note header from the DTO and stores it, then adds one line per product-list entry
     * under the ID that create returns. The lines need that ID, so the header must exist before
     * them.
     */
    public PackingNote createManualDeliveryNote(CreateManualDeliveryNoteDTO manualDeliveryNoteDTO) throws ServerArchipelException {
        PackingNote manualPackingNote = buildManualDeliveryNote(manualDeliveryNoteDTO);
        long packingNoteID = pdPackingNote.create(manualPackingNote);

        createZeroAmountPackingNoteLines(manualDeliveryNoteDTO, packingNoteID);

        return manualPackingNote;
    }

    /**
     * Takes the product list for this new note and customer, and writes one line per entry with
     * the product, size definition and finishing method copied from it. No delivered amount is set
     * here. An empty list leaves the note with no lines.
     */
    private void createZeroAmountPackingNoteLines(CreateManualDeliveryNoteDTO manualDeliveryNoteDTO, long packingNoteID) throws ServerArchipelException {
        List<ProductListPerDistributionPoint> productListPerDistributionPointList = pdProductListPerDistributionPoint.getPLPDListForManualDeliveryNote(packingNoteID, manualDeliveryNoteDTO.getCustomerID());
        for (ProductListPerDistributionPoint plpdp : productListPerDistributionPointList) {
            PackingNoteLine pnl = new PackingNoteLine();
            // Each line gets its own stub note that carries only the ID and the DTO's distribution
            // point, which is all the line row needs.
            pnl.setPackingNote(new PackingNote(packingNoteID));
            pnl.getPackingNote().setDistributionPoint(new DistributionPoint(manualDeliveryNoteDTO.getDistributionPointID()));
            pnl.setProduct(plpdp.getProduct());
            pnl.setSizeDefinition(plpdp.getSizeDefinition());
            pnl.setFinishingMethod(plpdp.getFinishingMethod());
            // Origin 1 matches the origin that buildManualDeliveryNote puts on the note header.
            pnl.setOrigin(1);
            // The put-up type depends on the DTO's delivery date, the customer and the product,
            // size and finishing IDs. So the same product can get a different put-up type on a
            // different date.
            pnl.setPutUpType(pdProductListPerCustomer.getSpecificPutUpTypeByPLPC(ABSDateUtilsJavaScript.fromLongToDate(manualDeliveryNoteDTO.getDeliveryDate()), manualDeliveryNoteDTO.getCustomerID(), plpdp.getProduct().getID(), plpdp.getSizeDefinition().getID(), plpdp.getFinishingMethod().getID()));

            pdPackingNoteLine.create(pnl);
        }
    }

    /**
     * The order matters here. The note is loaded first, then the container is stored, and only
     * then is the colli count adjusted, so the new container is part of that count. The
     * in-progress update then stamps the returned note with the fresh timestamp and user.
     */
    public PackingNote createPackingNoteContainer(PackingNoteContainer packingNoteContainer, long packingNoteID) throws ServerArchipelException {
        packingNoteContainer.setPackingNoteID(packingNoteID);
        PackingNote packingNote = new PackingNote(packingNoteID);
        pdPackingNote.loadInfo(packingNote);

        pdPackingNoteContainer.create(packingNoteContainer);
        pdPackingNote.autoAdjustNumberOfColli(packingNote.getID());
        updatePackingNoteInProgress(packingNote);
        packingNote.addPackingNoteContainer(packingNoteContainer);

        return packingNote;
    }

    /**
     * The owning note is found from the container ID. Its ID is put on the container before store,
     * so the stored row stays linked to that same note.
     */
    public PackingNote updatePackingNoteContainer(PackingNoteContainer packingNoteContainer) throws ServerArchipelException {
        PackingNote packingNote = pdPackingNoteContainer.getPackingNoteForContainer(packingNoteContainer.getID());
        packingNoteContainer.setPackingNoteID(packingNote.getID());
        pdPackingNoteContainer.store(packingNoteContainer);
        updatePackingNoteInProgress(packingNote);

        return packingNote;
    }

    /**
     * The minimal info is read before removal because the sequence number and note ID are needed
     * once the row is gone.
     */
    public PackingNote removePackingNoteContainer(long packingNoteContainerID) throws ServerArchipelException {
        PackingNoteContainer packingNoteContainer = pdPackingNoteContainer.getPackingNoteContainerMinimalInfo(packingNoteContainerID);

        long packingNoteContainerSequence = packingNoteContainer.getSequenceNumber();
        pdPackingNoteContainer.remove(packingNoteContainerID);
        // Passes the removed container's sequence number so that the remaining containers of the
        // same note can be renumbered around it.
        pdPackingNoteContainer.updatePackingNoteContainersSequences(packingNoteContainer.getPackingNoteID(), packingNoteContainerSequence);

        PackingNote packingNote = new PackingNote(packingNoteContainer.getPackingNoteID());
        pdPackingNote.autoAdjustNumberOfColli(packingNote.getID());
        updatePackingNoteInProgress(packingNote);

        // The container list is reloaded from storage, so the returned note shows the renumbered
        // containers and not the removed one.
        packingNote.setAllPNContainers(pdPackingNoteContainer.loadAll(packingNote.getID()));

        return packingNote;
    }

    /**
     * Returns the first generated consignment note number. It returns -1 in three cases: the
     * service reports nothing to print for this note, generation yields an empty list, or a
     * ServerArchipelException inside the try is handled. An error from the print check itself is
     * not caught and reaches the caller.
     */
    public long generateConsignmentForPackingNote(PackingNote packingNote) throws ServerArchipelException {
        if (deliveryService.checkConsignmentNotesForPrinting(Collections.singletonList(packingNote)).isEmpty()) {
            return -1;
        }

        try {
            Customer customer = new Customer(packingNote.getCustomer().getID());
            pdCustomer.loadInfo(customer);

            // At consignment-note level 2 the note's department number is passed as both bounds,
            // for example 12 and 12. At every other level both bounds are -1.
            long depNumber = customer.getConsignmentNoteLevel() == 2 ? packingNote.getDepartment().getNumber() : -1;
            List<ConsignmentNote> consNotes = deliveryService
                    .generateConsignmentNoteForCustomer(null, packingNote.getDeliveryDate(), customer, null, null, depNumber, depNumber, null, null, null, true, packingNote.getReferenceNumber(), null);

            return consNotes.isEmpty() ? -1 : consNotes.get(0).getNoteNumber();
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handle(e, "", "", false, true);
        }

        return -1;
    }

    /**
     * Fills in the fixed defaults for a manual note on top of the DTO data. These are the default
     * transport article, sequence 1, occupancy 100, today as production date, the session's plant
     * department, origin 1 and the status with code "10".
     */
    private PackingNote buildManualDeliveryNote(CreateManualDeliveryNoteDTO manualDeliveryNoteDTO) throws ServerArchipelException {
        PackingNote packingNote = fillManualDeliveryNoteDetailsBasedOnDTO(manualDeliveryNoteDTO);
        TransportArticle defaultTransportArticle = pdTransportArticle.getDefaultTransportArticle();

        packingNote.setTransportArticle(defaultTransportArticle);
        packingNote.setSequenceNumber((byte) 1);
        packingNote.setOccupancy((short) 100);
        packingNote.setProductionDate(Date.valueOf(LocalDate.now()));
        PlantDepartment plantDepartment = new PlantDepartment(ServerSessionMgr.getCurrentSession().getCurrentPlantDepartmentID());
        packingNote.setPlantDepartment(plantDepartment);
        packingNote.setOrigin(1);
        packingNote.setStatus(new Status(appServerCache.getStatusID("PN", "10", Locale.getDefault())));
        Employee employee = getCurrentSystemUser().getEmployee();
        // The employee is set only when the current user has one with a positive ID. Otherwise the
        // note keeps whatever employee its constructor gives it.
        if (employee != null && employee.getID() > 0) {
            packingNote.setEmployee(employee);
        }

        return packingNote;
    }

    /**
     * The DTO's millisecond delivery date is converted once and used for three fields: delivery
     * date, end date for use and original date.
     */
    private PackingNote fillManualDeliveryNoteDetailsBasedOnDTO(CreateManualDeliveryNoteDTO manualDeliveryNoteDTO) throws ServerArchipelException {
        PackingNote packingNote = new PackingNote();
        Date deliveryDate = ABSDateUtilsJavaScript.fromLongToDate(manualDeliveryNoteDTO.getDeliveryDate());
        packingNote.setDeliveryDate(deliveryDate);
        packingNote.setDistributionPoint(new DistributionPoint(manualDeliveryNoteDTO.getDistributionPointID()));
        DeliveryPoint deliveryPoint = pdDeliveryPoint.getDeliveryPointForDistribPoint(manualDeliveryNoteDTO.getDistributionPointID());
        // Replaces the customer on the delivery point it found with a stub for the DTO's customer
        // ID.
        deliveryPoint.setCustomer(new Customer(manualDeliveryNoteDTO.getCustomerID()));
        packingNote.setDeliveryPoint(deliveryPoint);
        BusinessUnit invoiceBU = pdCustomer.getCustomerDefaultBU(manualDeliveryNoteDTO.getCustomerID());
        packingNote.setInvoiceBU(invoiceBU);
        packingNote.setProcessBU(getCurrentBusinessUnit());
        packingNote.setEndDateForUse(deliveryDate);
        packingNote.setOriginalDate(deliveryDate);

        Optional<PackingNoteDeliveryInfoDTO> deliveryInfoOptional = determineDeliveryInfo(manualDeliveryNoteDTO);
        deliveryInfoOptional.ifPresent(deliveryInfo -> {
            // Route details are applied only when the info's planned out date equals the DTO's
            // delivery date value. Info for any other day leaves route, stop number, stop and
            // route control unset.
            if (deliveryInfo.getPlannedOutDate() == manualDeliveryNoteDTO.getDeliveryDate()) {
                fillDeliveryInfoOnPackingNote(deliveryInfo, packingNote);
            }
        });

        return packingNote;
    }

    /**
     * There are three outcomes. With no info, or a day that is not a regular delivery day, the
     * result is empty. On a regular day, info that already has a planned route ID above 0 is
     * returned as given. Otherwise it is looked up by customer, distribution point, department, 1,
     * delivery date and delivery point.
     */
    private Optional<PackingNoteDeliveryInfoDTO> determineDeliveryInfo(CreateManualDeliveryNoteDTO manualDeliveryNoteDTO) throws ServerArchipelException {
        PackingNoteDeliveryInfoDTO noteDeliveryInfo = manualDeliveryNoteDTO.getNoteDeliveryInfo();

        boolean isDeliveryDay = noteDeliveryInfo != null && noteDeliveryInfo.isRegularDeliveryDay();
        if (isDeliveryDay && (noteDeliveryInfo.getPlannedOutRouteID() > 0)) {
            return Optional.of(noteDeliveryInfo);
        }

        if (isDeliveryDay) {
            // Optional.of rejects null, so the lookup must return an object whenever it is
            // reached.
            return Optional.of(pdUniqueItemRoute.getPackingNoteDeliveryInfo(manualDeliveryNoteDTO.getCustomerID(), manualDeliveryNoteDTO.getDistributionPointID(), manualDeliveryNoteDTO.getDepartmentID(), 1, ABSDateUtilsJavaScript.fromLongToDate(manualDeliveryNoteDTO.getDeliveryDate()), manualDeliveryNoteDTO.getDeliveryPointID()));
        }

        return Optional.empty();
    }

    /**
     * Copies each planned value only when it is set. IDs must be above 0, while the stop number
     * only needs to be above -1, so stop number 0 is copied and -1 is not.
     */
    private static void fillDeliveryInfoOnPackingNote(PackingNoteDeliveryInfoDTO deliveryInfoDTO, PackingNote packingNote) {
        if (deliveryInfoDTO.getPlannedOutRouteID() > 0) {
            packingNote.setRoute(new Route(deliveryInfoDTO.getPlannedOutRouteID()));
        }
        if (deliveryInfoDTO.getPlannedOutRouteStopNumber() > -1) {
            packingNote.setStopNumber(deliveryInfoDTO.getPlannedOutRouteStopNumber());
        }
        if (deliveryInfoDTO.getPlannedOutStopID() > 0) {
            packingNote.setStop(new Stop(deliveryInfoDTO.getPlannedOutStopID()));
        }
        if (deliveryInfoDTO.getPlannedOutRouteControlID() > 0) {
            packingNote.setRouteControl(new RouteControl(deliveryInfoDTO.getPlannedOutRouteControlID()));
        }
    }

    /**
     * Marks the stored note as in progress and copies the returned timestamp and system user onto
     * the object. Later saves and the clients that get this note back then hold the row's current
     * values.
     */
    public void updatePackingNoteInProgress(PackingNote packingNote) throws ServerArchipelException {
        POUpdateInfo info = pdPackingNote.updatePackingNoteStatusInProgress(packingNote.getID());

        packingNote.setTimestamp(info.getTimestamp());
        packingNote.setSystemUserID(info.getSystemUserID());
    }

    /**
     * Packing sequences for all lines come from a single lookup keyed by product ID. The loop then
     * gives each line that sequence, links it to a stub note carrying the stored delivery date,
     * and keeps the ID returned by create.
     */
    public PackingNote createPackingNoteLines(List<PackingNoteLine> packingNoteLines, long packingNoteID) throws ServerArchipelException {
        Map<Long, Integer> productPackingSequences = pdProduct.getPackingSequencesFromPNLs(packingNoteLines);
        PackingNote packingNote = new PackingNote(packingNoteID);
        packingNote.setDeliveryDate(pdPackingNote.getDeliveryDate(packingNoteID));

        for (PackingNoteLine pnl : packingNoteLines) {
            // The map must hold every line's product ID. A missing key yields null, and unboxing
            // it to int throws a NullPointerException.
            int packingSequences = productPackingSequences.get(pnl.getProduct().getID());
            pnl.getProduct().setPackingSequence(packingSequences);
            pnl.setPackingSequence(packingSequences);
            pnl.setPackingNote(packingNote);
            pnl.setID(pdPackingNoteLine.create(pnl));
        }

        // The note is marked in progress only when at least one line has a delivered amount above
        // 0. If every amount is 0, or the list is empty, the status is left unchanged.
        if (packingNoteLines.stream().anyMatch(packingNoteLine -> packingNoteLine.getDeliveredAmount() > 0)) {
            updatePackingNoteInProgress(packingNote);
        }

        packingNote.setAllPackingNoteLines(packingNoteLines);

        return packingNote;
    }

    /**
     * Loads the note and the bundle, then passes both to a ScanProcesses bean taken from Main. The
     * bean is initialised with null before use. The line it returns replaces the one passed in.
     */
    public PackingNote scanUniqueBundleOnPackingNote(long uniqueBundleID, long packingNoteID, PackingNoteLine packingNoteLine) throws ServerArchipelException, ScanException {
        PackingNote packingNote = new PackingNote(packingNoteID);
        pdPackingNote.load(packingNote);
        packingNoteLine.setPackingNote(packingNote);
        UniqueBundle uniqueBundle = new UniqueBundle(uniqueBundleID);
        pdUniqueBundle.loadInfo(uniqueBundle);

        ScanProcesses scanProcesses = Main.getBean(ScanProcesses.class);
        scanProcesses.initialize(null);
        packingNoteLine = scanProcesses.processScanUniqueBundleOnDeliveryNote(uniqueBundle, packingNoteLine, packingNote);

        // The in-progress update and the response both use the note attached to the processed
        // line, not the local packingNote, so any note set on the line during processing is the
        // one updated.
        updatePackingNoteInProgress(packingNoteLine.getPackingNote());
        createUniqueBundleHistory(uniqueBundle, 115L);

        return buildPackingNoteResponseForProcessScan(packingNoteLine);
    }

    /**
     * Writes one history row from the bundle's loaded state. Status and stay are recorded as both
     * the current and the previous value, so the row shows no change for them. The bundle must
     * have a status and a stay, or these calls throw.
     */
    private void createUniqueBundleHistory(UniqueBundle uniqueBundle, long transactionType) throws ServerArchipelException {
        UniqueBundleHistory ubHistory = new UniqueBundleHistory();
        ubHistory.setBusinessUnit(uniqueBundle.getBusinessUnit());
        ubHistory.setUniqueBundle(new UniqueBundle(uniqueBundle.getID()));
        ubHistory.setScanTimestamp(Timestamp.valueOf(LocalDateTime.now()));
        ubHistory.setTransactionType(new TransactionType(transactionType));
        // Copies the distribution point as a new ID-only stub, or null when the bundle has none.
        ubHistory.setDistributionPoint(uniqueBundle.getDistributionPoint() != null ? new DistributionPoint(uniqueBundle.getDistributionPoint().getID()) : null);
        ubHistory.setDeliveryNoteNumber(uniqueBundle.getDeliveryNoteNumber());
        // Transaction type 0, as used when unlinking, blanks the distribution point and sets the
        // delivery note number to 0. Any other type keeps the bundle's values.
        if (transactionType == 0) {
            ubHistory.setDistributionPoint(null);
            ubHistory.setDeliveryNoteNumber(0);
        }
        ubHistory.setStatusId(uniqueBundle.getStatus().getID());
        ubHistory.setStayId(uniqueBundle.getStay().getID());
        ubHistory.setPrevStatusId(uniqueBundle.getStatus().getID());
        ubHistory.setPrevStayId(uniqueBundle.getStay().getID());
        ubHistory.setScanStation(ServerSessionMgr.getCurrentSession().getWorkstationCode());
        ubHistory.setTimestamp(Timestamp.valueOf(LocalDateTime.now()));
        ubHistory.setSystemUserID(uniqueBundle.getSystemUserID());
        pdUniqueBundleHistory.create(ubHistory);
    }

    /**
     * Sends back a trimmed note that holds only the ID, timestamp, system user, status and the
     * single processed line, instead of the fully loaded note.
     */
    private static PackingNote buildPackingNoteResponseForProcessScan(PackingNoteLine packingNoteLine) {
        PackingNote packingNoteResponse = new PackingNote(packingNoteLine.getPackingNote().getID());
        packingNoteResponse.setTimestamp(packingNoteLine.getPackingNote().getTimestamp());
        packingNoteResponse.setSystemUserID(packingNoteLine.getPackingNote().getSystemUserID());
        packingNoteResponse.setStatus(packingNoteLine.getPackingNote().getStatus());
        packingNoteResponse.addPackingNoteLine(packingNoteLine);

        return packingNoteResponse;
    }

    /**
     * History is written from the bundle's state before it is unlinked. The owning note ID is also
     * read from the line before its link is removed and before zero-amount manual lines are
     * deleted, since that deletion may remove the very line being queried.
     */
    public PackingNote unlinkUniqueBundleFromPackingNoteLine(long uniqueBundleID, long packingNoteLineID) throws ServerArchipelException {
        UniqueBundle ub = new UniqueBundle(uniqueBundleID);
        pdUniqueBundle.loadInfo(ub);
        createUniqueBundleHistory(ub, 0);
        pdUniqueBundle.unlinkUniqueBundleFromPackingNote(uniqueBundleID);
        PackingNote packingNote = new PackingNote(HelperService.getIDByCode("PACKINGNOTELINE", "PACKINGNOTELINE_ID", "PACKINGNOTE_ID",
                                                              packingNoteLineID));
        pdPackingNoteLine.unlinkUniqueBundleFromPackingNoteLine(packingNoteLineID, uniqueBundleID);
        pdPackingNoteLine.deleteManuallyAddedPackingNoteLinesWithZeroAmount(packingNoteLineID);

        updatePackingNoteInProgress(packingNote);

        return packingNote;
    }

    /**
     * The note passed in supplies only the lines whose delivered quantities are written. Status
     * code "25" and the workstation release both use packingNoteID.
     */
    public ProcessPackingNoteResponse packPackingNote(long packingNoteID, PackingNote packingNote) throws ServerArchipelException {
        pdPackingNoteLine.updateDeliveredQuantities(packingNote.getAllPackingNoteLines());
        long statusID = appServerCache.getStatusID("PN", "25", Locale.getDefault());
        pdPackingNote.updatePackingNoteStatus(packingNoteID, statusID);
        // Passing false clears the in-process mark for the current workstation, so the note is no
        // longer held at this station.
        pdPackingNote.updateInProcessAtWorkstation(packingNoteID, getCurrentWorkstation().getID(), false);

        return pdPackingNote.getPackingNoteDeliveryDetails(packingNoteID);
    }

    /**
     * Works on the note's first container only. The list must not be empty, because getFirst
     * throws on an empty list.
     */
    public void processPackingNoteForContainerPacking(PackingNote packingNote) throws ServerArchipelException {
        PackingNoteContainer pnc = packingNote.getAllPNContainers().getFirst();
        // A negative note number, such as the -999 that createBinNote sets, means no number has
        // been drawn yet. A new one is drawn for the process business unit's code, written to the
        // row and to the object, and recorded as the container's last note number.
        if (packingNote.getNoteNumber() < 0) {
            String businessUnitCode = appServerCache.getBusinessUnit(packingNote.getProcessBU().getID()).getCode();
            long noteNumber = pdPackingNote.getNoteNumber(businessUnitCode);

            pdPackingNote.updateColumn("PACKINGNOTE", "noteNumber", packingNote.getID(), noteNumber);
            packingNote.setNoteNumber(noteNumber);
            updateContainerLastNoteNumber(pnc.getContainer().getID(), noteNumber);
        }

        if (packingNote.getEmployee() != null) {
            pdPackingNote.updateColumn("PACKINGNOTE", "EMPLOYEE_ID", packingNote.getID(), packingNote.getEmployee().getID());
        }
        pdPackingNoteLine.updateDeliveredQuantities(packingNote.getAllPackingNoteLines());

        // This workstation setting picks the path. Values 1, 2, 5 and 6 rebuild the container
        // record with weights. 1 and 2 then process the note, 5 and 6 set status "25", and any
        // other value stops after numbering, employee and quantities.
        int delNotePrintAndProcess = getCurrentWorkstation().getDelNotePrintAndProcessing();
        if (delNotePrintAndProcess == 1 || delNotePrintAndProcess == 2 || delNotePrintAndProcess == 6 || delNotePrintAndProcess == 5) {
            pdPackingNoteContainer.remove(pnc.getID(), false, false);

            DTOContainerWeightInfo containerWeightInfo = new DTOContainerWeightInfo();
            containerWeightInfo.setCalculatedWeight(getTheoreticalWeightFromPNLs(packingNote.getAllPackingNoteLines()));
            // The real weight is net of tare. For example, gross 52.5 and tare 12.5 give 40.0,
            // which is compared with the theoretical weight of the delivered lines.
            containerWeightInfo.setRealWeight(pnc.getGrossWeight() - pnc.getTareWeight());
            containerWeightInfo.setCheckProductAndProductSizeWeights(true);
            containerWeightInfo.setWeightOverrideSystemUserID(getCurrentSystemUser().getID());
            containerWeightInfo.setWeightDecimals(pnc.getWeightDecimals());
            containerScanProcessing.createOrStorePackingNoteContainersForAllPNs(List.of(packingNote), pnc.getContainer(), containerWeightInfo);
        }

        // Reloaded after the writes above so that the note handed to processDeliveryNote, or back
        // to the caller, holds the row's latest timestamp and user.
        POUpdateInfo pnUpdateInfo = pdPackingNote.getPOUpdateInfo(packingNote.getID());
        packingNote.setSystemUserID(pnUpdateInfo.getSystemUserID());
        packingNote.setTimestamp(pnUpdateInfo.getTimestamp());

        if (delNotePrintAndProcess == 1 || delNotePrintAndProcess == 2) {
            deliveryService.processDeliveryNote(null, packingNote, getCurrentPlant(), false, true);
            // Only the in-memory status is set to code "30" here. This method writes no status to
            // the note row on this path.
            long statusID = appServerCache.getStatusID("PN", "30", Locale.getDefault());
            Status status = new Status(statusID);
            status.setCode("30");
            packingNote.setStatus(status);
        } else if (delNotePrintAndProcess == 6 || delNotePrintAndProcess == 5) {
            long statusID = appServerCache.getStatusID("PN", "25", Locale.getDefault());
            pdPackingNote.updatePackingNoteStatus(packingNote.getID(), statusID);
            // Marks status "25" and releases the workstation, the same two writes that
            // packPackingNote makes.
            pdPackingNote.updateInProcessAtWorkstation(packingNote.getID(), getCurrentWorkstation().getID(), false);
            Status status = new Status(statusID);
            status.setCode("25");
            packingNote.setStatus(status);
        }
    }

    /**
     * Sums product theoretical weight times delivered amount. For example, lines of 0.5 × 10 and
     * 1.2 × 5 give 11.0. An empty list gives 0.0.
     */
    private static double getTheoreticalWeightFromPNLs(List<PackingNoteLine> allPackingNoteLines) {
        return allPackingNoteLines.stream().mapToDouble(line -> line.getProduct().getTheoreticalWeight() * line.getDeliveredAmount()).sum();
    }

    public void closeNote(long packingNoteID, boolean cancel) throws ServerArchipelException {
        // Cancelling sets status code "40" and closing sets "30", the same code the processing
        // path gives a processed note.
        long statusID = appServerCache.getStatusID("PN", cancel ? "40" : "30", Locale.getDefault());
        pdPackingNote.updatePackingNoteStatus(packingNoteID, statusID);
    }

    /**
     * Stores the note's first container, moves the physical container to this note and the current
     * business unit, and writes a container scan with type 545. A weighing transaction is added
     * only when the workstation records weights.
     */
    public void createPackingNoteContainer(PackingNote packingNote, String weighingScaleBrandType) throws ServerArchipelException {
        PackingNoteContainer packingNoteContainer = packingNote.getAllPNContainers().getFirst();
        packingNoteContainer.setPackingNoteID(packingNote.getID());
        pdPackingNoteContainer.createInfo(packingNoteContainer);
        Container currentContainer = packingNoteContainer.getContainer();

        updateContainer(packingNote, currentContainer);
        ContainerScan scan = currentContainer.makeScan(ServerSessionMgr.getCurrentSession().toUserSession(), 545L);
        pdContainerScan.create(scan);

        if (getCurrentWorkstation().isDelNoteRecordWeight()) {
            // The distribution point's related info is loaded first because
            // createWeighingTransaction reads its department and that department's customer.
            pdDistributionPoint.loadRelatedInfo(packingNote.getDistributionPoint());
            createWeighingTransaction(currentContainer, packingNote, weighingScaleBrandType);
        }
    }

    /**
     * Loads the container, then shifts its current business unit, distribution point and stay into
     * the "last" and "previous" fields before setting the new values. It stores the result once at
     * the end.
     */
    private void updateContainer(PackingNote packingNote, Container currentContainer) throws ServerArchipelException {
        pdContainer.loadInfo(currentContainer);
        Timestamp currentDate = Timestamp.valueOf(LocalDateTime.now());
        Stay expeditionZoneStay = new Stay(appServerCache.getStayID(2, 70, getCurrentLocale())); //expedition zone

        currentContainer.setLastBusinessUnit(currentContainer.getBusinessUnit());
        currentContainer.setBusinessUnit(getCurrentBusinessUnit());
        // The last distribution point is recorded only when the container had one. Otherwise the
        // earlier value is kept.
        if (currentContainer.getDistributionPoint() != null) {
            currentContainer.setLastDistributionPoint(new DistributionPointLink(currentContainer.getDistributionPoint().getID()));
        }
        currentContainer.setPrevStay(currentContainer.getStay());
        currentContainer.setStay(expeditionZoneStay);
        //AutoCalculation of days at Cust during the last cycle
        if (currentContainer.getPrevStay() != null &&
            currentContainer.getPrevStay().getID() == appServerCache.getStayID(2, 20, getCurrentLocale()) &&
            currentContainer.getLastOutScanDate() != null) {
            // Runs only when the stay the container had on load matches stay (2, 20) and a last
            // out-scan date exists. In that case it adds to the running day count whatever
            // getDaysBetween gives for today and that date.
            currentContainer.setNumberOfDaysAtCustPrev(currentContainer.getNumberOfDaysAtCustPrev() +
                                                       ABSDateUtils.getDaysBetween(new Date(currentDate.getTime()), new Date(currentContainer.getLastOutScanDate()
                                                                                                                                             .getTime())));
        }
        currentContainer.setDistributionPoint(packingNote.getDistributionPoint());
        pdContainer.storeInfo(currentContainer);
    }

    /**
     * Builds a weighing transaction from the note's first container, with gross, tare, decimals,
     * category and sequence number. Customer and department are taken through the note's
     * distribution point, so that point's related info must already be loaded, as both callers in
     * this class do.
     */
    public void createWeighingTransaction(Container currentContainer, PackingNote packingNote, String weighingScaleBrandType) throws ServerArchipelException {
        WeighingTransaction weighingTransaction = new WeighingTransaction();
        weighingTransaction.setWeighingDate(Date.valueOf(LocalDate.now()));
        weighingTransaction.setBusinessUnit(getCurrentBusinessUnit());
        weighingTransaction.setContainer(currentContainer);
        weighingTransaction.setContainerType(currentContainer.getContainerType());
        weighingTransaction.setCustomer(packingNote.getDistributionPoint().getDepartment().getCustomer());
        weighingTransaction.setDepartment(packingNote.getDistributionPoint().getDepartment());
        weighingTransaction.setDistributionPoint(packingNote.getDistributionPoint());
        PackingNoteContainer packingNoteContainer = packingNote.getAllPNContainers().getFirst();
        weighingTransaction.setWeighingCategory(packingNoteContainer.getWeighingCategory());
        weighingTransaction.setGrossWeight(packingNoteContainer.getGrossWeight());
        weighingTransaction.setTareWeight(packingNoteContainer.getTareWeight());
        weighingTransaction.setWeightDecimals(packingNoteContainer.getWeightDecimals());
        weighingTransaction.setWeighingSequenceNr(packingNoteContainer.getWeighingSequencenr());
        weighingTransaction.setEmployee(null);
        weighingTransaction.setWeighingTransactionType(5);
        // Origin is 2 when no scale brand type is given and 1 when one is.
        weighingTransaction.setOrigin(weighingScaleBrandType == null ? 2 : 1);
        weighingTransaction.setCreationWorkstation(getCurrentWorkstation().getCode());
        weighingTransaction.setBrandType(weighingScaleBrandType);
        weighingTransaction.setLastInDate(null);
        weighingTransaction.setLastInRoute(null);
        weighingTransaction.setDeliveryDate(packingNote.getDeliveryDate());

        Timestamp timestamp = Timestamp.valueOf(LocalDateTime.now());
        weighingTransaction.setCreationTimestamp(timestamp);
        weighingTransaction.setCreationUser(getCurrentSystemUser());
        weighingTransaction.setTransferStatus(0);
        weighingTransaction.setExchangeCartUndeliverable(WeighingTransaction.ExchangeCartUndeliverable.DELIVERABLE_OR_NOT_APPLICABLE);
        weighingTransaction.setPackingNoteID(packingNote.getID());
        pdWeighingTransaction.create(weighingTransaction);
    }

    /**
     * Cancels the weighing transaction for this note and container, then loads the container and
     * writes a scan with type 0 from its current state.
     */
    public void cancelWeighingTransactionAndContainerScan(long packingNoteID, long containerID) throws ServerArchipelException {
        pdWeighingTransaction.cancelWeighingTransactionForPNAndContainer(packingNoteID, containerID);

        Container container = new Container(containerID);
        pdContainer.loadInfo(container);
        ContainerScan scan = container.makeScan(ServerSessionMgr.getCurrentSession().toUserSession(), 0);
        pdContainerScan.create(scan);
    }

    /**
     * Copies the parent note's loaded header into a new object, then clears its identity with ID
     * -1 and note number -999. A real number can then be drawn later where a negative number is
     * checked. Origin 7 and status code "20" are set, along with this workstation as the one
     * working on it.
     */
    public PackingNote createBinNote(long parentPackingNoteID, List<PackingNoteLine> parentPackingNoteLines) throws ServerArchipelException {
        PackingNote packingNoteToBeCreated = new PackingNote(parentPackingNoteID);
        pdPackingNote.loadInfo(packingNoteToBeCreated);
        packingNoteToBeCreated.setAllPackingNoteLines(parentPackingNoteLines);
        packingNoteToBeCreated.setID(-1);
        packingNoteToBeCreated.setNoteNumber(-999);
        packingNoteToBeCreated.setParentPackingNote(new PackingNote(parentPackingNoteID));
        packingNoteToBeCreated.setOrigin(7);

        packingNoteToBeCreated.setStatus(new Status(appServerCache.getStatusID("PN", "20", Locale.getDefault())));
        // The caller's line objects are changed in place. After this they belong to the new note,
        // with ID -1, delivered amount 0 and database flag 'I', so the caller's list no longer
        // describes the parent's lines.
        packingNoteToBeCreated.getAllPackingNoteLines()
                              .forEach(item -> {
                                  item.setID(-1);
                                  item.setDeliveredAmount(0);
                                  item.setPackingNote(packingNoteToBeCreated);
                                  item.setDbFlag('I');
                              });

        packingNoteToBeCreated.setInProcessAtWorkStation(ServerSessionMgr.getCurrentSession().getWorkstation());
        packingNoteToBeCreated.setInProcessStartTimestamp(Timestamp.valueOf(LocalDateTime.now()));

        pdPackingNote.create(packingNoteToBeCreated);
        return packingNoteToBeCreated;
    }

    /**
     * The parent is marked in progress first. Then the child note is created, given exactly this
     * one container and set up through createPackingNoteContainer. Finally the note and its lines
     * are read back by note number, so the caller gets stored state rather than the objects built
     * here.
     */
    public PackingNote addPackingNoteAndPackingNoteContainer(long parentPackingNoteID,
                                                             List<PackingNoteLine> parentPackingNoteLines,
                                                             PackingNoteContainer packingNoteContainer,
                                                             String weighingScaleBrandType) throws ServerArchipelException {
        pdPackingNote.updatePackingNoteStatusInProgress(parentPackingNoteID);
        PackingNote binNote = createBinNote(parentPackingNoteID, parentPackingNoteLines);
        binNote.setAllPNContainers(List.of(packingNoteContainer));
        createPackingNoteContainer(binNote, weighingScaleBrandType);

        PackingNote packingNote = pdPackingNote.getPackingNoteForResource(binNote.getNoteNumber(), true);//fetch the newly added packing note and its containers
        packingNote.setAllPackingNoteLines(pdPackingNoteLine.getPackingNoteLines(packingNote.getID()));

        return packingNote;
    }

    /**
     * Loads the note, attaches the given container and marks the note in progress. It then deletes
     * all stored containers of the note and cancels the weighing transaction for that container
     * before creating the container record again. Finally it rereads the note by number so the
     * result shows the new rows.
     */
    public PackingNote reopenPackingNote(long packingNoteID, PackingNoteContainer packingNoteContainer, String weighingScaleBrandType) throws ServerArchipelException {
        PackingNote packingNote = new PackingNote(packingNoteID);
        pdPackingNote.loadInfo(packingNote);
        packingNote.setAllPNContainers(List.of(packingNoteContainer));
        updatePackingNoteInProgress(packingNote);

        pdPackingNoteContainer.deletePackingNoteContainers(packingNote.getID());
        pdWeighingTransaction.cancelWeighingTransactionForPNAndContainer(packingNote.getID(), packingNote.getAllPNContainers().getFirst().getContainer().getID());
        createNewPackingNoteContainerWhenReopenPN(packingNote, weighingScaleBrandType);

        packingNote = pdPackingNote.getPackingNoteForResource(packingNote.getNoteNumber(), true);
        packingNote.setAllPackingNoteLines(pdPackingNoteLine.getPackingNoteLines(packingNote.getID()));

        return packingNote;
    }

    //like createPackingNoteContainer, but without updating the container or creating a container scan
    public void createNewPackingNoteContainerWhenReopenPN(PackingNote packingNote, String weighingScaleBrandType) throws ServerArchipelException {
        // The container is neither moved nor scanned here, because on reopen it is already
        // assigned. Only the link row and, when the workstation records weights, a new weighing
        // transaction are written.
        PackingNoteContainer packingNoteContainer = packingNote.getAllPNContainers().getFirst();
        packingNoteContainer.setPackingNoteID(packingNote.getID());
        pdPackingNoteContainer.createInfo(packingNoteContainer);

        if (getCurrentWorkstation().isDelNoteRecordWeight()) {
            pdDistributionPoint.loadRelatedInfo(packingNote.getDistributionPoint());
            createWeighingTransaction(packingNoteContainer.getContainer(), packingNote, weighingScaleBrandType);
        }
    }

    /**
     * Writes only the container's lastNoteNumber column, leaving the rest of the container row
     * untouched.
     */
    public void updateContainerLastNoteNumber(long containerID, long packingNoteNumber) throws ServerArchipelException {
        pdContainer.updateColumn("CONTAINER", "lastNoteNumber", containerID, packingNoteNumber);
    }

    /**
     * Splits the lines by ID. Lines with a negative ID are created, and lines with a positive ID
     * have their quantities written while the note is parked. A line with ID 0 falls into neither
     * group.
     */
    public void parkPackingNoteFromContainerPacking(PackingNote packingNote) throws ServerArchipelException {
        List<PackingNoteLine> linesToBeUpdated = packingNote.getAllPackingNoteLines()
                                                            .stream()
                                                            .filter( item-> item.getID() > 0)
                                                            .toList();

        for (PackingNoteLine pnl : packingNote.getAllPackingNoteLines().stream().filter(item -> item.getID() < 0).toList()) {
            pdPackingNoteLine.create(pnl);
        }

        parkPackingNote(packingNote.getID(), linesToBeUpdated);

        // Same numbering step as in processPackingNoteForContainerPacking: a negative number is
        // replaced by a newly drawn one, which is written to the note row and to the first
        // container.
        if (packingNote.getNoteNumber() < 0) {
            String businessUnitCode = appServerCache.getBusinessUnit(packingNote.getProcessBU().getID()).getCode();
            long noteNumber = pdPackingNote.getNoteNumber(businessUnitCode);
            pdPackingNote.updateColumn("PACKINGNOTE", "noteNumber", packingNote.getID(), noteNumber);
            packingNote.setNoteNumber(noteNumber);
            updateContainerLastNoteNumber(packingNote.getAllPNContainers().getFirst().getContainer().getID(), noteNumber);
        }

        SysUserProfile systemUser = ServerSessionMgr.getCurrentSession().getSysUserProfile();
        // The parked-by employee defaults to the session user's employee, or to a stub with ID -1.
        // On this path it is set only in memory.
        packingNote.setParkedByEmployee(systemUser.getEmployee() != null ? systemUser.getEmployee() : new Employee(-1));
        // When the note has an employee, that employee is written as both the note's employee and
        // its parked-by employee, and it replaces the default chosen above.
        if (packingNote.getEmployee() != null) {
            pdPackingNote.updateColumn("PACKINGNOTE", "EMPLOYEE_ID", packingNote.getID(), packingNote.getEmployee().getID());
            pdPackingNote.updateColumn("PACKINGNOTE", "PARKEDBYEMPLOYEE_ID", packingNote.getID(), packingNote.getEmployee().getID());
            packingNote.setParkedByEmployee(packingNote.getEmployee());
        }
        // Read last so the timestamp and user reflect every write made above.
        POUpdateInfo pnUpdateInfo = pdPackingNote.getPOUpdateInfo(packingNote.getID());
        packingNote.setSystemUserID(pnUpdateInfo.getSystemUserID());
        packingNote.setTimestamp(pnUpdateInfo.getTimestamp());
    }

    /**
     * Each line is stored twice. First it goes on the child note with its delivered amount, then
     * the same object is pointed at the parent with ID -1 and amount 0 and created again. For
     * example, a line with 5 delivered yields a child line of 5 and a parent line of 0.
     */
    public void createPackingNoteLinesForContainerPacking(List<PackingNoteLine> packingNoteLines, long parentPackingNoteID, long childPackingNoteID) throws ServerArchipelException {
        Map<Long, Integer> productPackingSequences = pdProduct.getPackingSequencesFromPNLs(packingNoteLines);
        PackingNote parentPackingNote = new PackingNote(parentPackingNoteID);
        parentPackingNote.setDeliveryDate(pdPackingNote.getDeliveryDate(parentPackingNoteID));

        PackingNote childPackingNote = new PackingNote(childPackingNoteID);
        childPackingNote.setDeliveryDate(pdPackingNote.getDeliveryDate(childPackingNoteID));
        childPackingNote.setParentPackingNote(parentPackingNote);

        for (PackingNoteLine pnl : packingNoteLines) {
            // As in createPackingNoteLines, every product ID must be in the map, or unboxing the
            // missing value throws a NullPointerException.
            int packingSequences = productPackingSequences.get(pnl.getProduct().getID());
            pnl.getProduct().setPackingSequence(packingSequences);
            pnl.setPackingSequence(packingSequences);
            pnl.setPackingNote(childPackingNote);
            pdPackingNoteLine.create(pnl);

            // After the loop the caller's line objects describe the parent copies, with the parent
            // note, ID -1 and amount 0, not the child lines.
            pnl.setPackingNote(parentPackingNote);
            pnl.setID(-1);
            pnl.setDeliveredAmount(0);
            pdPackingNoteLine.create(pnl);
        }
    }

    /**
     * Lines with a negative ID are created and lines with a positive ID have their delivered
     * quantities updated. ID 0 is skipped. New lines are created before the update runs.
     */
    public void savePackingNoteLinesQuantitiesForContainerPacking(List<PackingNoteLine> packingNoteLines) throws ServerArchipelException {
        List<PackingNoteLine> linesToBeUpdated = packingNoteLines.stream()
                                                                .filter(item -> item.getID() > 0)
                                                                .toList();
        for (PackingNoteLine pnl : packingNoteLines.stream().filter(item -> item.getID() < 0).toList()) {
            pdPackingNoteLine.create(pnl);
        }

        pdPackingNoteLine.updateDeliveredQuantities(linesToBeUpdated);
    }
}
