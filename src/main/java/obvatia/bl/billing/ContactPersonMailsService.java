/*
 * Splits a string of addresses on semicolons and commas, trims each part and drops blank ones; a
 * null string gives an empty list.
 */
package obvatia.bl.billing;

import java.util.Arrays;
import java.util.List;

public final class ContactPersonMailsService {
    private ContactPersonMailsService() {
    }

    public static List<String> getContactPersonEmails(String emails) {
        return emails == null ? List.of()
                : Arrays.stream(emails.split("[;,]")).map(String::trim).filter(email -> !email.isEmpty()).toList();
    }
}
