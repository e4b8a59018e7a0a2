package com.velnenor.cs.ma3.client.emma.ui.connectoroverview;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.client.emma.ui.Activator;
import com.velnenor.cs.ma3.client.emma.ui.adapters.ModelImage;
import com.velnenor.cs.ma3.client.emma.ui.color.ColorCreator;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;
import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitModel;
import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitSessionModel;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUtil;
import com.velnenor.cs.ma3.client.emma.ui.model.ProgressModel;
import com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil;

import java.text.MessageFormat;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;

/**
 * Owner-drawn rows: measure sizes each cell and paint draws icon, name, model or status for the
 * column index.
 */
public class ConnectorRowDrawer extends OwnerDrawLabelProvider {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /* y offset from top of row */
    public static final int Y_PADDING = 3;

    /* x offset from left edge of row for first text/icon */
    public static final int X_PADDING = 5;
    /* progress bar dimensions, see documentation in drawProgressBar */
    static final int PROGRESS_WIDTH = 40;
    static final int PROGRESS_HEIGHT = 8;
    static final int PROGRESS_BAR_HEIGHT = 5;
    /**
     * Leaves room for INNER_BAR_PADDING_X inside the PROGRESS_WIDTH (40) frame.
     */
    static final int PROGRESS_BAR_MAX_WIDTH = 37;
    static final int PROGRESS_INDETERMINATE_BAR_WIDTH = 10;
    private final ColorRegistry aColorReg;
    private final Table aTable;
    private final ProgressModel aIndeterminateProgress;
    private final ConnectorImageDecorator aDecorator;

    /**
     * pIndeterminate is the shared animated progress drawn for every service whose own progress is
     * indeterminate.
     */
    ConnectorRowDrawer(Table pTable, ProgressModel pIndeterminate) {
        aTable = pTable;
        aColorReg = ColorCreator.getColorRegistry();
        ImageRegistry vImageReg = Activator.getInstance().getImageRegistry();
        aIndeterminateProgress = pIndeterminate;
        aDecorator = new ConnectorImageDecorator(vImageReg);
    }

    /**
     * Draw the connector icon.
     *
     * @param pConnectorSocket ConnectorSocketModel: Connector of the row
     * @param pIsSelected boolean: True if the row is selected
     * @param pEvent  Event: SWT event to be drawn
     */
    protected void drawConnectorIcon(ConnectorSocketModel pConnectorSocket, boolean pIsSelected, Event pEvent) {

        // A null connector draws nothing.
        if (pConnectorSocket == null) {
            return;
        }

        ModelImage vImages = pConnectorSocket.getAdapter(ModelImage.class);
        Image vConnImg;
        if (!pIsSelected) {
            vConnImg = vImages.getNormalImage();
        } else {
            vConnImg = vImages.getInvertedImage();
        }

        // Decoration is applied only when a base image exists.
        if (vConnImg != null) {
            pEvent.gc.drawImage(vConnImg, pEvent.x + X_PADDING, pEvent.y + Y_PADDING);
            aDecorator.decorate(pEvent, pConnectorSocket);
        }
    }

    /**
     * Draw the name of the connected connector of the row.
     *
     * @param pConnSocket ConnectorSocketModel: Connector of the row
     * @param pIsSelected boolean: True if the row is selected
     * @param pEvent Event:   SWT event to be drawn
     */
    protected void drawConnectorName(ConnectorSocketModel pConnSocket, boolean pIsSelected, Event pEvent) {

        Color vOldBackground = null;
        if (pIsSelected) {
            vOldBackground = pEvent.gc.getBackground();
            // Text is drawn with the background colour filled, so selected rows need the selection
            // colour to blend in.
            pEvent.gc.setBackground(getSelectionBackground());
        }
        pEvent.gc.drawText(pConnSocket.getName(), pEvent.x + X_PADDING, pEvent.y + Y_PADDING);
        if (pIsSelected) {
            pEvent.gc.setBackground(vOldBackground);
        }
    }

    /**
     * Draw the model name of the device connected to the connector of the row.
     *
     * @param pConnSocket ConnectorSocketModel: Connector of the row
     * @param pIsSelected boolean: True if the row is selected
     * @param pEvent Event: SWT event to be drawn
     */
    protected void drawModelName(ConnectorSocketModel pConnSocket, boolean pIsSelected, Event pEvent) {

        Color vOldBackground = pEvent.gc.getBackground();
        if (pIsSelected) {
            pEvent.gc.setBackground(getSelectionBackground());
        }

        DeviceUnitModel vDevice = pConnSocket.getConnectedDevice();
        // No connected device leaves the model cell empty.
        if (vDevice != null) {
            String vModel = vDevice.getModel();
            pEvent.gc.drawText(vModel, pEvent.x + X_PADDING, pEvent.y + Y_PADDING);
        }
        if (pIsSelected) {
            pEvent.gc.setBackground(vOldBackground);
        }
    }

