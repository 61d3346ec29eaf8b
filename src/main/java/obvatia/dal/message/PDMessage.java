/*
 * Records outgoing messages: links a message to a document through a per-document link table, and
 * stores its e-mail data and attachment paths. The sender, subject and body come from the e-mail
 * setting of a plant and document type.
 */
package obvatia.dal.message;

import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.message.Message;
import obvatia.dal.PDGeneric;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class PDMessage extends PDGeneric<Message> {
    public PDMessage() {
        super("MESSAGE");
    }

    /** Links the document to the message in the link table, e.g. INVOICEHEADERMESSAGE (INVOICEHEADER_ID, MESSAGE_ID). */
    public void createDocumentMessageLink(long documentID, long messageID, String linkTable) {
        // The last seven characters are cut off whatever they are, so the name must end in
        // MESSAGE. A name shorter than that makes substring throw StringIndexOutOfBoundsException.
        String documentColumn = linkTable.substring(0, linkTable.length() - "MESSAGE".length()) + "_ID";
        jdbcTemplate.update("INSERT INTO " + linkTable + " (" + documentColumn + ", MESSAGE_ID, TIMESTAMP, SYSTEMUSER_ID)"
                + " VALUES (?, ?, ?, ?)", documentID, messageID, now(), getCurrentSystemUserID());
    }

    public void createMessageEmail(Message message, String toAddress, EmailSetting setting) {
        // Sender, subject and body are taken from the setting as it is, so a null setting throws
        // NullPointerException before the insert.
        jdbcTemplate.update("INSERT INTO MESSAGEEMAIL (MESSAGE_ID, TOADDRESS, SENDER, SUBJECT, BODY, TIMESTAMP, SYSTEMUSER_ID)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?)", message.getID(), toAddress, setting.getSender(), setting.getSubject(),
                setting.getBody(), now(), getCurrentSystemUserID());
    }

    public void createMessageAttachment(Message message, String filePath) {
        jdbcTemplate.update("INSERT INTO MESSAGEATTACHMENT (MESSAGE_ID, FILEPATH, TIMESTAMP, SYSTEMUSER_ID) VALUES (?, ?, ?, ?)",
                message.getID(), filePath, now(), getCurrentSystemUserID());
    }

    public EmailSetting getEmailSetting(long plantID, int documentType) {
        // Columns map to EmailSetting properties by name. The query has no ORDER BY, so with
        // several matching rows the database decides which one comes first, and null is returned
        // when none match.
        List<EmailSetting> settings = jdbcTemplate.query("SELECT SENDER, SUBJECT, BODY FROM EMAILSETTING WHERE PLANT_ID = ?"
                + " AND DOCUMENTTYPE = ?", new BeanPropertyRowMapper<>(EmailSetting.class), plantID, documentType);
        return settings.isEmpty() ? null : settings.getFirst();
    }
}
