/*
 * Exposes the REST endpoints under /client/confirmContainerPacking that confirm a packed container
 * and look up its notes. Each endpoint converts client resources into persistent objects through
 * the mappers. It then hands them to ContainerPackingProcesses or to the PDPackingNote,
 * PDPackingNoteLine and PDPackingNoteContainer classes, and maps the results back into client
 * DTOs. The class is annotated with AbsTransactional, and every endpoint that writes data adds
 * doCommit = true. The read endpoints, getPackingNoteDetails and getContainerPackingInfo, use only
 * the class-level annotation.
 */
package obvatia.rest.client.controllers;

import obvatia.bl.delivery.ContainerPackingProcesses;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.dal.AbsTransactional;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.dal.delivery.PDPackingNoteContainer;
import obvatia.dal.delivery.PDPackingNoteLine;
import obvatia.dtos.delivery.ConsignmentNoteGenerationInfo;
import obvatia.dtos.delivery.ContainerPackingDTO;
import obvatia.dtos.delivery.PackingNoteLinesProductWeightDetailsDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.ConsignmentNoteGenerationInfoDTO;
import obvatia.rest.client.dtos.ContainerPackingInfo;
import obvatia.rest.client.dtos.ContainerPackingNoteLineInfo;
import obvatia.rest.client.dtos.ContainerPackingProcessingDetails;
import obvatia.rest.client.dtos.PackingNoteAndWeighingDetailsDTO;
import obvatia.rest.client.entities.PackingNoteContainerResource;
import obvatia.rest.client.entities.PackingNoteResource;
import obvatia.rest.client.mappers.LoadActions;
import obvatia.rest.client.mappers.PackingNoteContainerMapper;
import obvatia.rest.client.mappers.PackingNoteLineMapper;
import obvatia.rest.client.mappers.PackingNoteMapper;
import obvatia.rest.controllers.GenericController;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/client/confirmContainerPacking")
@AbsTransactional
public class ConfirmContainerPackingController implements GenericController {
  /**
   * Data-access objects for lines, notes and containers, the packing process object, and the three
   * mappers shared by all endpoints; none of them is assigned within this class.
   */
  private PDPackingNoteLine pdPackingNoteLine;
  private PDPackingNote pdPackingNote;
  private PDPackingNoteContainer pdPackingNoteContainer;
  private ContainerPackingProcesses containerPackingProcesses;
  private PackingNoteLineMapper packingNoteLineMapper;
  private PackingNoteContainerMapper packingNoteContainerMapper;
  private PackingNoteMapper packingNoteMapper;

  /**
   * Writes the delivered quantities of the posted lines first. Only then, when the request carries
   * a bulk packing note, does it pass that bulk note and the request's packing notes to
   * updatePackingNotesLinesQuantities, so that call runs after the line quantities are stored.
   */
  @PostMapping("/updateDeliveredAmount")
  @AbsTransactional(doCommit = true)
  public void updateDeliveredQuantity(@RequestBody ContainerPackingNoteLineInfo containerPackingNoteLineInfo)
      throws ServerArchipelException {
    // The lines are converted with LoadActions.NO_ACTION, the same option every list conversion in
    // this controller uses.
    List<PackingNoteLine> packingNoteLines = packingNoteLineMapper.getPersistentObjectsFromResources(
        containerPackingNoteLineInfo.getPackingNoteLines(), LoadActions.NO_ACTION);
    pdPackingNoteLine.updateDeliveredQuantities(packingNoteLines);
    // getContainerPackingInfo() is dereferenced without a check, so a request without container
    // packing info fails here with a NullPointerException, after the line quantities were already
    // updated in the same transaction.
    if (containerPackingNoteLineInfo.getContainerPackingInfo().getBulkPackingNote() != null)
      containerPackingProcesses.updatePackingNotesLinesQuantities(packingNoteMapper
          .getPOFromResource(containerPackingNoteLineInfo.getContainerPackingInfo().getBulkPackingNote()),
          packingNoteMapper.getPersistentObjectsFromResources(
              containerPackingNoteLineInfo.getContainerPackingInfo().getPackingNotes(), LoadActions.NO_ACTION));
  }

