/*
 * Holds a timestamp and a system user ID, both set once through the constructor.
 */
package obvatia.bl;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class POUpdateInfo {
    private Timestamp timestamp;
    private long systemUserID;
}
