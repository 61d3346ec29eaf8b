/*
 * A stored invoice header with its number, invoicing business unit, debtor, document type, parent
 * header ID and date.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Debtor;
import obvatia.bl.plant.BusinessUnit;

import java.sql.Date;

import lombok.Getter;
import lombok.Setter;

/** An invoice (document type 1) or a statement of invoices (document type 2). */
@Getter
@Setter
public class InvoiceHeader extends PersistentObject {
    private long invoiceNumber;
    private BusinessUnit invoiceBusinessUnit;
    private Debtor debtor;
    private int documentType;
    /**
     * Kept as the plain ID of another header rather than as an object, so it must be looked up
     * before use.
     */
    private long parentInvoiceHeaderID;
    private Date invoiceDate;

    public InvoiceHeader(long ID) {
        super(ID);
    }
}