  /**
   * Builds a ContainerPackingDTO from the container, bulk note, packing notes, theoretical
   * container weight and employee ID, plus the weight-override user ID, and runs
   * processContainerPacking on it. The response gets consignment note details only when that call
   * returns them, and it always gets the delivery details of the first packing note.
   */
  @PostMapping("/confirmContainerPack")
  @AbsTransactional(doCommit = true)
  public ContainerPackingProcessingDetails confirmContainerPack(
      @RequestBody ContainerPackingInfo containerPackingInfo)
      throws ServerArchipelException {
    PackingNote bulkPackingNote = packingNoteMapper.getPOFromResource(containerPackingInfo.getBulkPackingNote());
    PackingNoteContainer pnc = packingNoteContainerMapper
        .getPOFromResource(containerPackingInfo.getPackingNoteContainer());

    List<PackingNote> packingNotes = packingNoteMapper.getPersistentObjectsFromResources(
        containerPackingInfo.getPackingNotes(), LoadActions.NO_ACTION);
    ContainerPackingDTO containerPackingDTO = new ContainerPackingDTO(pnc, bulkPackingNote, packingNotes,
        containerPackingInfo.getContainerTheoreticalWeight(), containerPackingInfo.getEmployeeID());
    containerPackingDTO.setWeightOverrideSystemUserID(containerPackingInfo.getWeightOverrideSystemUserID());
    // A null result leaves the response's consignment note generation info unset; the client
    // receives only the packing note delivery details.
    ConsignmentNoteGenerationInfo consignmentNoteGenerationInfo = containerPackingProcesses.processContainerPacking(containerPackingDTO);

    ContainerPackingProcessingDetails response = new ContainerPackingProcessingDetails();
    if (consignmentNoteGenerationInfo != null) {
      ConsignmentNoteGenerationInfoDTO consignmentNoteGenerationInfoDto = new ConsignmentNoteGenerationInfoDTO();
      consignmentNoteGenerationInfoDto
          .setConsignmentNoteLevel(consignmentNoteGenerationInfo.getConsignmentNoteLevel());
      consignmentNoteGenerationInfoDto.setGeneratedConsignmentNoteNumberList(
          consignmentNoteGenerationInfo.getGeneratedConsignmentNoteNumberList());

      // Each value in this string-keyed map is a list of persistent packing notes; it is converted
      // entry by entry into resources. Because the keys come from an existing Map they are unique,
      // so Collectors.toMap cannot hit a duplicate-key error. For example, two keys each holding
      // three notes give two keys each holding three resources.
      Map<String, List<PackingNote>> consignmentNoteGenerationNotesToBeApproved = consignmentNoteGenerationInfo
          .getConsignmentNoteGenerationNotesToBeApproved();
      consignmentNoteGenerationInfoDto.setConsignmentNoteGenerationNotesToBeApproved(
          consignmentNoteGenerationNotesToBeApproved.entrySet().stream()
              .collect(Collectors.toMap(Map.Entry::getKey,
                  entry -> packingNoteMapper.getResourcesFromPersistentObjects(entry.getValue(),
                      LoadActions.NO_ACTION))));
      response.setConsignmentNoteGenerationInfo(consignmentNoteGenerationInfoDto);
    }
    // Uses the ID of the first packing note in the request list, so an empty packingNotes list
    // throws IndexOutOfBoundsException here, after the container has already been processed.
    response.setProcessPackingNoteResponse(pdPackingNote.getPackingNoteDeliveryDetails(packingNotes.get(0).getID()));
    return response;
  }

  /**
   * Builds the DTO with 0.0 as the theoretical weight and -1L as the employee ID, then lets
   * updateContainerPackingInfo work on it. Afterwards it copies the DTO's container, bulk note and
   * packing notes back onto the request object and returns that object, so any other fields the
   * client sent come back unchanged.
   */
  @PostMapping("/updateContainerPackingInfo")
  @AbsTransactional(doCommit = true)
  public ContainerPackingInfo updateContainerPackingInfo(
      @RequestBody ContainerPackingInfo containerPackingInfo)
      throws ServerArchipelException {
    PackingNote bulkPackingNote = packingNoteMapper.getPOFromResource(containerPackingInfo.getBulkPackingNote());
    PackingNoteContainer pnc = packingNoteContainerMapper
        .getPOFromResource(containerPackingInfo.getPackingNoteContainer());
    List<PackingNote> packingNotes = packingNoteMapper.getPersistentObjectsFromResources(
        containerPackingInfo.getPackingNotes(), LoadActions.NO_ACTION);
    ContainerPackingDTO containerPackingDTO = new ContainerPackingDTO(pnc, bulkPackingNote, packingNotes, 0.0,
        -1L);
    containerPackingProcesses.updateContainerPackingInfo(containerPackingDTO);

    containerPackingInfo.setPackingNoteContainer(
        packingNoteContainerMapper.getResourceFromPO(containerPackingDTO.getPackingNoteContainer()));
    containerPackingInfo
        .setBulkPackingNote(packingNoteMapper.getResourceFromPO(containerPackingDTO.getBulkPackingNote()));
    containerPackingInfo.setPackingNotes(packingNoteMapper.getResourcesFromPersistentObjects(
        containerPackingDTO.getPackingNotes(), LoadActions.NO_ACTION));
    return containerPackingInfo;
  }

