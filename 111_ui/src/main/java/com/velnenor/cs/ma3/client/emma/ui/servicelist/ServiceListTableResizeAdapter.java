package com.velnenor.cs.ma3.client.emma.ui.servicelist;

import com.velnenor.cs.ma3.client.emma.ui.Activator;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * ControlListener that controls auto-adjustment of all items in a table. Maintains a percentage
 * size of each column {@link #aColumnPercentages} as to keep the same relative column widths, also when
 * the visibility changes through {@link #columnVisibilityChanged(ColumnVisibility)}. Columns in the table
 * that are not visible will have a width of 0.
 */
class ServiceListTableResizeAdapter extends ControlAdapter implements ColumnVisibilityListener
{

    private static final int MIN_COLUMN_WIDTH = 15;
    private static final int CHECKBOX_COLUMN_WIDTH = 24;

    private final Table aTable;
    private int aAvailableWidth;
    private TableColumn[] aColumns;
    private boolean aIsFirstResize;
    private ColumnVisibility aColumnVisibility;
    private boolean aInTheProcessOfResizingSingleColumn;
    private boolean aInTheProcessOfResizingEntireTable;
    private String aPreferenceName;
    private IPreferenceStore aPreferences;

    // Contains the width of each column for the current visibility config (visible columns)
    private int[] aColumnWidths;

    // Contains the percentage of each column visible columns use of the entire table
    private double[] aColumnPercentages;

    /**
     * @param pPreferenceName the name to search for in the preference store to use for the column width
     *                        preferences
     * @param pTable the table resized
     * @param pColumnVisibility the ColumnVisibility instance telling which columns are visible
     */
    protected ServiceListTableResizeAdapter(final String pPreferenceName, final Table pTable,
        final ColumnVisibility pColumnVisibility)
    {
        // The preference key is built as "column.widths." plus this name, so two tables sharing a
        // name share saved widths.
        aPreferenceName = pPreferenceName;
        aTable = pTable;
        // Columns are read once here; columns added to the table later are not resized by this
        // adapter.
        aColumns = aTable != null ? aTable.getColumns() : null;
        aColumnVisibility = pColumnVisibility;
        final Activator vActivator = Activator.getInstance();
        if (vActivator != null)
        {
            aPreferences = vActivator.getPreferenceStore();
        }
        // Starts from relative weights 0, 3, 2, 2, ... so the first text column begins one and a
        // half times as wide as the others until real widths exist.
        resetColumnWidths();
    }

    /**
     * {@inheritDoc}
     *
     * A resize of a single column is distributed over the columns to its right, any other resize is
     * distributed over all columns.
     */
    @Override
    public void controlResized(final ControlEvent pEvent)
    {
        int vSourceColumn = -1;
        int vNewWidth = -1;
        // The event source is compared by identity with each column; a resize of the table itself
        // matches none and leaves the index at -1.
        for (int vI = 0; vI < aColumns.length; vI++)
        {
            if (pEvent.getSource() == aColumns[vI])
            {
                vSourceColumn = vI;
                vNewWidth = aColumns[vI].getWidth();
            }
        }
        if (vSourceColumn > -1)
        {
            resizeSingleColumn(vSourceColumn, vNewWidth);
        }
        else
        {
            resizeEntireTable();
        }
    }

    /**
     * Try to resize a column. If this happens the content between the columns will change size if
     * the new width doesn't fit
     *
     * @param pColumn the column that has been resized
     * @param pNewWidth the new width of {@link pColumn}
     */
    protected void resizeSingleColumn(final int pColumn, final int pNewWidth)
    {
        // Setting column widths below fires controlResized again for each column, and these flags
        // stop that from recursing into a second distribution.
        if (aInTheProcessOfResizingSingleColumn || aInTheProcessOfResizingEntireTable)
        {
            return;
        }

        aInTheProcessOfResizingSingleColumn = true;
        // Widths are recomputed from the stored widths, not the widget widths, so hidden columns
        // stay at 0.
        aColumnWidths = calculateNewColumnWidths(aColumnWidths, pColumn, pNewWidth);
        updateColumnPercentages();

        final List<Integer> vColumnsWidths = new ArrayList<>();

        for (int vI = 0; vI < aColumns.length; vI++)
        {
            aColumns[vI].setWidth(aColumnWidths[vI]);
            vColumnsWidths.add(Integer.valueOf(aColumnWidths[vI]));
        }

        // Saved as a comma-separated list with one entry per column, including hidden columns at
        // 0, e.g. "24,120,80,0".
        aPreferences.setValue("column.widths." + aPreferenceName,
            vColumnsWidths.stream().map(String::valueOf).collect(Collectors.joining(",")));
        aInTheProcessOfResizingSingleColumn = false;
    }

    /**
     * Resize all columns in the table to the new size of the table. If any column is not visible,
     * its width will remain 0.
     */
    protected void resizeEntireTable()
    {
        if (aInTheProcessOfResizingEntireTable)
        {
            return;
        }
        aInTheProcessOfResizingEntireTable = true;

        // The width comes from the parent's client area because the table's own size is set at the
        // end of this method.
        final Rectangle vArea = aTable.getParent().getClientArea();
        final Point vPreferredSize = aTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        int vWidth = vArea.width - 2 * aTable.getBorderWidth();
        // A preferred height taller than the visible area plus the header means rows overflow, so
        // a vertical scrollbar will take width from the columns.
        if (vPreferredSize.y > vArea.height + aTable.getHeaderHeight())
        {
            // Subtract the scrollbar width from the total column width
            // if a vertical scrollbar will be required
            final Point vBarSize = aTable.getVerticalBar().getSize();
            vWidth -= vBarSize.x;
        }

        aAvailableWidth = vWidth;
        final int[] vNewColumnWidths = calculateNewColumnWidths(aColumnWidths, aAvailableWidth);
        boolean vNeedToUpdate = false;
        int vOldWidth = 0;
        for (int vI = 0; vI < aColumnWidths.length; vI++)
        {
            vOldWidth += aColumnWidths[vI];
            if (aColumnWidths[vI] != vNewColumnWidths[vI])
            {
                aColumnWidths[vI] = vNewColumnWidths[vI];
                vNeedToUpdate = true;
            }
        }

        final String vPreferredColumnWidths =
            aPreferences.getString("column.widths." + aPreferenceName);
        if (vPreferredColumnWidths != null && vPreferredColumnWidths.length() > 0)
        {
            // Any non-numeric entry in the stored string makes parseInt throw here; an empty entry
            // such as "1,,2" is kept by the -1 limit and also throws.
            final List<Integer> vColumnsWidths = Stream.of(vPreferredColumnWidths.split(",", -1))
                .map(Integer::parseInt).collect(Collectors.toList());

            // Stored widths are applied only when their count matches the current column count, so
            // a changed column set falls back to the computed widths.
            if (vColumnsWidths.size() == aColumnWidths.length)
            {
                for (int vI = 0; vI < aColumnWidths.length; vI++)
                {
                    vOldWidth += aColumnWidths[vI];
                    // A stored width replaces the computed one only for visible columns with a
                    // positive stored width, so a column hidden when saved does not come back at
                    // 0.
                    if (aColumnWidths[vI] != vColumnsWidths.get(vI).intValue()
                        && aColumnVisibility.isVisible(vI) && vColumnsWidths.get(vI).intValue() > 0)
                    {
                        aColumnWidths[vI] = vColumnsWidths.get(vI).intValue();
                        vNeedToUpdate = true;
                    }
                }
            }
        }

        if (vNeedToUpdate || aIsFirstResize)
        {
            aIsFirstResize = false;
            // Only update column sizes if they actually have changed
            if (vOldWidth > vArea.width)
            {
                for (int vI = 0; vI < aColumnWidths.length; vI++)
                {
                    aColumns[vI].setWidth(aColumnWidths[vI]);
                }
                aTable.setSize(vArea.width, vArea.height);
            }
            else
            {
                aTable.setSize(vArea.width, vArea.height);
                for (int vI = 0; vI < aColumnWidths.length; vI++)
                {
                    aColumns[vI].setWidth(aColumnWidths[vI]);
                }
            }
        }

        aInTheProcessOfResizingEntireTable = false;
    }

    /**
     * Calculate the widths of all the columns again when one of the columns
     * has been resized by dragging a division between two columns.
     *
     * If the resized column is not the last visible column, the columns to its left keep their
     * widths, the resized column gets the wanted width (at least the minimum width, and leaving the
     * minimum width for every column to its right) and the remaining width is distributed over the
     * columns to its right in proportion to their old widths.
     *
     * If the resized column is the last visible column, only its width is changed, directly in
     * pOldColumnWidths.
     *
     * Columns with a width of 0 (not visible) are not resized.
     *
     * @param pOldColumnWidths current column widths
     * @param pColumnBeingResized column nbr being resized
     * @param pWantedWidth the new width of the resized column
     *
     * @return the new column widths
     */
    protected int[] calculateNewColumnWidths(final int[] pOldColumnWidths, final int pColumnBeingResized,
        final int pWantedWidth)
    {
        // Also covers a column the user drags while hidden at 0, which keeps all widths unchanged.
        if (pOldColumnWidths[pColumnBeingResized] <= 0)
        {
            // a hidden column cannot be resized, just return the old widths
            return pOldColumnWidths;
        }

        final int[] vNewColumnWidths = new int[pOldColumnWidths.length];
        int vLastColumn = pOldColumnWidths.length - 1;
        // Finds the last column with a width; trailing hidden columns do not take the remainder.
        while (pOldColumnWidths[vLastColumn] == 0)
        {
            vLastColumn--;
        }

        // Get old total width
        int vTotalWidth = 0;
        for (final int vWidth : pOldColumnWidths)
        {
            vTotalWidth += vWidth;
        }

        if (pColumnBeingResized < vLastColumn)
        {
            int vLeftWidth = 0;

            final int vWantedWidth1 = Math.max(pWantedWidth, MIN_COLUMN_WIDTH);

            // columns to the left of the resized column are kept
            for (int vI = 0; vI < pColumnBeingResized; vI++)
            {
                vLeftWidth += pOldColumnWidths[vI];
                vNewColumnWidths[vI] = pOldColumnWidths[vI];
            }
            final int vMiddleAndRightWidth = vTotalWidth - vLeftWidth;

            // save space for minimum width on each column to the right
            final int vMinRightWidth = MIN_COLUMN_WIDTH * (vLastColumn - pColumnBeingResized);
            // The resized column may grow only as far as leaves MIN_COLUMN_WIDTH for each column
            // to its right. Example: 300 px from this column on, with 3 columns to the right, caps
            // it at 300 - 45 = 255.
            int vMiddleWidth = Math.min(vWantedWidth1, vMiddleAndRightWidth - vMinRightWidth);
            vMiddleWidth = Math.max(vMiddleWidth, MIN_COLUMN_WIDTH);
            final int vRightWidth = vMiddleAndRightWidth - vMiddleWidth;

            int vOldRightWidth = 0;
            for (int i = pColumnBeingResized + 1; i <= vLastColumn; i++)
            {
                vOldRightWidth += pOldColumnWidths[i];
            }

            // the columns to the right are scaled proportionally to fill the remaining width
            final double vResizeFactor = vRightWidth / (double) vOldRightWidth;
            vNewColumnWidths[pColumnBeingResized] = vMiddleWidth;

            int vUsedRightWidth = 0;
            for (int i = pColumnBeingResized + 1; i < vLastColumn; i++)
            {
                vNewColumnWidths[i] = (int)Math.round(vResizeFactor * pOldColumnWidths[i]);
                vUsedRightWidth += vNewColumnWidths[i];
            }
            // the last column takes what is left, to avoid rounding errors
            vNewColumnWidths[vLastColumn] = vRightWidth - vUsedRightWidth;

            return vNewColumnWidths;
        }

        // last one being resized, keep the other columns
        final int vWantedWidth = Math.max(pWantedWidth, MIN_COLUMN_WIDTH);
        // This branch writes into the array passed in and returns that same array, unlike the
        // branch above, which builds a new one.
        pOldColumnWidths[pColumnBeingResized] = vWantedWidth;
        return pOldColumnWidths;
    }

    /**
     * Calculate the new widths for the columns according to the new pNewTotalWidth.
     *
     * If pNewTotalWidth is not larger than the minimum width, the visible text columns share it
     * evenly. Otherwise the checkbox column gets its fixed width and the visible text columns share
     * the rest according to their percentages. What is left after rounding is added to the first
     * visible text column. Hidden columns get a width of 0 and are made non-resizable.
     *
     * @param pOldColumnWidths previous table column widths
     * @param pNewTotalWidth the new total table width
     * @return new column widths
     */
    protected int[] calculateNewColumnWidths(final int[] pOldColumnWidths, final int pNewTotalWidth)
    {
        final int[] vNewColumnWidths = new int[pOldColumnWidths.length];

        final int vMinimumWidth = calculateMinumumWidth();

        // At or below the minimum width the stored percentages are ignored; the checkbox column
        // gets 0 and the visible text columns share the width evenly.
        if (pNewTotalWidth <= vMinimumWidth)
        {
            final double[] vPercentages = calculateEvenPercentages();

            int vWidthSoFar = 0;
            for (int vI = 0; vI < aColumnWidths.length; vI++)
            {
                vNewColumnWidths[vI] =
                    aColumnVisibility.isVisible(vI) ? (int)Math.floor(vPercentages[vI] * pNewTotalWidth) : 0;
                vWidthSoFar += vNewColumnWidths[vI];
            }
            // To avoid rounding errors (and a potential horizontal scrollbar) make sure totalwidth == sum(columnWidths)
            final int vWidthLeft = pNewTotalWidth - vWidthSoFar;
            // Example: 100 px over 3 visible columns floors to 33 each, and the leftover 1 px goes
            // to the first visible text column.
            vNewColumnWidths[findFirstVisibleTextColumn(vNewColumnWidths)] += vWidthLeft;
        }
        else
        {
            final double[] vPercentages = aColumnPercentages;

            // the checkbox column has a fixed width
            vNewColumnWidths[0] = aColumnVisibility.isVisible(0) ? CHECKBOX_COLUMN_WIDTH : 0;
            int vWidthSoFar = vNewColumnWidths[0];
            // All other columns are distributed over the width that is left
            final int vTotalWidthForOthersCols = pNewTotalWidth - vWidthSoFar;

            for (int vI = 1; vI < aColumnWidths.length; vI++)
            {
                // a hidden column gets width 0, a visible one its percentage of the remaining width
                vNewColumnWidths[vI] =
                    aColumnVisibility.isVisible(vI)
                    ? (int)Math.floor(vPercentages[vI] * vTotalWidthForOthersCols)
                    : 0;

                vWidthSoFar += vNewColumnWidths[vI];
            }
            // to avoid rounding errors make sure totalwidth == sum(columnWidths)
            final int vWidthLeft = pNewTotalWidth - vWidthSoFar;
            vNewColumnWidths[findFirstVisibleTextColumn(vNewColumnWidths)] += vWidthLeft;
        }

        // aColumns is null when the adapter was built without a table, so only the widths are
        // computed.
        if (aColumns == null)
        {
            return vNewColumnWidths;
        }

        // only visible text columns are resizable
        for (int vI = 1; vI < aColumnWidths.length; vI++)
        {
            aColumns[vI].setResizable(aColumnVisibility.isVisible(vI));
        }

        return vNewColumnWidths;
    }

    /**
     * Finds the first text column (after the checkbox column) that has a width, or the last column
     * if none has.
     *
     * @param pColumWidths the column widths
     *
     * @return the index of the column
     */
    private int findFirstVisibleTextColumn(final int[] pColumWidths)
    {
        int vIndex = 1;
        // Stops at the last column even when every width is 0, so rounding leftovers always have a
        // column to go to.
        while (pColumWidths[vIndex] == 0 && vIndex < pColumWidths.length - 1)
        {
            vIndex++;
        }
        return vIndex;
    }

    /**
     * Gives every visible text column the same percentage; the checkbox column gets none.
     *
     * @return the percentages per column
     */
    private double[] calculateEvenPercentages()
    {
        final double[] vPercentages = new double[aColumnWidths.length];

        int vNumberVisible = 0;

        for (int i = 1; i < aColumnWidths.length; i++)
        {
            if (aColumnVisibility.isVisible(i))
            {
                vNumberVisible++;
            }
        }

        // With no visible text column the count is 0 and the result is infinity.
        final double vEven = 1d / vNumberVisible;

        for (int i = 1; i < aColumnWidths.length; i++)
        {
            vPercentages[i] = aColumnVisibility.isVisible(i) ? vEven : 0d;
        }
        return vPercentages;
    }

    private int calculateMinumumWidth()
    {
        int vMinWidth = aColumnVisibility.isVisible(0) ? CHECKBOX_COLUMN_WIDTH : 0;

        for (int i = 1; i < aColumnWidths.length; i++)
        {
            vMinWidth += aColumnVisibility.isVisible(i) ? MIN_COLUMN_WIDTH : 0;
        }
        return vMinWidth;
    }

    /**
     * Recalculate the percentage for each column in the table given the stored column width
     */
    private void updateColumnPercentages()
    {
        // the checkbox column (0) is not part of the percentages
        int vTotalWidth = 0;
        for (int vI = 1; vI < aColumnWidths.length; vI++)
        {
            vTotalWidth += aColumnVisibility.isVisible(vI) ? aColumnWidths[vI] : 0;
        }
        for (int vI = 1; vI < aColumnWidths.length; vI++)
        {
            aColumnPercentages[vI] =
                aColumnVisibility.isVisible(vI) ? aColumnWidths[vI] / (double)vTotalWidth : 0d;
        }
    }

    /**
     * Column visibility changed and the columns has to be re-distributed over the width of the table
     * as to always stay max width (except column width as of preferences saved width)
     *
     * @param pColumnVisibility sometimes provided to update the list with the currently used
     *        configuration, propagate back an event that changes visibility could be a better option.
     */
    @Override
    public void columnVisibilityChanged(final ColumnVisibility pColumnVisibility)
    {
        if (pColumnVisibility != null)
        {
            aColumnVisibility = pColumnVisibility;
        }

        if (aTable.isDisposed())
        {
            return;
        }

        int vWidthOfVisible = 0;
        int vNumVisible = 0;

        // First sum up the widths of the columns that are visible and already have a width
        for (int i = 0; i < aColumnWidths.length; i++)
        {
            if (aColumnVisibility.isVisible(i) && aColumnWidths[i] > 0)
            {
                vNumVisible++;
                vWidthOfVisible += aColumnWidths[i];
            }
        }

        // Integer average over columns that are both visible and already have a width; the minimum
        // column width is used if no such column exists.
        final int vAverageWidth = vNumVisible > 0 ? vWidthOfVisible / vNumVisible : MIN_COLUMN_WIDTH;
        // Then give allowed columns a width
        for (int i = 0; i < aColumnWidths.length; i++)
        {
            if (aColumnVisibility.isVisible(i) && aColumnWidths[i] == 0)
            {
                // newly visible columns get the average width
                aColumnWidths[i] = i == 0 ? CHECKBOX_COLUMN_WIDTH : vAverageWidth;
            }
            else if (!aColumnVisibility.isVisible(i) && aColumnWidths[i] > 0)
            {
                aColumnWidths[i] = 0;
            }
        }

        updateColumnPercentages();

        // Deferred to the UI thread's event queue so the table can process the visibility change
        // before the full resize runs.
        aTable.getDisplay().asyncExec(this::resizeEntireTable);
    }

    /**
     * Resets the column widths to their initial relative defaults
     */
    @Override
    public void resetColumnWidths()
    {
        aColumnWidths = new int[ColumnMetaData.NUMBER_OF_COLUMNS];
        aColumnWidths[0] = 0;
        aColumnWidths[1] = 3;
        for (int vI = 2; vI < aColumnWidths.length; vI++)
        {
            aColumnWidths[vI] = 2;
        }
        aColumnPercentages = new double[aColumnWidths.length];
        updateColumnPercentages();
    }
}
