/*
 * Serves the REST endpoints under /client/containerPacking that handle a parent packing note and
 * its bin (child) notes during container packing. The operations cover scanning a note,
 * registering or removing a container, parking, processing, reopening and closing notes, locking,
 * adding lines and saving quantities. Resources are converted by the mappers and passed to
 * DeliveryProcesses, PDPackingNote or PDPackingNoteLine, and the result is usually mapped back
 * into a resource. The note-level endpoints park, processPackingNote, reopenPackingNote and
 * closeNote also carry the CheckPOTimestamp and CheckPackingNotePermissionToUpdate annotations.
 * Every write endpoint commits through AbsTransactional(doCommit = true).
 */
package obvatia.rest.client.controllers;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.delivery.DeliveryProcesses;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.session.AppServerCache;
import obvatia.dal.AbsTransactional;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.dal.delivery.PDPackingNoteLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.controllers.aspect.CheckPOTimestamp;
import obvatia.rest.client.controllers.aspect.CheckPackingNotePermissionToUpdate;
import obvatia.rest.client.dtos.ContainerPackingAddPackingNoteLinesRequest;
import obvatia.rest.client.dtos.ContainerPackingAddPackingNoteLinesResponse;
import obvatia.rest.client.dtos.ContainerPackingBinNotesInfo;
import obvatia.rest.client.dtos.ContainerPackingContainerRegistrationInfo;
import obvatia.rest.client.entities.PackingNoteLineResource;
import obvatia.rest.client.entities.PackingNoteResource;
import obvatia.rest.client.mappers.LoadActions;
import obvatia.rest.client.mappers.PackingNoteContainerMapper;
import obvatia.rest.client.mappers.PackingNoteLineMapper;
import obvatia.rest.client.mappers.PackingNoteMapper;
import obvatia.rest.controllers.GenericController;

import java.sql.Types;
import java.util.List;
import java.util.Locale;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/client/containerPacking")
@AbsTransactional
public class ContainerPackingController implements GenericController {
  /**
   * Shared collaborators: note and line data access, the delivery process object, the status cache
   * and the three mappers.
   */
  private PDPackingNote pdPackingNote;
  private PackingNoteMapper packingNoteMapper;
  private PackingNoteLineMapper packingNoteLineMapper;
  private DeliveryProcesses deliveryProcesses;
  private AppServerCache appServerCache;
  private PDPackingNoteLine pdPackingNoteLine;
  private PackingNoteContainerMapper packingNoteContainerMapper;

  /**
   * Splits the notes returned for the scanned number by whether they have a parent. A note without
   * a parent becomes the response's parent note, and if several have none, the last one in the
   * list wins. Every note with a parent is appended to the bin list, so a parent followed by two
   * bin notes yields one parent and two bin resources.
   */
  @GetMapping("/{noteNumber}/scan")
  public ContainerPackingBinNotesInfo scanPackingNote(@PathVariable long noteNumber)
      throws ServerArchipelException {
    ContainerPackingBinNotesInfo response = new ContainerPackingBinNotesInfo();
    List<PackingNote> allNotes = pdPackingNote.getPackingNotesForContainerPacking(noteNumber);
    for (PackingNote pn : allNotes) {
      if (pn.getParentPackingNote() == null)
        response.setParentPackingNote(packingNoteMapper.getResourceFromPO(pn));
      else
        response.getBinPackingNotes().add(packingNoteMapper.getResourceFromPO(pn));
    }
    return response;
  }

