/*
 * Converts a packing note with all its lines and containers between the server object and the
 * client resource, handing the children to PackingNoteLineMapper and PackingNoteContainerMapper.
 * References become IDs one way and objects holding only the ID the other way, and the status
 * travels as its code alone.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.rest.client.entities.PackingNoteResource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

@Component
public class PackingNoteMapper extends GenericMapper<PackingNote, PackingNoteResource> {
    /**
     * Filled by ABSInjectionPostProcessor with the one bean of each mapper type, as this class is
     * IABSInjectable through GenericMapper; both must be set before any conversion.
     */
    private PackingNoteLineMapper packingNoteLineMapper;
    private PackingNoteContainerMapper packingNoteContainerMapper;

    @Override
    protected PackingNoteResource toResource(PackingNote pn) {
        PackingNoteResource resource = new PackingNoteResource();
        // The copy runs first, so the explicit setters below override anything it put into the
        // same fields.
        BeanUtils.copyProperties(pn, resource);
        resource.setId(pn.getID());
        // A missing status gives a null code.
        resource.setStatusCode(pn.getStatus() == null ? null : pn.getStatus().getCode());
        resource.setProcessBusinessUnitID(idOf(pn.getProcessBU()));
        resource.setEmployeeID(idOf(pn.getEmployee()));
        resource.setParentPackingNoteID(idOf(pn.getParentPackingNote()));
        // The child mappers turn a null list into an empty one, so the resource never carries null
        // lines or containers.
        resource.setPackingNoteLines(packingNoteLineMapper.getResourcesFromPersistentObjects(pn.getAllPackingNoteLines()));
        resource.setPackingNoteContainers(packingNoteContainerMapper.getResourcesFromPersistentObjects(pn.getAllPNContainers()));
        return resource;
    }

    @Override
    protected PackingNote toPersistentObject(PackingNoteResource resource) {
        PackingNote pn = new PackingNote(resource.getId());
        BeanUtils.copyProperties(resource, pn);
        if (resource.getStatusCode() != null) {
            // The rebuilt status has ID 0 and only the code; with a null code no status is set at
            // all.
            pn.setStatus(new Status(0));
            pn.getStatus().setCode(resource.getStatusCode());
        }
        // Business unit, employee and parent become null for an ID of 0 or less.
        pn.setProcessBU(resource.getProcessBusinessUnitID() > 0 ? new BusinessUnit(resource.getProcessBusinessUnitID()) : null);
        pn.setEmployee(resource.getEmployeeID() > 0 ? new Employee(resource.getEmployeeID()) : null);
        pn.setParentPackingNote(resource.getParentPackingNoteID() > 0 ? new PackingNote(resource.getParentPackingNoteID()) : null);
        // A null list in the resource becomes an empty list on the object.
        pn.setAllPackingNoteLines(packingNoteLineMapper.getPersistentObjectsFromResources(resource.getPackingNoteLines(), LoadActions.NO_ACTION));
        pn.setAllPNContainers(packingNoteContainerMapper.getPersistentObjectsFromResources(resource.getPackingNoteContainers(), LoadActions.NO_ACTION));
        return pn;
    }
}
