package obvatia.rest.client.entities;

import java.sql.Date;

import lombok.Getter;
import lombok.Setter;

/** What a client shows of a packed note. */
@Getter
@Setter
public class ProcessPackingNoteResponse {
    private long id;
    private long noteNumber;
    private String statusCode;
    private int numberOfColli;
    private Date deliveryDate;
}
