/*
 * Keeps the Next button enabled only while the selected cell holds a product, so an empty trailing
 * cell or no selection at all disables it.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.product.table;

import com.velnenor.cs.ma3.updateservice.ui.widget.USButton;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Disables the "Next"-button if no item from the product list table is selected
 */
public class ProductTableSelectionListener implements ListSelectionListener
{
   private final JTable aTable;
   private final USButton aNextButton;

   public ProductTableSelectionListener(JTable pTable, USButton pNextButton)
   {
      aTable = pTable;
      aNextButton = pNextButton;
   }

   @Override
   public void valueChanged(ListSelectionEvent pEvent)
   {
      boolean lSetEnabled = false;

      final int lCol = aTable.getSelectedColumn();
      final int lRow = aTable.getSelectedRow();

      // getSelectedColumn and getSelectedRow return -1 when nothing is selected, which must be
      // checked before reading the value.
      if (lCol != -1 && lRow != -1 && aTable.getValueAt(lRow, lCol) != null)
      {
         lSetEnabled = true;
      }

      // setEnabled is called only when the state actually changes.
      if (aNextButton.isEnabled() != lSetEnabled)
      {
         aNextButton.setEnabled(lSetEnabled);
      }
   }
}
