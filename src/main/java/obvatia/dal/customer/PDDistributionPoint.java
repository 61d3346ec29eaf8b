/*
 * Fills a distribution point's department from one join of the distribution point and department
 * tables. The department gets its number and a customer reference that holds only the customer's
 * ID.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.dal.PDGeneric;

import org.springframework.stereotype.Repository;

@Repository
public class PDDistributionPoint extends PDGeneric<DistributionPoint> {
    public PDDistributionPoint() {
        super("DISTRIBUTIONPOINT");
    }

    public void loadRelatedInfo(DistributionPoint distributionPoint) {
        // The mapper sets the department on the passed object as a side effect, and the returned
        // department is discarded. Because of the inner join, a point without a department gives
        // no row, so EmptyResultDataAccessException is thrown and the point stays unchanged.
        jdbcTemplate.queryForObject("SELECT d.DEPARTMENT_ID, d.NUMBER, d.CUSTOMER_ID FROM DISTRIBUTIONPOINT dp"
                + " JOIN DEPARTMENT d ON d.DEPARTMENT_ID = dp.DEPARTMENT_ID WHERE dp.DISTRIBUTIONPOINT_ID = ?", (rs, row) -> {
                    Department department = new Department(rs.getLong(1));
                    department.setNumber(rs.getLong(2));
                    department.setCustomer(new Customer(rs.getLong(3)));
                    distributionPoint.setDepartment(department);
                    return department;
                }, distributionPoint.getID());
    }
}
