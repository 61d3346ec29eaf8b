/*
 * Data access for the CONTAINERSCAN table, using only the generic operations of its base class.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.ContainerScan;
import obvatia.dal.PDGeneric;

import org.springframework.stereotype.Repository;

@Repository
public class PDContainerScan extends PDGeneric<ContainerScan> {
    public PDContainerScan() {
        super("CONTAINERSCAN");
    }
}
