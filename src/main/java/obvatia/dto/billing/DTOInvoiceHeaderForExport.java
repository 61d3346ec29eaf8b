/*
 * Carries the fields of one invoice header needed to export it, with Lombok generating a getter
 * and setter for each field.
 */
package obvatia.dto.billing;

import java.sql.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DTOInvoiceHeaderForExport {
    private long ID;
    private long invoiceNumber;
    private long parentInvoiceHeaderID;
    private int documentType;
    private Date invoiceDate;
    private String invoicePdfTemplate;
    private long debtorNumber;
    private long ihClientNumber;
    private String contactPersonEmail;
    private boolean custBillingInfoAttachInvoiceCopies;
    private boolean custBillingInfoMergePDF;
}
