/*
 * Bean whose three methods each insert a PLANT row under a different transaction setting, so a
 * test can count which rows survive.
 */
package obvatia.dal;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/** A test bean whose calls show what the transaction aspect commits. */
@Component
@AbsTransactional
public class TransactionProbe {
    private final JdbcTemplate jdbc;

    public TransactionProbe(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    /**
     * Runs only under the class-level annotation, which sets no commit.
     */
    public void write(String name) {
        jdbc.update("INSERT INTO PLANT (CODE) VALUES (?)", name);
    }

    @AbsTransactional(doCommit = true)
    public void writeAndCommit(String name) {
        write(name);
    }

    @AbsTransactional(doCommit = true)
    public void writeAndFail(String name) {
        write(name);
        // Throws after the insert so the test can see the row is rolled back.
        throw new IllegalStateException("failed");
    }
}
