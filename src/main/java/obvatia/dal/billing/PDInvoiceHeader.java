/*
 * Reads invoice headers together with the debtor and business unit columns needed to export them,
 * and writes a header's e-mail status. getInvoicesInfoForExport runs one shared query and maps
 * each row onto the export bean. It filters either by one header's ID or by a statement number
 * reached through the statement lines. getInvoiceInfoForExport reuses that query for a single
 * header, loads the header itself, and then copies two of the exported values onto its debtor and
 * business unit.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.dal.PDGeneric;
import obvatia.dto.billing.DTOInvoiceHeaderForExport;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class PDInvoiceHeader extends PDGeneric<InvoiceHeader> {
    /**
     * The column aliases match the export bean's property names, which the bean row mapper needs
     * to fill it; callers append the WHERE or JOIN clause and the ordering.
     */
    private static final String EXPORT = "SELECT ih.INVOICEHEADER_ID ID, ih.INVOICENUMBER, ih.PARENTINVOICEHEADER_ID,"
            + " ih.DOCUMENTTYPE, ih.INVOICEDATE, bu.INVOICEPDFTEMPLATE, d.NUMBER DEBTORNUMBER, d.CLIENTNUMBER IHCLIENTNUMBER,"
            + " d.CONTACTPERSONEMAIL, d.ATTACHINVOICECOPIES CUSTBILLINGINFOATTACHINVOICECOPIES, d.MERGEPDF CUSTBILLINGINFOMERGEPDF"
            + " FROM INVOICEHEADER ih JOIN DEBTOR d ON d.DEBTOR_ID = ih.DEBTOR_ID"
            + " JOIN BUSINESSUNIT bu ON bu.BUSINESSUNIT_ID = ih.INVOICEBUSINESSUNIT_ID";

    private final BeanPropertyRowMapper<DTOInvoiceHeaderForExport> exportRow =
            new BeanPropertyRowMapper<>(DTOInvoiceHeaderForExport.class);

    public PDInvoiceHeader() {
        super("INVOICEHEADER");
        // With this set, a NULL column read into a primitive property leaves that property at its
        // default, 0 or false, instead of making the row mapping fail.
        exportRow.setPrimitivesDefaultedForNullValue(true);
    }

    /** The statement's own row when true; the invoices on the lines of the statement of that number when false. */
    public List<DTOInvoiceHeaderForExport> getInvoicesInfoForExport(long statementIDOrNumber, boolean statementItself) {
        // The same argument fills whichever placeholder is chosen; in the statement branch the
        // join yields one row per matching statement line, sorted by invoice number.
        return jdbcTemplate.query(EXPORT + (statementItself ? " WHERE ih.INVOICEHEADER_ID = ?"
                        : " JOIN STATEMENTLINE sl ON sl.INVOICEHEADER_ID = ih.INVOICEHEADER_ID WHERE sl.STATEMENTNUMBER = ?")
                + " ORDER BY ih.INVOICENUMBER", exportRow, statementIDOrNumber);
    }

    /** The header read again, with its debtor's number and its business unit's PDF template. */
    public InvoiceHeader getInvoiceInfoForExport(InvoiceHeader invoiceHeader, boolean flag) {
        // getFirst throws NoSuchElementException on an empty result, so an unknown header ID fails
        // here before anything is loaded.
        DTOInvoiceHeaderForExport row = getInvoicesInfoForExport(invoiceHeader.getID(), true).getFirst();
        loadInfo(invoiceHeader);
        // Copied only after loadInfo, so the values land on whatever debtor and business unit
        // objects the load leaves on the header.
        invoiceHeader.getDebtor().setNumber(row.getDebtorNumber());
        invoiceHeader.getInvoiceBusinessUnit().setInvoicePdfTemplate(row.getInvoicePdfTemplate());
        return invoiceHeader;
    }

    /** 2 sent, 4 not sent. */
    public void updateEmailStatus(long invoiceHeaderID, int status) {
        updateColumn("INVOICEHEADER", "EMAILSTATUS", invoiceHeaderID, status);
    }
}
