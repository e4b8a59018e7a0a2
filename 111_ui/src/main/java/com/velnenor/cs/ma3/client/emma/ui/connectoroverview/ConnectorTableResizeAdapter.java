package com.velnenor.cs.ma3.client.emma.ui.connectoroverview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Resize adapter for the connection table.
 */
class ConnectorTableResizeAdapter extends ControlAdapter {

    /**
     * Available width of the connection table.
     */
    private int aAvailableWidth;
    /**
     * Width of the Model column.
     */
    private int aModelColWidth;
    /**
     * Width of the Name column.
     */
    private int aNameColWidth;
    /**
     * Table to resize.
     */
    private final Table aTable;
    /**
     * Table column to keep track of.
     */
    private final TableColumn aNameCol;
    /**
     * Table column to keep track of.
     */
    private final TableColumn aModelCol;
    /**
     * Set to true as long as we don't know how to properly size the table.
     */
    private boolean aIsFirstResize;

    /**
     * Declare a new instance of this class.
     *
     * @param pTable
     *            - {@link #aTable}.
     * @param pNameCol
     *            - {@link #aNameCol}.
     * @param pModelCol
     *            - {@link #aModelCol}.
     */
    protected ConnectorTableResizeAdapter(final Table pTable,
            final TableColumn pNameCol,
            final TableColumn pModelCol) {
        this.aTable = pTable;
        // Both widths start equal, so the first resize splits the available width evenly until
        // stored widths are restored.
        this.aModelColWidth = 40;
        this.aNameColWidth = 40;
        this.aNameCol = pNameCol;
        this.aModelCol = pModelCol;
    }

    /**
     * Get the model column width.
     *
     * @return {@link #aModelColWidth}
     */
    public int getModelColWidth() {
        return this.aModelColWidth;
    }

    /**
     * Get the name column width.
     *
     * @return {@link #aNameColWidth}
     */
    public int getNameColWidth() {
        return this.aNameColWidth;
    }

    @Override
    public void controlResized(final ControlEvent pControlEvent) {
        // Only the name column is expected to report its own resizes; events from any other source
        // are treated as a resize of the table's container.
        if (pControlEvent.getSource() == this.aNameCol) {
            // The user has dragged a border between the columns
            checkColumnResize();
        } else {
            resizeTable();
        }
    }

    /**
     * This method will be called every time the user drags a border between two columns by using the mouse.
     */
    protected void checkColumnResize() {
        // The model column absorbs whatever the name column gives up, so the two always add up to
        // the available width.
        this.aNameColWidth = this.aNameCol.getWidth();
        // Make sure that the name column won't grow so
        // wide that the model column width collapse to zero.
        if (this.aNameColWidth > this.aAvailableWidth) {
            this.aNameColWidth = this.aAvailableWidth;
            this.aNameCol.setWidth(this.aNameColWidth);
        }
        this.aModelColWidth = this.aAvailableWidth - this.aNameColWidth;
        if (this.aModelCol.getWidth() != this.aModelColWidth) {
            this.aModelCol.setWidth(this.aModelColWidth);
        }
    }

    /**
     * Resizes the table and columns so that the table fits the current client area of the
     * table's parent.
     */
    protected void resizeTable() {

        // Get the new size of the table container.
        final Rectangle vArea = this.aTable.getParent().getClientArea();
        final Point vPreferredSize = this.aTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        int vWidth = vArea.width - 2 * this.aTable.getBorderWidth();
        // The header height is added because the preferred height includes the header row.
        if (vPreferredSize.y > vArea.height + this.aTable.getHeaderHeight()) {
            // Vertical scroll bar will be visible
            final Point vBarSize = this.aTable.getVerticalBar().getSize();
            vWidth -= vBarSize.x;
        }
        final Point vOldSize = this.aTable.getSize();

        // Resolve available width of the connector tree.
        // Reserve room for the two fixed-width columns.
        final int vAvailableWidth = vWidth - 30 - 80;
        this.aAvailableWidth = vAvailableWidth;
        int vNewNameWidth;
        int vNewModelWidth;

        // Keep the relative width between Name and Model
        if (this.aModelColWidth > 0 && this.aNameColWidth > 0) {
            // Keeps the previous ratio: with widths 100 and 300 and 500 available, name becomes
            // round(0.25 * 500) = 125 and model takes the remaining 375.
            vNewNameWidth = Math.round((float) this.aNameColWidth / (this.aNameColWidth + this.aModelColWidth)
                    * vAvailableWidth);
            vNewModelWidth = vAvailableWidth - vNewNameWidth;
        } else {
            // If either stored width is zero or negative the ratio is unusable, so the space is
            // split evenly with any odd pixel going to the model column.
            vNewNameWidth = vAvailableWidth / 2;
            vNewModelWidth = vAvailableWidth - vNewNameWidth;
        }
        // The first resize after construction or restoreColWidth() always applies the widths, even
        // when they already match.
        if (this.aModelColWidth == vNewModelWidth
                && this.aNameColWidth == vNewNameWidth
                && !this.aIsFirstResize) {
            // Nothing has changed
            return;
        }

        this.aIsFirstResize = false;
        this.aModelColWidth = vNewModelWidth;
        this.aNameColWidth = vNewNameWidth;

        // Column widths are set before shrinking the table and after growing it, so the columns
        // never exceed the table width during the change.
        if (vOldSize.x > vArea.width) {
            // Table shrinks so first set column width and
            // then table size
            this.aNameCol.setWidth(vNewNameWidth);
            this.aModelCol.setWidth(vNewModelWidth);
            this.aTable.setSize(vArea.width, vArea.height);
        } else {
            // Table grows so first set table size and then
            // column width
            this.aTable.setSize(vArea.width, vArea.height);
            this.aNameCol.setWidth(vNewNameWidth);
            this.aModelCol.setWidth(vNewModelWidth);
        }
    }

    /**
     * Restores previously stored column widths; they are applied on the next table resize.
     *
     * @param pModelColWidth
     *            Width of the Model column.
     * @param pNameColWidth
     *            Width of the Name column.
     */
    protected void restoreColWidth(final int pModelColWidth, final int pNameColWidth) {
        // Values are not applied here; restoreColWidth() sets the flag so the next resizeTable()
        // rescales them to the current width and writes them.
        this.aModelColWidth = pModelColWidth;
        this.aNameColWidth = pNameColWidth;
        this.aIsFirstResize = true;
    }
}
