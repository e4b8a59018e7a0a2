/*
 * Joins a product's market names in list order with ", ", so names A, B and C give "A, B, C" and
 * an empty list gives an empty string.
 */
package com.velnenor.cs.ma3.client.emma.ui.productinfo;

import com.velnenor.cs.ma.fc.domain.product.MarketName;
import com.velnenor.cs.ma.fc.domain.product.Product;

import java.util.List;

public class ProductUISupport {

    static String createMarketNameString(Product pProduct) {
        List<MarketName> marketNames = pProduct.getMarketNames();
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        for (MarketName marketName : marketNames) {
            // The first flag puts the separator before every name except the first, so the string
            // has no leading or trailing comma.
            if (!first) {
                sb.append(", ");
            } else {
                first = false;
            }
            sb.append(marketName.getName());
        }
        return sb.toString();
    }
}
