/*
 * Plant with its code, always built from an ID since no empty constructor is declared.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Plant extends PersistentObject {
    private String code;

    public Plant(long ID) {
        super(ID);
    }
}