  /**
   * Returns an empty DTO when no packing note matches the number. Otherwise it loads all the
   * note's containers onto the note before mapping, so the returned resource includes them. It
   * then adds flags for whether the note has no lines and whether theoretical weight and weighing
   * category are defined for every product.
   */
  @GetMapping("/{noteNumber}/packingNoteAndWeighingDetails")
  public PackingNoteAndWeighingDetailsDTO getPackingNoteDetails(@PathVariable long noteNumber)
      throws ServerArchipelException {
    PackingNoteAndWeighingDetailsDTO packingNoteAndWeighingDetailsDTO = new PackingNoteAndWeighingDetailsDTO();
    PackingNote packingNote = pdPackingNote.getPackingNoteForResource(noteNumber, false);
    if (packingNote == null)
      return packingNoteAndWeighingDetailsDTO;
    packingNote.setAllPNContainers(pdPackingNote.getAllPNContainers(packingNote.getID(), false));
    packingNoteAndWeighingDetailsDTO.setPackingNote(packingNoteMapper.getResourceFromPO(packingNote));
    PackingNoteLinesProductWeightDetailsDTO packingNoteLinesProductWeightDetailsDTO = pdPackingNote
        .getPackingNoteLinesProductWeightDetails(
            packingNoteAndWeighingDetailsDTO.getPackingNote().getId());
    packingNoteAndWeighingDetailsDTO
        .setPackingNoteWithoutLines(packingNoteLinesProductWeightDetailsDTO.isPackingNoteWithoutLines());
    packingNoteAndWeighingDetailsDTO.setTheoreticalWeightDefinedForAllProducts(
        packingNoteLinesProductWeightDetailsDTO.isTheoreticalWeightDefinedForAllProducts());
    packingNoteAndWeighingDetailsDTO.setWeighingCategoryDefinedForAllProducts(
        packingNoteLinesProductWeightDetailsDTO.isWeighingCategoryDefinedForAllProducts());

    // origins 0 and 1 may have child notes, origin 7 notes are children of a parent note
    if (packingNote.getOrigin() == 0
        || packingNote.getOrigin() == 1)
      packingNoteAndWeighingDetailsDTO
          .setParentPackingNote(pdPackingNote.isParentPackingNote(packingNote.getID()));
    // The child flag is computed only for origin 7 notes that actually have a parent; for other
    // notes it stays at the DTO's default, as the parent flag does for origins other than 0 and 1.
    if (packingNote.getOrigin() == 7 && packingNote.getParentPackingNote() != null)
      packingNoteAndWeighingDetailsDTO
          .setChildPackingNote(pdPackingNote.isChildPackingNote(packingNote.getParentPackingNote().getID()));
    return packingNoteAndWeighingDetailsDTO;
  }

  /**
   * Reads the container's packing state through ContainerPackingProcesses and maps it into a new
   * ContainerPackingInfo. The mapping covers the container, bulk note, packing notes, future
   * packing note and the already-packed flag.
   */
  @GetMapping("/{containerID}/containerPackingInfo")
  public ContainerPackingInfo getContainerPackingInfo(@PathVariable long containerID)
      throws ServerArchipelException {
    ContainerPackingDTO containerPackingDTO = containerPackingProcesses.getContainerPackingInfo(containerID);

    ContainerPackingInfo containerPackingInfo = new ContainerPackingInfo();
    containerPackingInfo.setPackingNoteContainer(
        packingNoteContainerMapper.getResourceFromPO(containerPackingDTO.getPackingNoteContainer()));
    containerPackingInfo
        .setBulkPackingNote(packingNoteMapper.getResourceFromPO(containerPackingDTO.getBulkPackingNote()));
    containerPackingInfo.setPackingNotes(packingNoteMapper
        .getResourcesFromPersistentObjects(containerPackingDTO.getPackingNotes(), LoadActions.NO_ACTION));
    containerPackingInfo
        .setFuturePackingNote(packingNoteMapper.getResourceFromPO(containerPackingDTO.getFuturePackingNote()));
    containerPackingInfo.setContainerAlreadyPacked(containerPackingDTO.isContainerAlreadyPacked());
    return containerPackingInfo;
  }

