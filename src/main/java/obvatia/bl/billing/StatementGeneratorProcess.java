/*
 * STAND-IN for the invoice report renderer: each invoice of a statement becomes one plain PDF page
 * with its number, date and debtor, written to {@code <path><debtor number>/Invoice_<number>_<yyyyMMdd>.pdf},
 * the name the statement e-mail looks for. The real layouts (templates, merging, company variants)
 * are not rendered; their arguments are taken and left unused.
 */
package obvatia.bl.billing;

import obvatia.dal.billing.PDInvoiceHeader;
import obvatia.dto.billing.DTOInvoiceHeaderForExport;
import obvatia.spring.IABSInjectable;

import java.io.File;
import java.io.IOException;
import java.time.format.DateTimeFormatter;
import java.util.Set;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.springframework.stereotype.Service;

@Service
public class StatementGeneratorProcess implements IABSInjectable {
    /**
     * Supplies the invoice rows of a statement to generateInvoiceReportsForStatement.
     */
    private PDInvoiceHeader pdInvoiceHeader;

    public void attachAndPrintInvoices(Object option1, Object option2, long statementNumber, String pdfExportPath,
                                       boolean flag1, int reportType, boolean mergePdf, boolean isAMM, Object option3)
            throws IOException {
        // Passing null as the number filter selects every invoice of the statement.
        generateInvoiceReportsForStatement(statementNumber, pdfExportPath, flag1, reportType, mergePdf, isAMM, option3, null);
    }

    /**
     * A non-null invoiceNumbers renders only the invoices it contains, so an empty set renders
     * nothing.
     */
    public void generateInvoiceReportsForStatement(long statementNumber, String pdfExportPath, boolean flag1, int reportType,
                                                   boolean mergePdf, boolean isAMM, Object option,
                                                   Set<Long> invoiceNumbers) throws IOException {
        for (DTOInvoiceHeaderForExport invoice : pdInvoiceHeader.getInvoicesInfoForExport(statementNumber, false)) {
            // Invoice numbers are boxed for contains, so the set must hold Long values.
            if (invoiceNumbers == null || invoiceNumbers.contains(invoice.getInvoiceNumber())) {
                // The debtor number is appended to pdfExportPath with no separator, so the path
                // must end with one. The folder must already exist, or save fails with an
                // IOException. BASIC_ISO_DATE writes the date as yyyyMMdd with no dashes, and a
                // null invoice date throws here.
                render(invoice, new File(pdfExportPath + invoice.getDebtorNumber(), "Invoice_" + invoice.getInvoiceNumber() + "_"
                        + invoice.getInvoiceDate().toLocalDate().format(DateTimeFormatter.BASIC_ISO_DATE) + ".pdf"));
            }
        }
    }

    /**
     * Builds a one-page PDF on PDFBox's default page, which is US Letter at 612 by 792 points.
     */
    private static void render(DTOInvoiceHeaderForExport invoice, File file) throws IOException {
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            // The inner try closes the content stream before save runs; PDFBox needs it closed
            // before the page can be written.
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
                // Starts the text 72 points, one inch, from the left and 720 points up, that is 72
                // points below the top of the 792-point page.
                content.newLineAtOffset(72, 720);
                // The standard Helvetica font encodes only WinAnsi characters, so any other
                // character in the text makes showText throw.
                content.showText("Invoice " + invoice.getInvoiceNumber() + " of " + invoice.getInvoiceDate() + ", debtor "
                        + invoice.getDebtorNumber());
                content.endText();
            }
            // Replaces any existing file of the same name; the outer try then closes the document.
            document.save(file);
        }
    }
}
