/*
 * A message row's name, message type number and owning business unit, with Lombok getters, setters
 * and an empty constructor.
 */
package obvatia.bl.message;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class Message extends PersistentObject {
    private String name;
    private int messageType;
    private BusinessUnit businessUnit;
}
