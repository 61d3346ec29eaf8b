/*
 * Emails a customer statement as PDF attachments. It validates the email setting, the recipients
 * and the export folder, then collects the statement PDF. When the customer's billing info asks
 * for invoice copies and the size check passes, it adds those copies, generating any that are
 * missing, and can merge everything into one PDF. One message is then created per recipient,
 * provided the total size stays under the configured limit. Finally the email status is recorded
 * on the statement header. Validation failures are thrown as exceptions and caught in the entry
 * method, which only logs them.
 */
package obvatia.bl.message;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.billing.ContactPersonMailsService;
import obvatia.bl.billing.EmailInvoicesProcess;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RALogFile;
import obvatia.bl.billing.StatementGeneratorProcess;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Debtor;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.billing.PDInvoiceHeader;
import obvatia.dal.billing.PDRouteTransaction;
import obvatia.dal.billing.PDStatementLine;
import obvatia.dal.message.PDMessage;
import obvatia.dto.billing.DTOInvoiceHeaderForExport;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.DatabaseSettingsCache;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSCollectionsUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.PdfUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * Every method reads the collaborator fields and none of them assigns any field, so the class
 * holds no per-call state between sends.
 */
@Service
public class MessageStatementService extends GenericService {
  private PDInvoiceHeader pdInvoiceHeader;
  private DatabaseSettingsCache databaseSettingsCache;
  private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
  private MessageService messageService;
  private MessageInvoiceService messageInvoiceService;
  private PDMessage pdMessage;
  private PDStatementLine pdStatementLine;
  private PDRouteTransaction pdRouteTransaction;

  /**
   * Entry point. A failed check throws inside the try, and the catch only logs it, so
   * updateEmailStatus is skipped and the stored status is left untouched in that case.
   */
  public void fillMessageDetailsForStatement(InvoiceHeader statementHeader, String dlgName,
      RALogFile raLog) throws ServerArchipelException {
    ABSResourceBundle res = ABSResourceBundle.getBundle("SendInvoice_Res");

    // This lookup sits outside the try because the catch block also needs ih. An empty result
    // therefore throws IndexOutOfBoundsException straight to the caller.
    DTOInvoiceHeaderForExport ih = pdInvoiceHeader
        .getInvoicesInfoForExport(statementHeader.getID(), true).get(0);
    try {
      EmailSetting emailSetting = checkEmailSetting(raLog, res);
      List<String> toEmails = ContactPersonMailsService.getContactPersonEmails(ih.getContactPersonEmail());

      // Recipients are checked before any PDF is collected or generated, so a missing address
      // costs no file work.
      checkToEmails(raLog, res, ih, toEmails);

      List<String> listFilesToSend = getStatementsToSend(raLog, ih, statementHeader, res);
      // 4 marks the statement as not sent
      int status = 2;

      // Every recipient gets a separate message carrying the same attachment list and its own link
      // to the statement header.
      if (!listFilesToSend.isEmpty() && isEmailSizeWithinLimit(emailSetting, listFilesToSend)) {
        for (String toEmail : toEmails) {
          Message message = messageService.createMessageWithBusinessUnit(dlgName,
              1, statementHeader.getInvoiceBusinessUnit().getID());

          messageService.createMessageEmailWithSettings(message, toEmail, emailSetting);
          pdMessage.createDocumentMessageLink(statementHeader.getID(), message.getID(),
              "INVOICEHEADERMESSAGE");
          messageInvoiceService.createMessageAttachment(listFilesToSend, null, message);
        }
      } else {
        // Covers both an empty file list and an oversized one; the same "cannot be sent" text is
        // logged for either.
        status = 4;

        writeMsgError(raLog, getErrorMesage(res, ih.getInvoiceNumber(), null));
      }

      // Runs for status 2 and status 4 alike, so a too-large statement is still recorded with its
      // not-sent status.
      updateEmailStatus(statementHeader, dlgName, raLog, ih.getContactPersonEmail(), status);
    } catch (Exception ex) {

      ExceptionHandlerServer.handleWithLogOnly(ex, getErrorMesage(res, ih.getInvoiceNumber(), ex));

    }
  }

  /**
   * Always stores the status. Route transactions are marked processed only when called from the
   * "SendStatementForRA" dialog. The success line is logged only when the status is not 4 and a
   * log is present.
   */
  private void updateEmailStatus(InvoiceHeader invoiceHeader, String dlgName, RALogFile raLog,
      String emailAddress, int status) throws ServerArchipelException {
    pdInvoiceHeader.updateEmailStatus(invoiceHeader.getID(), status);

    if ("SendStatementForRA".equals(dlgName)) {
      pdRouteTransaction.updateTransWithIHToProcessed(invoiceHeader.getID(),
          2, null);
    }

    if (status != 4 && raLog != null) {
      raLog.write(
          "Statement " + invoiceHeader.getInvoiceNumber() + " sent by email to " + emailAddress, 1);
    }
  }