  /**
   * With a bulk note, every note linked to that bulk note is set in progress. Without one, only
   * the first listed packing note is updated, so an empty list with no bulk note throws
   * IndexOutOfBoundsException.
   */
  @PostMapping("/updatePackingNotesStatusInProgress")
  @AbsTransactional(doCommit = true)
  public void updatePackingNotesStatusInProgress(@RequestBody ContainerPackingInfo containerPackingInfo)
      throws ServerArchipelException {
    if (containerPackingInfo.getBulkPackingNote() != null)
      pdPackingNote.updatePackingNoteStatusInProgressForPackingNotesLinkedToBulk(
          containerPackingInfo.getBulkPackingNote().getId());
    else
      pdPackingNote
          .updatePackingNoteStatusInProgress(containerPackingInfo.getPackingNotes().get(0).getId());
  }

  /**
   * Saves the weighing information taken from the container resource in the request body.
   */
  @PatchMapping("/{packingNoteContainerID}/updateWeighingInfo")
  @AbsTransactional(doCommit = true)
  public void updateWeighingInfo(@PathVariable long packingNoteContainerID,
      @RequestBody PackingNoteContainerResource packingNoteContainerResource)
      throws ServerArchipelException {
    pdPackingNoteContainer.updatePackingNoteContainerWeighingInfo(
        packingNoteContainerMapper.getPOFromResource(packingNoteContainerResource));
  }

  /**
   * Hands the request DTO straight to parkPackingNotes without first converting it through a
   * mapper.
   */
  @PostMapping("/parkPackingNotes")
  @AbsTransactional(doCommit = true)
  public void parkPackingNotes(@RequestBody ContainerPackingInfo containerPackingInfo)
      throws ServerArchipelException {
    containerPackingProcesses.parkPackingNotes(containerPackingInfo);
  }

  /**
   * Converts the approved notes and generates consignment notes for them, with true as the second
   * argument. It returns the business-level ConsignmentNoteGenerationInfo as it is, unlike
   * confirmContainerPack, which converts that result into a ConsignmentNoteGenerationInfoDTO.
   */
  @PostMapping("/generateConsignmentNote")
  @AbsTransactional(doCommit = true)
  public ConsignmentNoteGenerationInfo generateConsignmentNote(
      @RequestBody List<PackingNoteResource> approvedPackingNotes)
      throws ServerArchipelException {
    List<PackingNote> packingNotes = packingNoteMapper.getPersistentObjectsFromResources(approvedPackingNotes,
        LoadActions.NO_ACTION);
    return containerPackingProcesses.generateConsignmentNotes(packingNotes, true);
  }

  /**
   * Maps the scanned container to a persistent object and lets scanAlreadyPackedContainer resolve
   * its packing state. Only the container, bulk note and packing notes are copied into the
   * response, whereas getContainerPackingInfo also sets the future note and the already-packed
   * flag.
   */
  @PostMapping("/scanAlreadyPackedContainer")
  @AbsTransactional(doCommit = true)
  public ContainerPackingInfo scanAlreadyPackedContainer(
      @RequestBody PackingNoteContainerResource packingNoteContainerResource)
      throws ServerArchipelException {

    ContainerPackingDTO containerPackingDTO = containerPackingProcesses.scanAlreadyPackedContainer(
        packingNoteContainerMapper.getPOFromResource(packingNoteContainerResource));

    ContainerPackingInfo containerPackingInfo = new ContainerPackingInfo();
    containerPackingInfo.setPackingNoteContainer(
        packingNoteContainerMapper.getResourceFromPO(containerPackingDTO.getPackingNoteContainer()));
    containerPackingInfo
        .setBulkPackingNote(packingNoteMapper.getResourceFromPO(containerPackingDTO.getBulkPackingNote()));
    containerPackingInfo.setPackingNotes(packingNoteMapper
        .getResourcesFromPersistentObjects(containerPackingDTO.getPackingNotes(), LoadActions.NO_ACTION));
    return containerPackingInfo;
  }
}
