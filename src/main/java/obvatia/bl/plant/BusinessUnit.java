/*
 * Business unit with its code, plant and invoice PDF template; the long constructor builds a
 * reference holding only the ID.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class BusinessUnit extends PersistentObject {
    private String code;
    private Plant plant;
    private String invoicePdfTemplate;

    public BusinessUnit(long ID) {
        super(ID);
    }
}
