/*
 * A stored status: its ID plus the code compared with 25 and 30 elsewhere.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Status extends PersistentObject {
    private String code;

    public Status(long ID) {
        super(ID);
    }
}
