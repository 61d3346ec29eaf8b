package obvatia.bl;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** The TIMESTAMP and SYSTEMUSER_ID of a row after a write. */
@Getter
@AllArgsConstructor
public class POUpdateInfo {
    private Timestamp timestamp;
    private long systemUserID;
}
