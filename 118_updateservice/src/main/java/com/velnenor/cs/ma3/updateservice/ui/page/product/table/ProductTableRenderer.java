/*
 * Builds a fresh component for each painted cell: an empty label for cells past the last product,
 * otherwise a ProductComponent inside a transparent panel whose default flow layout centres it
 * horizontally.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.product.table;

import com.velnenor.cs.ma.fc.domain.product.Product;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Responsible for rendering a cell in the table.
 */
class ProductTableRenderer implements TableCellRenderer
{
   @Override
   public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pIsSelected,
         boolean pHasFocus, int pRow, int pColumn)
   {
      if (pValue == null)
         return new JLabel();

      Product lProduct = (Product) pValue;

      ProductComponent lComp = new ProductComponent(lProduct, pIsSelected, pHasFocus);

      JPanel lPanel = new JPanel();
      lPanel.setOpaque(false);
      lPanel.add(lComp);
      return lPanel;
   }

}
