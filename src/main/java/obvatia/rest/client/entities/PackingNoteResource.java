/*
 * Client form of a packing note with its lines and containers nested as resources and its
 * references as IDs.
 */
package obvatia.rest.client.entities;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PackingNoteResource {
    private long id;
    private long noteNumber;
    private String statusCode;
    private long processBusinessUnitID;
    private long employeeID;
    private long parentPackingNoteID;
    /**
     * CheckPOTimestampAspect compares this to the stored timestamp cut to milliseconds.
     */
    private Timestamp timestamp;
    private long systemUserID;
    /**
     * Both child lists start empty rather than null.
     */
    private List<PackingNoteLineResource> packingNoteLines = new ArrayList<>();
    private List<PackingNoteContainerResource> packingNoteContainers = new ArrayList<>();
}
