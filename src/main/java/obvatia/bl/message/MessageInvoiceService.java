/*
 * Finds a debtor's invoice and statement PDFs on disk, builds a bill-to text for messages, and
 * records files as attachments of a message. getPDFPath returns the export root only when the
 * debtor's subfolder exists. That root fits the pdfExportPath argument of
 * getFilesToSendNotConsolidateAndStatement, which appends the debtor number itself. Attachments
 * are written one per file name through the PDMessage DAO.
 */
package obvatia.bl.message;

import obvatia.bl.GenericService;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.dal.message.PDMessage;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSResourceBundle;

import java.io.File;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The invoice PDFs of the e-mails. They lie in a folder per debtor number under the setting
 * PDFEXPORTPATH, named {@code Invoice_<number>_<yyyyMMdd>.pdf} or {@code Statement_<number>_...}.
 */
@Service
public class MessageInvoiceService extends GenericService {
    private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
    private PDMessage pdMessage;

    public String getPDFPath(long debtorNumber) {
        String path = systemSettingsAndModulesMgr.getStringSettingValue("PDFEXPORTPATH");
        // Returns the root, not the debtor folder, and null when the setting is missing or the
        // folder is absent; e.g. root /exports and debtor 1234 gives /exports only if
        // /exports/1234 is a directory.
        return path != null && new File(path, String.valueOf(debtorNumber)).isDirectory() ? path : null;
    }

    public File[] getFilesToSendNotConsolidateAndStatement(InvoiceHeader invoiceHeader, int reportType, String pdfExportPath) {
        // Document type 2 picks the statement prefix and any other type the invoice one; the
        // trailing underscore keeps invoice 5001 from matching Invoice_50011_... files.
        String prefix = (invoiceHeader.getDocumentType() == 2 ? "statement_" : "invoice_") + invoiceHeader.getInvoiceNumber() + "_";
        // Names are lowercased before both checks, so Invoice_5001_x.PDF matches; listFiles gives
        // null when the debtor folder is not a directory and an empty array when nothing matches.
        return new File(pdfExportPath, String.valueOf(invoiceHeader.getDebtor().getNumber())).listFiles(
                (folder, name) -> name.toLowerCase().startsWith(prefix) && name.toLowerCase().endsWith(".pdf"));
    }

    public String getBillToCustomerAndClientNumberMsg(ABSResourceBundle res, long debtorNumber, long clientNumber) {
        // The text starts with a space and an opening parenthesis so it can be appended straight
        // after another text; both labels come from the resource bundle.
        return " (" + res.getString("Bill_to_customer") + " " + debtorNumber + ", " + res.getString("Client_number") + " "
                + clientNumber + ")";
    }

    public void createMessageAttachment(List<String> files, Object option, Message message) {
        // One createMessageAttachment call per listed name, in list order; an empty list writes
        // nothing.
        for (String file : files) {
            pdMessage.createMessageAttachment(message, file);
        }
    }
}