    /**
     * <P>
     * Draw a progress bar. If the progress is determined it will look like this:
     *
     * <PRE>
     *     ########## 99%
     * </PRE>
     *
     * </P>
     *
     * <P>
     * If the progress is indeterminate, the percentage part is left out and the bar itself is designed
     * such that it is possible to freeze the drawing where ever one wants. This can be used to simulate
     * eg. a raster scan. This is best understood from the picture below:
     *
     * <PRE>
     *   ########
     *   ^^^                 The initial frame for the indeterminate progressbar.
     *
     *    ########
     *    ^^^                This is the next frame where the indeterminate progressbar
     *                       has been moved a bit, where ^ indicates its initial position.
     *
     *      ########
     *      ^^^               This is the next frame where the indeterminate progressbar
     *                        has been moved even a little bit more.
     * </PRE>
     *
     *
     *
     * </P>
     *
     *
     * @param pProgress
     *            ProgressModel: Model to get progress data from
     * @param pIsSelected
     *            boolean: True if the row is selected
     * @param pEvent
     *            Event: SWT event to be drawn
     */

    protected void drawProgressBar(ProgressModel pProgress, boolean pIsSelected, Event pEvent) {
        final int INNER_BAR_PADDING_X = 2;  // Horizontal padding of the inner bar inside the outer frame
        final int INNER_BAR_PADDING_Y = 2;  // Vertical padding of the inner bar inside the outer frame
        final int INNER_BAR_HEIGHT    = PROGRESS_BAR_HEIGHT;
        final int PERCENTAGE_TEXT_PADDING = 5;
        // The percentage is right-aligned at 80 px from the cell's left, which equals
        // COLUMN_WIDTH_STATUS.
        final int COLUMN_INDEX_OFFSET_X = 80;
        int vX = pEvent.x + X_PADDING;
        int vY = pEvent.y + 6;
        GC vGc = pEvent.gc;
        // Scales percent to bar pixels; e.g. 50% gives round(50 * 37 / 100f) = round(18.5) = 19.
        int vFillWidth = Math.round(pProgress.getCurrentInPercent() * PROGRESS_BAR_MAX_WIDTH / 100f);

        if (pIsSelected) {
            vGc.setForeground(aColorReg.get("WHITE")); // set outline color for selection
        } else {
            vGc.setForeground(aColorReg.get("GREEN")); // set outline color for non-selection
        }

        // Draw the containing frame
        vGc.drawRoundRectangle(vX, vY, PROGRESS_WIDTH, PROGRESS_HEIGHT, INNER_BAR_HEIGHT, INNER_BAR_HEIGHT);

        if (!pProgress.isIndeterminate()) {
            int vPercentValue = pProgress.getCurrentInPercent();
            // 0% and 100% show no text, only the bar.
            if (vPercentValue > 0 && vPercentValue < 100) {
                String vPercentText = MessageFormat.format(EmmaUIMessages.ConnectorRowDrawer_Percent, vPercentValue);
                int vTextWidth = vGc.stringExtent(vPercentText).x;
                vGc.drawText(vPercentText, pEvent.x + COLUMN_INDEX_OFFSET_X - PERCENTAGE_TEXT_PADDING - vTextWidth, pEvent.y + Y_PADDING, true);
            }
        }
        if (pIsSelected) {
            vGc.setBackground(aColorReg.get("WHITE")); // set fill color for selection
        } else {
            vGc.setBackground(aColorReg.get("LIGHT_GREEN")); // set fill color for non-selection
        }

        // width as part of outer bar to be filled
        if (pProgress.isIndeterminate()) {
            // The 10 px segment's right edge sits at the fill position, so it slides in from the
            // left as progress rises; at low values it starts left of the frame.
            vGc.fillRoundRectangle(vX + INNER_BAR_PADDING_X + vFillWidth - PROGRESS_INDETERMINATE_BAR_WIDTH,
                                   vY + INNER_BAR_PADDING_Y, PROGRESS_INDETERMINATE_BAR_WIDTH,
                                   INNER_BAR_HEIGHT, INNER_BAR_HEIGHT - 1, INNER_BAR_HEIGHT - 1);
        } else {
            vGc.fillRoundRectangle(vX + INNER_BAR_PADDING_X, vY + INNER_BAR_PADDING_Y,
                                   vFillWidth, INNER_BAR_HEIGHT, INNER_BAR_HEIGHT - 1, INNER_BAR_HEIGHT - 1);
        }
    }

    /**
     * <p>Draw the status icon for a connector row.</p>
     *
     * @param pService
     *            DeviceUnitSessionModel: Service being executed on the selected connector
     * @param pIsSelected
     *            boolean: True if the row is selected
     * @param pEvent
     *            Event: SWT event to be drawn
     */
    protected void drawStatusIcon(DeviceUnitSessionModel pService, boolean pIsSelected, Event pEvent) {
        ModelImage vModelImage = pService.getAdapter(ModelImage.class);
        Image vStatusImg;
        if (!pIsSelected) {
            vStatusImg = vModelImage.getNormalImage();
        } else {
            vStatusImg = vModelImage.getInvertedImage();
        }
        if (vStatusImg != null) {
            pEvent.gc.drawImage(vStatusImg, pEvent.x + X_PADDING, pEvent.y + Y_PADDING);
        }
    }

