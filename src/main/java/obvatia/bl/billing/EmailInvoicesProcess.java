package obvatia.bl.billing;

import obvatia.dal.billing.PDStatementLine;

public final class EmailInvoicesProcess {
    private EmailInvoicesProcess() {
    }

    /** Whether the statement of that number has invoices to attach; logs it when it has none. */
    public static boolean checkSizeForInvoicesToAttach(RALogFile raLog, Object option1, Object option2, Object option3,
                                                       long statementNumber, PDStatementLine pdStatementLine) {
        // Asks for the count once. Without a log file, a statement with no invoices is reported
        // only through the return value.
        boolean hasInvoices = pdStatementLine.getNumberOfInvoices(statementNumber) > 0;
        if (!hasInvoices && raLog != null) {
            raLog.write("Statement " + statementNumber + " has no invoices to attach", 1);
        }
        return hasInvoices;
    }
}
