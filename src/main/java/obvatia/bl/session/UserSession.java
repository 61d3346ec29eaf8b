package obvatia.bl.session;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** The user and workstation a scan is recorded for. */
@Getter
@AllArgsConstructor
public class UserSession {
    private long systemUserID;
    private long workstationID;
}
