/*
 * Maps each product on the given packing note lines to its packing sequence in the PRODUCT table.
 */
package obvatia.dal.product;

import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.product.Product;
import obvatia.dal.PDGeneric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class PDProduct extends PDGeneric<Product> {
    public PDProduct() {
        super("PRODUCT");
    }

    public Map<Long, Integer> getPackingSequencesFromPNLs(List<PackingNoteLine> lines) {
        Map<Long, Integer> sequences = new HashMap<>();
        for (PackingNoteLine line : lines) {
            long productID = line.getProduct().getID();
            // computeIfAbsent queries each distinct product once, so five lines over two products
            // cost two queries. A NULL sequence stores nothing, and that product is then missing
            // from the map.
            sequences.computeIfAbsent(productID, id -> jdbcTemplate.queryForObject(
                    "SELECT PACKINGSEQUENCE FROM PRODUCT WHERE PRODUCT_ID = ?", Integer.class, id));
        }
        return sequences;
    }
}
