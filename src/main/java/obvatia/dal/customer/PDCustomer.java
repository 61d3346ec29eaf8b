/*
 * Gives a customer's default business unit as a reference object that holds only its ID.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PDGeneric;

import org.springframework.stereotype.Repository;

@Repository
public class PDCustomer extends PDGeneric<Customer> {
    public PDCustomer() {
        super("CUSTOMER");
    }

    public BusinessUnit getCustomerDefaultBU(long customerID) {
        Long id = jdbcTemplate.queryForObject("SELECT DEFAULTBUSINESSUNIT_ID FROM CUSTOMER WHERE CUSTOMER_ID = ?",
                Long.class, customerID);
        // A NULL column gives null here, while a customer ID with no row makes queryForObject
        // throw EmptyResultDataAccessException instead.
        return id == null ? null : new BusinessUnit(id);
    }
}
