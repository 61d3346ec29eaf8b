package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class TransportArticle extends PersistentObject {
    public TransportArticle(long ID) {
        super(ID);
    }
}
