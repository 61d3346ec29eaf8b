package obvatia.bl.session;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** The workstation a scan is recorded for. */
@Getter
@AllArgsConstructor
public class UserSession {
    /**
     * The ID is fixed at construction. There is no setter.
     */
    private long workstationID;
}
