/*
 * Counts the statement lines that carry a statement number; a number with no lines gives 0,
 * because COUNT(*) always returns exactly one row.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.dal.PDGeneric;

import org.springframework.stereotype.Repository;

@Repository
public class PDStatementLine extends PDGeneric<PersistentObject> {
    public PDStatementLine() {
        super("STATEMENTLINE");
    }

    public int getNumberOfInvoices(long statementNumber) {
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM STATEMENTLINE WHERE STATEMENTNUMBER = ?", Integer.class,
                statementNumber);
    }
}