  /**
   * The export folder is resolved first and throws when null. The statement is re-read as document
   * type 2 and placed first in the list, which orderInvoicesForMerge relies on. Invoice copies are
   * added only when the customer flag is set and the size check passes.
   */
  private List<String> getStatementsToSend(RALogFile raLog, DTOInvoiceHeaderForExport ih,
      InvoiceHeader statementHeader, ABSResourceBundle res) throws Exception {
    String pdfExportPath = checkExportPath(ih, statementHeader.getDebtor().getNumber(), res);
    List<InvoiceHeader> listInvoicesToSend = new ArrayList<>();

    statementHeader.setDocumentType(2);
    statementHeader = pdInvoiceHeader.getInvoiceInfoForExport(statementHeader, true);

    listInvoicesToSend.add(statementHeader); // add statement to list of files to send

    boolean attachInvoices = ih.isCustBillingInfoAttachInvoiceCopies()
        && EmailInvoicesProcess.checkSizeForInvoicesToAttach(raLog, null, null, null,
            ih.getInvoiceNumber(), pdStatementLine);

    addToListInvoicesToSend(ih, statementHeader.getDebtor(), pdfExportPath, listInvoicesToSend,
        attachInvoices);

    return getListFilesToSend(raLog, ih, pdfExportPath, listInvoicesToSend, res);
  }

  /**
   * Each header resolves its files with document code 22. Paths are de-duplicated per header only,
   * and any path containing "InvoiceCopies" is dropped so that an earlier merge result is never
   * attached again. A file that is missing or unreadable aborts the whole send.
   */
  private List<String> getListFilesToSend(RALogFile raLog, DTOInvoiceHeaderForExport ih,
      String pdfExportPath, List<InvoiceHeader> listInvoicesToSend, ABSResourceBundle res)
      throws Exception {
    List<String> listFilesToSend = new ArrayList<>();

    for (InvoiceHeader invoiceToSend : listInvoicesToSend) {
      File[] filesToSend = messageInvoiceService.getFilesToSendNotConsolidateAndStatement(
          invoiceToSend, 22, pdfExportPath);
      if (filesToSend != null) {
        List<String> filesToSendPath = Arrays.stream(filesToSend).map(File::getAbsolutePath)
            .distinct().filter(fileName -> !fileName.contains("InvoiceCopies"))
            .collect(Collectors.toList());
        for (String filePath : filesToSendPath) {
          checkFile(raLog, ih, filePath, res);

          listFilesToSend.add(filePath);
        }
      }
    }

    // Keyed on the customer flags rather than on attachInvoices, so the list is merged even when
    // it holds only the statement. For example, statement 1234, debtor 55 and export path "/exp/"
    // give the single file "/exp/55/Statement_1234_InvoiceCopies.PDF".
    if (ih.isCustBillingInfoAttachInvoiceCopies() && ih.isCustBillingInfoMergePDF()) {
      String folderExport = pdfExportPath + ih.getDebtorNumber() + File.separator;
      orderInvoicesForMerge(listFilesToSend);
      ArrayList<String> mergedFilesToSend = new ArrayList<>();
      PdfUtils.mergePdfFiles(
          folderExport + "Statement_" + ih.getInvoiceNumber() + "_InvoiceCopies.PDF",
          listFilesToSend);
      mergedFilesToSend
          .add(folderExport + "Statement_" + ih.getInvoiceNumber() + "_InvoiceCopies.PDF");

      listFilesToSend = mergedFilesToSend;
    }

    return listFilesToSend;
  }

  /**
   * A null result from the lookup is treated as no invoices. Each row becomes a lightweight header
   * that shares the statement's debtor, and the PDFs are then ensured before any paths are read.
   */
  private void addToListInvoicesToSend(DTOInvoiceHeaderForExport ih, Debtor debtor,
      String pdfExportPath, List<InvoiceHeader> listInvoicesToSend, boolean attachInvoices)
      throws Exception {
    if (!attachInvoices) return;

    List<DTOInvoiceHeaderForExport> invoices = Optional
        .ofNullable(pdInvoiceHeader.getInvoicesInfoForExport(ih.getInvoiceNumber(), false))
        .orElse(Collections.emptyList());

    listInvoicesToSend.addAll(
        invoices.stream().map(dtoInvoice -> getInvoiceFromDTO(debtor, dtoInvoice)).toList());
    attachAndPrintInvoices(ih, pdfExportPath, listInvoicesToSend);
  }

