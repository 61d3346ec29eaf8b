/*
 * Returns the transport article flagged as default, as a reference holding only its ID, or null
 * when none is flagged.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.TransportArticle;
import obvatia.dal.PDGeneric;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDTransportArticle extends PDGeneric<TransportArticle> {
    public PDTransportArticle() {
        super("TRANSPORTARTICLE");
    }

    public TransportArticle getDefaultTransportArticle() {
        // When several rows are flagged default, the one with the lowest ID is taken.
        List<Long> ids = jdbcTemplate.queryForList("SELECT TRANSPORTARTICLE_ID FROM TRANSPORTARTICLE WHERE ISDEFAULT"
                + " ORDER BY TRANSPORTARTICLE_ID", Long.class);
        return ids.isEmpty() ? null : new TransportArticle(ids.getFirst());
    }
}