    @Override
    protected void erase(Event pEvent, Object pElement) {

        // Only selected cells are erased; clearing SELECTED afterwards stops the default selection
        // highlight from being drawn over the custom colour.
        if ((pEvent.detail & SWT.SELECTED) != 0) {
            GC vGC = pEvent.gc;
            Rectangle vBounds = pEvent.getBounds();
            Color vOldBackground = vGC.getBackground();
            vGC.setBackground(getSelectionBackground());
            vGC.fillRectangle(vBounds);
            vGC.setBackground(vOldBackground);
            pEvent.detail &= ~SWT.SELECTED;
        }
    }

    private Color getSelectionBackground() {

        // Green selection while the table has focus, gray otherwise, each with a dark-mode
        // variant.
        if (aTable.isFocusControl()) {
            return aColorReg.get(GuiUtil.isDarkMode() ? "DARK_GREEN" : "GREEN");
        } else {
            return aColorReg.get(GuiUtil.isDarkMode() ? "DARK_MODE_GRAY_SELECTED" : "GRAY_SELECTED");
        }
    }


    @Override
    public String getToolTipText(Object pElement) {
        if (pElement instanceof ConnectorSocketModel) {
            return ConnectorToolTipGenerator.getToolTipText((ConnectorSocketModel)pElement);
        }

        // Null for any element that is not a connector.
        return null;
    }

    @Override
    protected void measure(Event pEvent, Object pElement) {

        if (pElement == null) {
            return;
        }

        ConnectorSocketModel vConnectorSocket = (ConnectorSocketModel)pElement;
        int vWidth;

        switch (pEvent.index) {
            case ConnectorListView.CONN_ICON_COLUMN_INDEX: vWidth = ConnectorListView.COLUMN_WIDTH_CONN_ICON;
            break;
            case ConnectorListView.CONN_NAME_COLUMN_INDEX: vWidth = pEvent.gc.textExtent(vConnectorSocket.getName()).x + X_PADDING;
            break;
            case ConnectorListView.MODEL_COLUMN_INDEX:
                DeviceUnitModel vDevice = vConnectorSocket.getConnectedDevice();
                if (vDevice != null) {
                    vWidth = pEvent.gc.textExtent(vDevice.getModel()).x + X_PADDING;
                } else {
                    // Fixed 10 px width when no device is connected.
                    vWidth = 10;
                }
                break;
            case ConnectorListView.STATUS_COLUMN_INDEX: vWidth = ConnectorListView.COLUMN_WIDTH_STATUS;
                break;
            default:
                // Unknown columns get a 5 px width and a warning.
                vWidth = 5;
                aLogger.warn(EmmaUIErrorCodes.EC_B1_007, "Measure of unknown column: " + pEvent.index);
        }

        pEvent.setBounds(new Rectangle(0, 0, vWidth, ConnectorListView.COLUMN_HEIGHT));
    }

    @Override
    protected void paint(Event pEvent, Object pElement) {

        if (pElement == null) {
            return;
        }

        ConnectorSocketModel vConnSocket = (ConnectorSocketModel)pElement;
        // Read before erase clears the flag? No: paint uses detail as passed to it, so selection
        // state comes from the paint event itself.
        boolean vIsSelected = (pEvent.detail & SWT.SELECTED) != 0;

        switch (pEvent.index) {
            case ConnectorListView.CONN_ICON_COLUMN_INDEX: drawConnectorIcon(vConnSocket, vIsSelected, pEvent);
                break;
            case ConnectorListView.CONN_NAME_COLUMN_INDEX: drawConnectorName(vConnSocket, vIsSelected, pEvent);
                break;
            case ConnectorListView.MODEL_COLUMN_INDEX:     drawModelName(vConnSocket, vIsSelected, pEvent);
                break;
            case ConnectorListView.STATUS_COLUMN_INDEX:
                DeviceUnitSessionModel vService  = ModelUtil.getServiceExecution(vConnSocket);
                if (vService != null) {
                    // Active states show a progress bar; every other state shows the service's
                    // status icon. No running service leaves the cell empty.
                    switch (vService.getState()) {
                        case IDENTIFYING:
                        case DOWNLOAD_SERVICE:
                        case RUNNING:
                            // Indeterminate progress is replaced by the shared animated model so
                            // all rows move in step.
                            if (vService.getProgress().isIndeterminate()) {
                                drawProgressBar(aIndeterminateProgress, vIsSelected, pEvent);
                            } else {
                                drawProgressBar(vService.getProgress(), vIsSelected, pEvent);
                            }
                            break;
                        default:
                            drawStatusIcon(vService, vIsSelected, pEvent);
                            break;
                    }
                }
                break;
            default: aLogger.warn(EmmaUIErrorCodes.EC_B1_008, "Ignoring invalid column: " + pEvent.index);
        }

    }
}