  private void attachAndPrintInvoices(DTOInvoiceHeaderForExport ih, String pdfExportPath,
      List<InvoiceHeader> listInvoicesToSend) throws Exception {
    // Compared case-insensitively with the company short name and passed on to the generators.
    boolean isAMM = CustomerCode.AMM.getCode().equalsIgnoreCase(databaseSettingsCache.getCompanyShortName());
    boolean forceRegeneratePdf = systemSettingsAndModulesMgr.hasModule(ABSModules.UNFCUSTOM)
        || systemSettingsAndModulesMgr.hasModule(ABSModules.AMMCUSTOM);

    // With either custom module present, every invoice PDF for the statement is regenerated and
    // the per-file check below is skipped.
    if (forceRegeneratePdf) {
      Main.getBean(StatementGeneratorProcess.class).attachAndPrintInvoices(null, null,
          ih.getInvoiceNumber(), pdfExportPath, false, 99,
          ih.isCustBillingInfoMergePDF(), isAMM, null);
      return;
    }
    Set<Long> invoiceNumbersMissingPdf = new HashSet<>();
    for (InvoiceHeader invoiceToSend : listInvoicesToSend) {
      // Only document type 1 is checked here, so the statement, which was set to type 2, is never
      // treated as missing.
      if (invoiceToSend.getDocumentType() == 1) {
        File[] filesToSend =
            messageInvoiceService.getFilesToSendNotConsolidateAndStatement(invoiceToSend,
                22, pdfExportPath);
        // Both a null and an empty file array count as missing. Only those invoice numbers are
        // handed on for generation.
        if (filesToSend == null || filesToSend.length == 0) {
          invoiceNumbersMissingPdf.add(invoiceToSend.getInvoiceNumber());
        }
      }
    }
    if (ABSCollectionsUtils.isNotEmpty(invoiceNumbersMissingPdf)) {
      Main.getBean(StatementGeneratorProcess.class).generateInvoiceReportsForStatement(
          ih.getInvoiceNumber(), pdfExportPath, false, 99,
          ih.isCustBillingInfoMergePDF(), isAMM, null, invoiceNumbersMissingPdf);
    }
  }

  /**
   * With an exception, its message is appended after the "cannot_be_sent_" text; without one, the
   * "cannot_be_sent_No" text is used instead.
   */
  private static String getErrorMesage(ABSResourceBundle res, long invoiceNumber, Exception ex) {
    if (ex != null) {
      return res.getString("Invoice") + " " + invoiceNumber + " "
          + res.getString("cannot_be_sent_") + " " + ex.getMessage();
    }

    return res.getString("Invoice") + " " + invoiceNumber + " " + res.getString("cannot_be_sent_No");

  }


  /**
   * The setting is in megabytes and is multiplied by 1048576. Paths that do not exist or are not
   * regular files add zero. The body is measured in the platform default charset. Example: a
   * setting of "5" gives 5,242,880, so a 2,000-byte body plus 5,240,880 attachment bytes is not
   * within the limit because the test is strict. A non-numeric setting throws
   * NumberFormatException, which the entry method's catch logs.
   */
  private boolean isEmailSizeWithinLimit(EmailSetting emailSetting, List<String> listFilesToSend)
      throws Exception {
    long bytesEmailPdfMaximumSize = 1048576L * Long.parseLong(systemSettingsAndModulesMgr
        .getStringSettingValue("EMAILPDFMAXIMUMSIZE"));
    long attachmentsSize = listFilesToSend.stream()
        .filter(file -> new File(file).exists() && new File(file).isFile())
        .mapToLong(file -> new File(file).length()).sum();

    long bytesAttachments = emailSetting.getBody().getBytes().length + attachmentsSize;

    return bytesAttachments < bytesEmailPdfMaximumSize;
  }

  /**
   * Looks up the setting for document type 2. The error text names the plant of the session's
   * current business unit, and the problem is both logged and thrown.
   */
  private EmailSetting checkEmailSetting(RALogFile raLog, ABSResourceBundle res) throws Exception {
    EmailSetting emailSetting = messageService.getEmailSetting(2);
    if (emailSetting == null) {
      String msg = res.getString("Email_Settings_for") + " "
          + getSession().getCurrentBusinessUnit().getPlant().getCode() + " "
          + res.getString("for_document_type") + " " + res.getString("Statement") + " "
          + res.getString("not_defined_process");
      writeMsgError(raLog, msg);
      throw new Exception(msg);
    }
    return emailSetting;
  }

