/*
 * Three text fields for an e-mail, sender, subject and body, with accessors.
 */
package obvatia.bl.applicationaccess;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EmailSetting {
    private String sender;
    private String subject;
    private String body;
}
