package obvatia.bl.applicationaccess;

import lombok.Getter;
import lombok.Setter;

/** The sender, subject and body of the e-mails of a plant for a document type. */
@Getter
@Setter
public class EmailSetting {
    private String sender;
    private String subject;
    private String body;
}
