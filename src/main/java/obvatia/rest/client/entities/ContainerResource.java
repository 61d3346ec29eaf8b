/*
 * Client form of a container, reduced to its ID.
 */
package obvatia.rest.client.entities;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ContainerResource {
    private long id;
}
