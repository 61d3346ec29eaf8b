/*
 * Converts packing note lines between server objects and client resources: references on the line
 * become plain IDs in the resource and come back as objects holding only that ID. The product's
 * theoretical weight is carried along with the product ID.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.PutUpType;
import obvatia.bl.product.SizeDefinition;
import obvatia.rest.client.entities.PackingNoteLineResource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

@Component
public class PackingNoteLineMapper extends GenericMapper<PackingNoteLine, PackingNoteLineResource> {
    @Override
    protected PackingNoteLineResource toResource(PackingNoteLine line) {
        PackingNoteLineResource resource = new PackingNoteLineResource();
        // The copy fills whatever same-named properties both classes have; the ID and the
        // references below are set explicitly afterwards.
        BeanUtils.copyProperties(line, resource);
        resource.setId(line.getID());
        // idOf gives 0 for each missing reference.
        resource.setPackingNoteID(idOf(line.getPackingNote()));
        resource.setProductID(idOf(line.getProduct()));
        // With no product the weight is 0, matching the product ID of 0.
        resource.setProductTheoreticalWeight(line.getProduct() == null ? 0 : line.getProduct().getTheoreticalWeight());
        resource.setSizeDefinitionID(idOf(line.getSizeDefinition()));
        resource.setFinishingMethodID(idOf(line.getFinishingMethod()));
        resource.setPutUpTypeID(idOf(line.getPutUpType()));
        return resource;
    }

    @Override
    protected PackingNoteLine toPersistentObject(PackingNoteLineResource resource) {
        PackingNoteLine line = new PackingNoteLine(resource.getId());
        BeanUtils.copyProperties(resource, line);
        // The note and product are always built, even from ID 0, and the product gets the carried
        // weight, e.g. 2.5 in the resource is set on the new Product.
        line.setPackingNote(new PackingNote(resource.getPackingNoteID()));
        line.setProduct(new Product(resource.getProductID()));
        line.getProduct().setTheoreticalWeight(resource.getProductTheoreticalWeight());
        // The other three references become null when their ID is 0 or less, e.g. sizeDefinitionID
        // 0 gives no size definition.
        line.setSizeDefinition(resource.getSizeDefinitionID() > 0 ? new SizeDefinition(resource.getSizeDefinitionID()) : null);
        line.setFinishingMethod(resource.getFinishingMethodID() > 0 ? new FinishingMethod(resource.getFinishingMethodID()) : null);
        line.setPutUpType(resource.getPutUpTypeID() > 0 ? new PutUpType(resource.getPutUpTypeID()) : null);
        return line;
    }
}
