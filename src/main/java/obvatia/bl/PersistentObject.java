/*
 * Common base for stored objects: an ID, a timestamp, a system user ID and a one-character flag,
 * each with a getter and a setter.
 */
package obvatia.bl;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public abstract class PersistentObject {
    private long ID;
    private Timestamp timestamp;
    private long systemUserID;
    private char dbFlag;

    protected PersistentObject(long ID) {
        this.ID = ID;
    }
}
