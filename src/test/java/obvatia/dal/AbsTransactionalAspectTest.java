/*
 * Checks the AbsTransactional aspect through TransactionProbe by counting the PLANT rows each call
 * leaves behind.
 */
package obvatia.dal;

import obvatia.BackendTest;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class AbsTransactionalAspectTest extends BackendTest {
    @Autowired
    private TransactionProbe probe;

    private int rows(String name) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM PLANT WHERE CODE = ?", Integer.class, name);
    }

    /**
     * The class-level annotation alone keeps nothing, a method-level doCommit keeps its row, and
     * an exception rolls the row back even with doCommit set.
     */
    @Test
    void openedTransactionCommitsOnlyWhenAskedAndRollsBackOnException() {
        probe.write("class default");
        probe.writeAndCommit("method wins");
        assertThrows(IllegalStateException.class, () -> probe.writeAndFail("failing"));

        assertEquals(0, rows("class default"));
        assertEquals(1, rows("method wins"));
        assertEquals(0, rows("failing"));
    }
}
