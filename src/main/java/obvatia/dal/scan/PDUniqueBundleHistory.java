/*
 * Data access for UNIQUEBUNDLEHISTORY rows, with all behaviour inherited from PDGeneric under that
 * table name.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueBundleHistory;
import obvatia.dal.PDGeneric;

import org.springframework.stereotype.Repository;

@Repository
public class PDUniqueBundleHistory extends PDGeneric<UniqueBundleHistory> {
    public PDUniqueBundleHistory() {
        super("UNIQUEBUNDLEHISTORY");
    }
}
