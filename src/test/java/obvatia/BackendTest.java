/*
 * Base for backend tests: starts the whole application on a random port over an in-memory H2
 * database loaded from data.sql and then fixture.sql. Subclasses get helpers to insert rows and
 * get their keys, read single values, open a server session and send REST requests as a
 * workstation and user. DB_CLOSE_DELAY=-1 keeps the database alive after each test, and nothing
 * here deletes inserted rows, so tests sharing the context see each other's rows; the session is
 * closed after every test.
 */
package obvatia;

import obvatia.bl.Main;
import obvatia.bl.session.ServerSessionMgr;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.AfterEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.client.JdkClientHttpRequestFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.web.client.RestClient;

/** Runs a test in the served Spring context over an in-memory H2 with the rows of fixture.sql. */
@SpringBootTest(classes = Main.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:h2:mem:backend;DB_CLOSE_DELAY=-1;MODE=LEGACY",
        "spring.sql.init.data-locations=classpath:data.sql,classpath:fixture.sql"})
public abstract class BackendTest {
    // Works on the same H2 database the server uses, for setup and checks.
    @Autowired
    protected JdbcTemplate jdbc;
    @Autowired
    protected ServerSessionMgr serverSessionMgr;
    // The port picked at startup; call builds its URLs from it.
    @LocalServerPort
    private int port;
    // Parses response bodies in call.
    protected final ObjectMapper json = new ObjectMapper();

    /** Signs in at a workstation of the fixture as its user 901. */
    protected void openSession(String workstationCode) throws Exception {
        serverSessionMgr.openSession(workstationCode, 901);
    }

    @AfterEach
    void closeSession() {
        // Closes the static current session so a session opened by one test does not carry into
        // the next.
        ServerSessionMgr.closeSession();
    }

    /** Runs an INSERT and gives the new row's key. */
    protected long insert(String sql, Object... values) {
        GeneratedKeyHolder keyHolder = new GeneratedKeyHolder();
        jdbc.update(connection -> {
            // RETURN_GENERATED_KEYS asks the driver to hand back the new key, which keyHolder
            // collects.
            PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters are 1-based, so values[0] binds the first placeholder; setObject
                // lets the driver pick the SQL type from each Java value.
                statement.setObject(i + 1, values[i]);
            }
            return statement;
        }, keyHolder);
        // The insert must produce exactly one generated key: getKey gives null when there is none,
        // and longValue then throws.
        return keyHolder.getKey().longValue();
    }

    /** A note of the fixture's hotel (distribution point 901) for 2026-12-14, status 20. */
    protected long note(long noteNumber) {
        // The note's TIMESTAMP is the current time at insert.
        return insert("INSERT INTO PACKINGNOTE (NOTENUMBER, STATUS_ID, DELIVERYDATE, DISTRIBUTIONPOINT_ID, PROCESSBU_ID,"
                + " TIMESTAMP) VALUES (?, 20, '2026-12-14', 901, 901, ?)", noteNumber, new Timestamp(System.currentTimeMillis()));
    }

    // Inserts a line of the given product and delivered amount on a note and returns its key;
    // other columns get their table defaults.
    protected long line(long packingNoteID, long productID, int amount) {
        return insert("INSERT INTO PACKINGNOTELINE (PACKINGNOTE_ID, PRODUCT_ID, DELIVEREDAMOUNT) VALUES (?, ?, ?)",
                packingNoteID, productID, amount);
    }

    /** A container back from the customer (stay 220) since 2026-12-01. */
    protected long container() {
        // The fixed last out-scan time keeps the container the same on every run.
        return insert("INSERT INTO CONTAINER (BUSINESSUNIT_ID, STAY_ID, LASTOUTSCANDATE) VALUES (901, 220, ?)",
                Timestamp.valueOf("2026-12-01 08:00:00"));
    }

    protected long packingNoteContainer(long packingNoteID, long containerID, int sequenceNumber) {
        // Every registered container gets the same gross weight 52.5 and tare weight 12.5, so
        // tests can expect those values.
        return insert("INSERT INTO PACKINGNOTECONTAINER (PACKINGNOTE_ID, CONTAINER_ID, SEQUENCENUMBER, GROSSWEIGHT,"
                + " TAREWEIGHT) VALUES (?, ?, ?, 52.5, 12.5)", packingNoteID, containerID, sequenceNumber);
    }

    protected Object value(String sql, Object... values) {
        // queryForObject needs exactly one row, and zero or several throw, so this suits counts
        // and lookups by key.
        return jdbc.queryForObject(sql, Object.class, values);
    }

    /** The status and JSON answer of a request to the server, signed in at the workstation as user 901. */
    protected Answer call(String workstationCode, HttpMethod method, String path, Object body) {
        // Builds a fresh RestClient on the JDK HTTP client for each call; every path sits under
        // /client, and the Workstation and SystemUser headers name the caller, always user 901.
        RestClient.RequestBodySpec spec = RestClient.builder().requestFactory(new JdkClientHttpRequestFactory()).build()
                .method(method).uri("http://localhost:" + port + "/client" + path).header("Workstation", workstationCode)
                .header("SystemUser", "901");
        if (body != null) {
            // Only a non-null body is sent, and then as JSON.
            spec.contentType(MediaType.APPLICATION_JSON).body(body);
        }
        // exchange hands over the raw response without the error-status handling of retrieve, so
        // 4xx and 5xx answers come back as an Answer for the test to check instead of throwing.
        return spec.exchange((request, response) -> new Answer(response.getStatusCode().value(),
                        json.readTree(response.getBody().readAllBytes())));
    }

    // The status code as a number plus the parsed JSON tree of the body.
    protected record Answer(int status, JsonNode body) {
    }
}
