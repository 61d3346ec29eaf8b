/*
 * Result of processing a packing note: its ID, number, status code, number of colli and delivery
 * date.
 */
package obvatia.rest.client.entities;

import java.sql.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessPackingNoteResponse {
    private long id;
    private long noteNumber;
    private String statusCode;
    private int numberOfColli;
    private Date deliveryDate;
}
