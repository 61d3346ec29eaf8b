package obvatia.rest.client.mappers;

import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.rest.client.entities.ContainerResource;
import obvatia.rest.client.entities.PackingNoteContainerResource;

import org.springframework.stereotype.Component;

@Component
public class PackingNoteContainerMapper extends GenericMapper<PackingNoteContainer, PackingNoteContainerResource> {
    @Override
    protected PackingNoteContainerResource toResource(PackingNoteContainer pnc) {
        PackingNoteContainerResource resource = new PackingNoteContainerResource();
        resource.setId(pnc.getID());
        resource.setPackingNoteID(pnc.getPackingNoteID());
        resource.setContainer(new ContainerResource());
        resource.getContainer().setId(pnc.getContainer().getID());
        resource.setSequenceNumber(pnc.getSequenceNumber());
        resource.setGrossWeight(pnc.getGrossWeight());
        resource.setTareWeight(pnc.getTareWeight());
        resource.setWeightDecimals(pnc.getWeightDecimals());
        resource.setWeighingCategory(pnc.getWeighingCategory());
        resource.setWeighingSequencenr(pnc.getWeighingSequencenr());
        resource.setTheoreticalWeight(pnc.getTheoreticalWeight());
        resource.setWeightOverrideSystemUserID(pnc.getWeightOverrideSystemUserID());
        return resource;
    }

    @Override
    protected PackingNoteContainer toPersistentObject(PackingNoteContainerResource resource) {
        PackingNoteContainer pnc = new PackingNoteContainer(resource.getId());
        pnc.setPackingNoteID(resource.getPackingNoteID());
        pnc.setContainer(new Container(resource.getContainer().getId()));
        pnc.setSequenceNumber(resource.getSequenceNumber());
        pnc.setGrossWeight(resource.getGrossWeight());
        pnc.setTareWeight(resource.getTareWeight());
        pnc.setWeightDecimals(resource.getWeightDecimals());
        pnc.setWeighingCategory(resource.getWeighingCategory());
        pnc.setWeighingSequencenr(resource.getWeighingSequencenr());
        pnc.setTheoreticalWeight(resource.getTheoreticalWeight());
        pnc.setWeightOverrideSystemUserID(resource.getWeightOverrideSystemUserID());
        return pnc;
    }
}
