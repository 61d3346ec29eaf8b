/*
 * Tests MessageStatementService, which turns a statement invoice header into e-mail messages with
 * PDF attachments. Each test builds a debtor with two addresses, a statement header, its route
 * transaction, invoices on statement lines and a one-page statement PDF under a temporary export
 * folder. The test then calls fillMessageDetailsForStatement and reads back attachment paths, the
 * header's EMAILSTATUS, the route transaction's STATUS and the written log. Invoice copies are
 * merged into the statement only when the debtor asks for them, and a size limit from
 * SYSTEMSETTING can stop the e-mail altogether.
 */
package obvatia.bl.message;

import obvatia.BackendTest;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RALogFile;
import obvatia.bl.customer.Debtor;
import obvatia.bl.plant.BusinessUnit;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MessageStatementServiceTest extends BackendTest {
    @Autowired
    private MessageStatementService messageStatementService;
    /**
     * JUnit creates this folder for each test and deletes it afterwards.
     */
    @TempDir
    private Path folder;

    @BeforeEach
    void settings() throws Exception {
        openSession("WS1");
        // MERGE keeps one e-mail setting 901 for document type 2, the type the statement header is
        // given below.
        jdbc.update("MERGE INTO EMAILSETTING (EMAILSETTING_ID, PLANT_ID, DOCUMENTTYPE, BODY) KEY (EMAILSETTING_ID) VALUES (901, 901, 2, 'Dear customer')");
        // The export path ends with a separator so the service can append the debtor folder and
        // file name to it.
        jdbc.update("UPDATE SYSTEMSETTING SET SETTINGVALUE = ? WHERE CODE = 'PDFEXPORTPATH'", folder + File.separator);
    }

    /** A statement of the debtor, with its PDF in the debtor's folder, and invoices on its lines. */
    private InvoiceHeader statement(long debtorNumber, boolean copies, String... invoiceDates) throws Exception {
        // Both addresses share one field, split by a semicolon, which is why each test expects one
        // attachment per address; ATTACHINVOICECOPIES and MERGEPDF both follow the copies flag.
        long debtor = insert("INSERT INTO DEBTOR (NUMBER, CONTACTPERSONEMAIL, ATTACHINVOICECOPIES, MERGEPDF) VALUES (?, ?, ?, ?)",
                debtorNumber, "a@example.com; b@example.com", copies, copies);
        long statement = insert("INSERT INTO INVOICEHEADER (INVOICENUMBER, DOCUMENTTYPE, INVOICEBUSINESSUNIT_ID, DEBTOR_ID,"
                + " INVOICEDATE) VALUES (?, 2, 901, ?, '2026-11-30')", debtorNumber, debtor);
        insert("INSERT INTO ROUTETRANSACTION (INVOICEHEADER_ID) VALUES (?)", statement);
        for (int i = 0; i < invoiceDates.length; i++) {
            // Invoices are numbered debtorNumber * 10 + i, so debtor 512 gets 5120 and 5121 in the
            // order their dates are given.
            long invoice = insert("INSERT INTO INVOICEHEADER (INVOICENUMBER, DOCUMENTTYPE, INVOICEBUSINESSUNIT_ID, DEBTOR_ID,"
                    + " INVOICEDATE) VALUES (?, 1, 901, ?, ?)", debtorNumber * 10 + i, debtor, invoiceDates[i]);
            // Statement lines find the statement through STATEMENTNUMBER, which equals the debtor
            // number.
            insert("INSERT INTO STATEMENTLINE (STATEMENTNUMBER, INVOICEHEADER_ID) VALUES (?, ?)", debtorNumber, invoice);
        }
        Files.createDirectories(folder.resolve(String.valueOf(debtorNumber)));
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            // The file name is built from the debtor number and the statement's invoice date,
            // inside a folder named by the debtor number.
            document.save(folder.resolve(debtorNumber + "/Statement_" + debtorNumber + "_20261130.pdf").toFile());
        }
        // The header is built in memory with only the IDs and debtor number set, not loaded from
        // the database.
        InvoiceHeader header = new InvoiceHeader(statement);
        header.setDebtor(new Debtor(debtor));
        header.getDebtor().setNumber(debtorNumber);
        header.setInvoiceBusinessUnit(new BusinessUnit(901));
        return header;
    }

    private List<String> attachments(InvoiceHeader header) {
        // One attachment path per e-mail message, ordered by recipient address so both recipients'
        // paths appear in a fixed order.
        return jdbc.queryForList("SELECT a.FILEPATH FROM INVOICEHEADERMESSAGE l JOIN MESSAGEATTACHMENT a ON a.MESSAGE_ID = l.MESSAGE_ID"
                + " JOIN MESSAGEEMAIL e ON e.MESSAGE_ID = l.MESSAGE_ID WHERE l.INVOICEHEADER_ID = ? ORDER BY e.TOADDRESS", String.class, header.getID());
    }

    @Test
    void statementWithInvoiceCopiesIsMergedInDateOrderAndQueuedForEachAddress() throws Exception {
        // Invoice 5120 carries the later date and 5121 the earlier one.
        InvoiceHeader header = statement(512, true, "2026-11-20", "2026-11-03");
        messageStatementService.fillMessageDetailsForStatement(header, "SendStatementForRA", new RALogFile(folder.resolve("log")));

        String merged = folder.resolve("512/Statement_512_InvoiceCopies.PDF").toString();
        assertEquals(List.of(merged, merged), attachments(header));
        // The header's EMAILSTATUS and the route transaction's STATUS both become 2 when the
        // merged e-mail is queued.
        assertEquals(List.of(2, 2), List.of(value("SELECT EMAILSTATUS FROM INVOICEHEADER WHERE INVOICEHEADER_ID = ?", header.getID()),
                value("SELECT STATUS FROM ROUTETRANSACTION WHERE INVOICEHEADER_ID = ?", header.getID())));
        try (PDDocument document = Loader.loadPDF(new File(merged))) {
            String text = new PDFTextStripper().getText(document);
            // Three pages: the one-page statement plus the two invoice copies.
            assertEquals(3, document.getNumberOfPages());
            // 5121 comes before 5120 although its number is higher, so the copies are ordered by
            // invoice date; the full text is shown if this fails.
            assertTrue(text.indexOf("Invoice 5121") < text.indexOf("Invoice 5120"), text);
        }
    }

    @Test
    void statementOverTheSizeLimitIsNotSentAndUnderItIsSentAlone() throws Exception {
        // With a limit of 0 no e-mail is made: EMAILSTATUS becomes 4, the log says so and no
        // attachment exists.
        jdbc.update("UPDATE SYSTEMSETTING SET SETTINGVALUE = '0' WHERE CODE = 'EMAILPDFMAXIMUMSIZE'");
        InvoiceHeader header = statement(513, false, "2026-11-20");
        Path log = folder.resolve("log");
        messageStatementService.fillMessageDetailsForStatement(header, "SendStatement", new RALogFile(log));
        assertEquals(4, value("SELECT EMAILSTATUS FROM INVOICEHEADER WHERE INVOICEHEADER_ID = ?", header.getID()));
        assertTrue(Files.readString(log).contains("Invoice 513 cannot be sent: no e-mail was made."));
        assertEquals(List.of(), attachments(header));

        jdbc.update("UPDATE SYSTEMSETTING SET SETTINGVALUE = '5' WHERE CODE = 'EMAILPDFMAXIMUMSIZE'");
        // Under a limit of 5 the same header is sent, each address gets the statement PDF alone as
        // copies are off, and the route transaction status is 0.
        messageStatementService.fillMessageDetailsForStatement(header, "SendStatement", new RALogFile(log));
        String statementFile = folder.resolve("513/Statement_513_20261130.pdf").toString();
        assertEquals(List.of(statementFile, statementFile), attachments(header));
        assertEquals(0, value("SELECT STATUS FROM ROUTETRANSACTION WHERE INVOICEHEADER_ID = ?", header.getID()));
    }
}