  /**
   * Passes the parent note ID, the converted parent lines, the converted container and the
   * weighing scale brand type to addPackingNoteAndPackingNoteContainer, and returns the packing
   * note it gives back as a resource.
   */
  @PostMapping("/addPackingNoteContainer")
  @AbsTransactional(doCommit = true)
  public PackingNoteResource addPackingNoteContainer(
      @RequestBody ContainerPackingContainerRegistrationInfo containerPackingContainerRegistrationInfo)
      throws ServerArchipelException {
    PackingNote packingNote = deliveryProcesses.addPackingNoteAndPackingNoteContainer(
        containerPackingContainerRegistrationInfo.getParentPackingNoteID(),
        packingNoteLineMapper.getPersistentObjectsFromResources(
            containerPackingContainerRegistrationInfo.getParentPackingNoteLines(), LoadActions.NO_ACTION),
        packingNoteContainerMapper.getPOFromResource(
            containerPackingContainerRegistrationInfo.getPackingNoteContainer()),
        containerPackingContainerRegistrationInfo.getWeighingScaleBrandType());

    return packingNoteMapper.getResourceFromPO(packingNote);
  }

  /**
   * Cancels the weighing transaction and container scan for the note and its first container. A
   * note with a positive note number is kept: its status is set and its parent link is cleared. A
   * note with a number of zero or less is removed outright.
   */
  @PostMapping("/removePackingNoteContainer")
  @AbsTransactional(doCommit = true)
  public void removePackingNoteContainer(@RequestBody PackingNoteResource packingNoteResource)
      throws ServerArchipelException {
    // getFirst() throws NoSuchElementException when the resource carries no packing note
    // containers, so at least one container is required.
    deliveryProcesses.cancelWeighingTransactionAndContainerScan(packingNoteResource.getId(),
        packingNoteResource.getPackingNoteContainers().getFirst().getContainer().getId());
    if (packingNoteResource.getNoteNumber() > 0) {
      // The status ID is read from appServerCache for the "PN" and "40" arguments under the JVM's
      // default locale.
      pdPackingNote.updatePackingNoteStatus(packingNoteResource.getId(),
          appServerCache.getStatusID("PN",
              "40",
              Locale.getDefault()));

      // detach the note from its parent
      pdPackingNote.updateColumn("PACKINGNOTE", "PARENTPACKINGNOTE_ID", packingNoteResource.getId(),
          null, Types.NUMERIC);
    } else
      pdPackingNote.remove(packingNoteResource.getId());
  }

  /**
   * Converts the resource, parks it through DeliveryProcesses and maps the same object back, so
   * the response reflects whatever the park call set on it.
   */
  @PostMapping("/{packingNoteID}/park")
  @CheckPOTimestamp
  @CheckPackingNotePermissionToUpdate
  @AbsTransactional(doCommit = true)
  public PackingNoteResource parkPackingNote(@PathVariable(name = "packingNoteID") long packingNoteID,
      @RequestBody PackingNoteResource packingNoteResource)
      throws ServerArchipelException {
    PackingNote packingNote = packingNoteMapper.getPOFromResource(packingNoteResource);
    deliveryProcesses.parkPackingNoteFromContainerPacking(packingNote);
    return packingNoteMapper.getResourceFromPO(packingNote);
  }

  /**
   * Processes the note, then, when closeNote is true, closes its parent with cancel = false. That
   * branch requires the note to have a parent packing note, otherwise it throws a
   * NullPointerException after processing.
   */
  @PostMapping("/{packingNoteID}/processPackingNote")
  @CheckPOTimestamp
  @CheckPackingNotePermissionToUpdate
  @AbsTransactional(doCommit = true)
  public PackingNoteResource processPackingNote(@PathVariable(name = "packingNoteID") long packingNoteID,
      @RequestParam boolean closeNote, @RequestBody PackingNoteResource packingNoteResource)
      throws ServerArchipelException {

    PackingNote packingNote = packingNoteMapper.getPOFromResource(packingNoteResource);
    deliveryProcesses.processPackingNoteForContainerPacking(packingNote);
    if (closeNote)
      deliveryProcesses.closeNote(packingNote.getParentPackingNote().getID(), false);
    return packingNoteMapper.getResourceFromPO(packingNote);
  }

