/*
 * Shows products as a grid, uses ProductTableRenderer for every Product cell and lets the user
 * pick one cell at a time. selectAndScrollToProduct expects the model to be a ProductTableModel,
 * because it casts the model to ask for the product's cell.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.product.table;

import com.velnenor.cs.ma.fc.domain.product.Product;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * Responsible for displaying the product list in the UI
 */
@SuppressWarnings("serial")
public class ProductTable extends JTable
{
   private static final long serialVersionUID = 1L;
   private final TableModel aTableModel;

   public ProductTable(TableModel pModel)
   {
      super(pModel);
      aTableModel = pModel;
      super.setName("Product_Table");
      super.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // Cell selection with single selection mode means one grid cell, not a whole row, is chosen.
      super.setCellSelectionEnabled(true);
      // 160 leaves room for the 150 pixel high product component.
      super.setRowHeight(160);
      ProductTableRenderer lDefaultRenderer = new ProductTableRenderer();
      super.setDefaultRenderer(Product.class, lDefaultRenderer);
      super.setTableHeader(null);
      super.setOpaque(true);
      super.setColumnSelectionAllowed(true);
      super.setRowSelectionAllowed(true);
   }

   /**
    * Selects an entry in the product list and scrolls to that entry if necessary
    * 
    * @param pProduct
    */
   public void selectAndScrollToProduct(Product pProduct)
   {
      final ProductTableModel.TablePosition lPosition = ((ProductTableModel) getModel())
            .findPositionForProduct(pProduct);

      // A product that is not in the list leaves the current selection unchanged.
      if (lPosition == null)
      {
         return;
      }

      final int lRow = lPosition.getRow();
      final int lCol = lPosition.getColumn();

      // The change is posted to the event thread. With toggle and extend both false,
      // changeSelection replaces the selection, and JTable scrolls the cell into view while
      // autoscrolls is on.
      SwingUtilities.invokeLater(new Runnable()
      {
         @Override
         public void run()
         {
            changeSelection(lRow, lCol, false, false);
         }
      });
   }

   /**
    * Returns the TableModel for the product list
    * 
    * @return Model
    */
   public TableModel getTableModel()
   {
      return aTableModel;
   }
}
