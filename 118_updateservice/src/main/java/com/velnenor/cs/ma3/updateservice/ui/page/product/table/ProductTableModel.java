/*
 * Lays a flat product list out row by row in a fixed grid of six columns, so cell (row, column)
 * holds the product at index row * 6 + column. Cells after the last product return null, which the
 * renderer and the selection listener treat as empty.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.product.table;

import com.velnenor.cs.ma.fc.domain.product.Product;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The table data model
 */
@SuppressWarnings("serial")
public class ProductTableModel extends AbstractTableModel
{
   private static final long serialVersionUID = 1L;
   static final int COLUMN_COUNT = 6;
   private List<Product> aProducts;

   public ProductTableModel(List<Product> pProducts)
   {
      aProducts = pProducts;
   }

   @Override
   public int getColumnCount()
   {
      return COLUMN_COUNT;
   }

   @Override
   public int getRowCount()
   {
      // Rounds up so a partly filled last row still shows; 13 products give ceil(13 / 6.0) = 3
      // rows, the last holding one product.
      return (int) Math.ceil(aProducts.size() / 6.0);
   }

   /**
    * Sets the product list.
    * 
    * @param pProducts
    */
   public void setProducts(List<Product> pProducts)
   {
      aProducts = pProducts;
      // Tells the table to rebuild, because the row count and every cell may change with the new
      // list.
      fireTableDataChanged();
   }

   @Override
   public Object getValueAt(int pRowIndex, int pColumnIndex)
   {
      // Row 2, column 0 gives index 12, the 13th product.
      final int lIndex = pRowIndex * COLUMN_COUNT + pColumnIndex;

      if (lIndex < aProducts.size())
      {
         return aProducts.get(lIndex);
      }
      else
      {
         return null;
      }
   }

   @Override
   public Class<?> getColumnClass(int pColumnIndex)
   {
      // Every column reports Product, so the table uses the Product renderer for all cells,
      // including empty ones.
      return Product.class;
   }

   /**
    * Finds the table position for a product.
    * 
    * @param pProduct
    * @return position of the product or null if not found.
    */
   TablePosition findPositionForProduct(Product pProduct)
   {
      final int lRowCount = getRowCount();
      final int lColCount = getColumnCount();

      // Searches in list order and returns the first cell whose product equals the argument, so
      // with duplicates the earliest wins; an empty list has no rows and gives null.
      for (int lRow = 0; lRow < lRowCount; lRow++)
      {
         for (int lCol = 0; lCol < lColCount; lCol++)
         {
            Object lObj = getValueAt(lRow, lCol);

            if (lObj instanceof Product)
            {
               if (((Product) lObj).equals(pProduct))
               {
                  return new TablePosition(lRow, lCol);
               }
            }
            else
            {
               // Nulls only follow the last product, so the first null ends the search without a
               // match.
               return null;
            }
         }
      }

      return null;
   }

   /**
    * Class that represents a position in the table.
    */
   static class TablePosition
   {
      private final int aRow;
      private final int aColumn;

      private TablePosition(final int pRow, final int pColumn)
      {
         super();
         aRow = pRow;
         aColumn = pColumn;
      }

      int getRow()
      {
         return aRow;
      }

      int getColumn()
      {
         return aColumn;
      }
   }
}