  /**
   * Reopens the bin note whose ID comes from the request body together with the given container
   * and weighing scale brand type; the packingNoteID path variable is not passed to
   * reopenPackingNote.
   */
  @PostMapping("/{packingNoteID}/reopenPackingNote")
  @CheckPOTimestamp
  @CheckPackingNotePermissionToUpdate
  @AbsTransactional(doCommit = true)
  public PackingNoteResource reopenPackingNote(@PathVariable(name = "packingNoteID") long packingNoteID,
      @RequestBody ContainerPackingContainerRegistrationInfo containerPackingContainerRegistrationInfo)
      throws ServerArchipelException {
    PackingNote packingNote = deliveryProcesses.reopenPackingNote(
        containerPackingContainerRegistrationInfo.getBinPackingNoteID(),
        packingNoteContainerMapper
            .getPOFromResource(containerPackingContainerRegistrationInfo.getPackingNoteContainer()),
        containerPackingContainerRegistrationInfo.getWeighingScaleBrandType());
    return packingNoteMapper.getResourceFromPO(packingNote);
  }

  /**
   * Passes the path ID and the cancel flag straight to DeliveryProcesses.closeNote.
   */
  @PostMapping("/{packingNoteID}/closeNote")
  @CheckPOTimestamp
  @CheckPackingNotePermissionToUpdate
  @AbsTransactional(doCommit = true)
  public void closeNote(@PathVariable(name = "packingNoteID") long packingNoteID, @RequestParam boolean cancel)
      throws ServerArchipelException {
    deliveryProcesses.closeNote(packingNoteID, cancel);
  }

  /**
   * Locks the notes for container packing starting from the given packing note ID.
   */
  @PostMapping("/{packingNoteID}/lock")
  @AbsTransactional(doCommit = true)
  public void lockPNsForContainerPacking(@PathVariable(name = "packingNoteID") long packingNoteID)
      throws ServerArchipelException {
    pdPackingNote.lockPNsForContainerPacking(packingNoteID);
  }

  /**
   * Creates the posted lines for the parent and child notes, then reads both notes' lines back
   * from storage. The response therefore holds the stored state of the two notes rather than just
   * the lines that were sent.
   */
  @PostMapping("/addPackingNoteLines")
  @AbsTransactional(doCommit = true)
  public ContainerPackingAddPackingNoteLinesResponse addPackingNoteLines(
      @RequestBody ContainerPackingAddPackingNoteLinesRequest request)
      throws ServerArchipelException {
    deliveryProcesses.createPackingNoteLinesForContainerPacking(
        packingNoteLineMapper.getPersistentObjectsFromResources(request.getPackingNoteLines(),
            LoadActions.NO_ACTION),
        request.getParentPackingNoteID(), request.getChildPackingNoteID());
    ContainerPackingAddPackingNoteLinesResponse response = new ContainerPackingAddPackingNoteLinesResponse();
    response.setParentPackingNoteLines(packingNoteLineMapper
        .getResourcesFromPersistentObjects(pdPackingNoteLine.getPackingNoteLines(request.getParentPackingNoteID())));
    response.setChildPackingNoteLines(packingNoteLineMapper
        .getResourcesFromPersistentObjects(pdPackingNoteLine.getPackingNoteLines(request.getChildPackingNoteID())));
    return response;
  }

  /**
   * Saves the posted line quantities, then sets the note in progress. It returns a new resource
   * that carries only the timestamp and system user ID from that status update, with all other
   * fields left at their defaults.
   */
  @PostMapping("/{packingNoteID}/saveQuantities")
  @AbsTransactional(doCommit = true)
  public PackingNoteResource saveQuantities(@PathVariable(name = "packingNoteID") long packingNoteID,
      @RequestBody List<PackingNoteLineResource> packingNoteLines)
      throws ServerArchipelException {
    deliveryProcesses.savePackingNoteLinesQuantitiesForContainerPacking(
        packingNoteLineMapper.getPersistentObjectsFromResources(packingNoteLines, LoadActions.NO_ACTION));
    POUpdateInfo info = pdPackingNote.updatePackingNoteStatusInProgress(packingNoteID);
    PackingNoteResource packingNoteResource = new PackingNoteResource();
    packingNoteResource.setTimestamp(info.getTimestamp());
    packingNoteResource.setSystemUserID(info.getSystemUserID());
    return packingNoteResource;
  }
}
