/*
 * A data record of one weighing of a container. It ties the weighing to the customer side, the
 * employee and a packing note held by ID, and keeps creation and transfer details; it has no logic
 * beyond its accessors.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;

import java.sql.Date;
import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class WeighingTransaction extends PersistentObject {
    /**
     * Has only one constant, DELIVERABLE_OR_NOT_APPLICABLE, so the field holds either that value
     * or null.
     */
    public enum ExchangeCartUndeliverable {
        DELIVERABLE_OR_NOT_APPLICABLE
    }

    private Date weighingDate;
    private BusinessUnit businessUnit;
    private Container container;
    private long containerType;
    private Customer customer;
    private Department department;
    private DistributionPoint distributionPoint;
    private int weighingCategory;
    private double grossWeight;
    private double tareWeight;
    private int weightDecimals;
    private int weighingSequenceNr;
    private Employee employee;
    private int weighingTransactionType;
    private int origin;
    /**
     * The creating workstation is kept as text, not as a Workstation object.
     */
    private String creationWorkstation;
    private String brandType;
    private Date lastInDate;
    private Route lastInRoute;
    private Date deliveryDate;
    private Timestamp creationTimestamp;
    private SysUserProfile creationUser;
    private int transferStatus;
    private ExchangeCartUndeliverable exchangeCartUndeliverable;
    /**
     * A plain ID, as in PackingNoteContainer, not a PackingNote reference.
     */
    private long packingNoteID;
}
