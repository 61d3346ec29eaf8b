/*
 * Data access for the CONTAINER table, using only the generic operations of its base class.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.Container;
import obvatia.dal.PDGeneric;

import org.springframework.stereotype.Repository;

@Repository
public class PDContainer extends PDGeneric<Container> {
    public PDContainer() {
        super("CONTAINER");
    }
}