  /**
   * Copies only the fields the file lookup and PDF generation read. A fresh BusinessUnit exists
   * only to carry the PDF template.
   */
  private static InvoiceHeader getInvoiceFromDTO(Debtor debtor,
      DTOInvoiceHeaderForExport dtoInvoce) {

    InvoiceHeader tempIh = new InvoiceHeader(dtoInvoce.getID());
    tempIh.setInvoiceNumber(dtoInvoce.getInvoiceNumber());
    tempIh.setParentInvoiceHeaderID(dtoInvoce.getParentInvoiceHeaderID());
    tempIh.setInvoiceBusinessUnit(new BusinessUnit());
    tempIh.getInvoiceBusinessUnit().setInvoicePdfTemplate(dtoInvoce.getInvoicePdfTemplate());
    tempIh.setInvoiceDate(dtoInvoce.getInvoiceDate());

    tempIh.setDocumentType(dtoInvoce.getDocumentType());

    tempIh.setDebtor(debtor);
    return tempIh;
  }

  /**
   * Writes at level 3 and does nothing when no log file is given.
   */
  protected void writeMsgError(RALogFile raLogFile, String msg) {
    if (raLogFile != null) {
      raLogFile.write(msg, 3);
    }
  }

  /**
   * The message names the statement, the bill-to and client numbers, and the exact path. It is
   * logged and then thrown, so the first bad file stops the send.
   */
  private void checkFile(RALogFile raLog, DTOInvoiceHeaderForExport ih, String fileNameToSend,
      ABSResourceBundle res) throws Exception {
    File file = new File(fileNameToSend);
    if (!file.exists() || !file.canRead()) {
      String msg = res.getString("Error_while_sending3") + " " + res.getString("email") + " "
          + res.getString("Statement") + " " + ih.getInvoiceNumber()
          + messageInvoiceService.getBillToCustomerAndClientNumberMsg(res, ih.getDebtorNumber(),
              ih.getIhClientNumber())
          + ". " + res.getString("File_s_") + " " + fileNameToSend + " "
          + res.getString("not_found_");
      writeMsgError(raLog, msg);

      throw new Exception(msg);
    }
  }

  /**
   * Unlike the other checks, this one throws without writing to the log file.
   */
  private String checkExportPath(DTOInvoiceHeaderForExport ih, long debtorNumber,
      ABSResourceBundle res) throws Exception {
    String pdfExportPath = messageInvoiceService.getPDFPath(debtorNumber);
    if (pdfExportPath == null) {
      String msg = res.getString("Error_while_sending2") + " " + res.getString("email") + " "
          + res.getString("Statement") + " " + ih.getInvoiceNumber()
          + messageInvoiceService.getBillToCustomerAndClientNumberMsg(res, ih.getDebtorNumber(),
              ih.getIhClientNumber())
          + ". " + res.getString("Folder") + " " + pdfExportPath + debtorNumber + File.separator
          + " " + res.getString("not_found_");
      throw new Exception(msg);
    }
    return pdfExportPath;
  }

  private void checkToEmails(RALogFile raLog, ABSResourceBundle res, DTOInvoiceHeaderForExport ih,
      List<String> toEmails) throws Exception {
    if (toEmails.isEmpty()) {
      String msg = res.getString("Error_while_sending") + " " + res.getString("Statement") + " "
          + ih.getInvoiceNumber() + messageInvoiceService.getBillToCustomerAndClientNumberMsg(res,
              ih.getDebtorNumber(), ih.getIhClientNumber())
          + ". " + res.getString("To_Email_not_found_");
      writeMsgError(raLog, msg);

      throw new Exception(msg);
    }
  }

  /**
   * The list is changed in place, so it must be mutable. The head element, the statement, is
   * removed, the rest are sorted, and the statement is put back at index 0 so it stays first in
   * the merged PDF.
   */
  protected void orderInvoicesForMerge(List<String> listFilesToSend) {
    if (ABSCollectionsUtils.isEmpty(listFilesToSend)) {
      return;
    }
    String statementName = listFilesToSend.remove(0);
    listFilesToSend.sort(new FileNameInvoiceComparator());
    listFilesToSend.add(0, statementName);
  }

  /**
   * Orders paths by the text between the last underscore and ".pdf", compared as plain strings.
   * For example, "a_b_c.pdf" yields "c".
   */
  private static class FileNameInvoiceComparator implements Comparator<String>, Serializable {
    @Override
    public int compare(String o1, String o2) {
      return extractInvoiceDate(o1).compareTo(extractInvoiceDate(o2));
    }

    private static String extractInvoiceDate(String fileName) {

      // A null name, or a first line with no underscore or no ".pdf" after it, yields "" and sorts
      // first. Lowercasing lets ".PDF" names match. Only the first line of the name is read.
      return fileName == null ? ""
          : fileName.toLowerCase().lines().map(f -> {
            int start = f.lastIndexOf('_') + 1;
            int end = f.indexOf(".pdf");
            return start > 0 && end > start ? f.substring(start, end) : "";
          }).findFirst().orElse("");
    }
  }
}
