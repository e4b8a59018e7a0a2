/*
 * A combo box for picking a product by market name: a localized placeholder sits at index 0,
 * followed by the given names in list order, and clearProduct returns it to that placeholder.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.product;

import com.velnenor.cs.ma.fc.domain.product.MarketName;
import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;

import java.util.List;

import javax.swing.JComboBox;

class ProductComboBox extends JComboBox {

    private static final long serialVersionUID = 1L;

    ProductComboBox(List<MarketName> pMarketNames) {
        setFont(USFonts.plain(13));

        addItem(USMessages.Product_Select_Model);
        for (MarketName vName : pMarketNames) {
            addItem(vName);
        }
    }

    void clearProduct() {
        setSelectedIndex(0);
    }

}
