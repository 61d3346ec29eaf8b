/*
 * Converts packing note containers to and from their client resource; BeanUtils copies the
 * properties with matching names, then the ID and the container reference are set by hand.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.rest.client.entities.ContainerResource;
import obvatia.rest.client.entities.PackingNoteContainerResource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

@Component
public class PackingNoteContainerMapper extends GenericMapper<PackingNoteContainer, PackingNoteContainerResource> {
    @Override
    protected PackingNoteContainerResource toResource(PackingNoteContainer pnc) {
        PackingNoteContainerResource resource = new PackingNoteContainerResource();
        // copyProperties matches properties by name and type, and getID names a property ID, not
        // id, so the object's ID does not reach the resource; it is set next.
        BeanUtils.copyProperties(pnc, resource);
        resource.setId(pnc.getID());
        resource.setContainer(new ContainerResource());
        // Needs a container on the object; the resource carries only its ID, inside a new
        // ContainerResource.
        resource.getContainer().setId(pnc.getContainer().getID());
        return resource;
    }

    @Override
    protected PackingNoteContainer toPersistentObject(PackingNoteContainerResource resource) {
        PackingNoteContainer pnc = new PackingNoteContainer(resource.getId());
        BeanUtils.copyProperties(resource, pnc);
        // Needs resource.getContainer() to be non-null; the object gets a Container built from
        // that ID alone.
        pnc.setContainer(new Container(resource.getContainer().getId()));
        return pnc;
    }
}
