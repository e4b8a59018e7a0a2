/*
 * Shows the connectors of the ModelHandler singleton in a four-column owner-drawn table (icon,
 * name, model, status), sortable by clicking a column header, and keeps it current from model
 * events. createPartControl runs after injection: it builds the columns, wires the content
 * provider, ConnectorRowDrawer and resize adapter, registers for model updates, forwards viewer
 * selection to the selection service, and starts the progress generator whose ProgressModel the
 * row drawer paints. Model events may arrive on any thread and are applied on the UI thread
 * through asyncExec. dispose stops the generator and removes the listeners that creation added.
 */
package com.velnenor.cs.ma3.client.emma.ui.connectoroverview;

import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelHandler;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUpdateListener;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUpdatedEvent;
import com.velnenor.cs.ma3.client.emma.ui.preferences.DonglesPreferencePage;
import com.velnenor.cs.ma3.client.emma.ui.view.FocusBorderViewPart;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;

import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

@SuppressWarnings("nls")
public class ConnectorListView extends FocusBorderViewPart implements ModelUpdateListener {
    static final String STORED_NAME_WIDTH    = "nameColumnWidth";

    static final String STORED_MODEL_WIDTH   = "modelColumnWidth";
    static final String STORED_SORT_COLUMN   = "sortColumn";
    static final String STORED_SORT_DIRECTION = "sortDirection";

    public static final String ID = "com.velnenor.cs.ma3.client.emma.ui.connectoroverviewview";
    /**
     * Column indexes must match the order in which createPartControl creates the TableColumns;
     * ConnectorRowDrawer switches on the same values in measure and paint.
     */
    static final int CONN_ICON_COLUMN_INDEX = 0;
    static final int CONN_NAME_COLUMN_INDEX = 1;
    static final int MODEL_COLUMN_INDEX = 2;
    static final int STATUS_COLUMN_INDEX = 3;
    /**
     * Every row is forced to this height by the MeasureItem listener, and
     * ConnectorRowDrawer.measure reports it as the cell height.
     */
    protected static final int COLUMN_HEIGHT  = 22;
    protected static final int COLUMN_WIDTH_CONN_ICON = 30;
    protected static final int COLUMN_WIDTH_STATUS = 80;
    private TableViewer aViewer;
    private Table aTable;
    private TableColumn aConnIconCol;
    private TableColumn aConnNameCol;
    private TableColumn aModelCol;
    private TableColumn aStatusCol;
    /**
     * Last applied sort, written by sortTable and read by addSorterListener to reapply the sort as
     * each column is created; aSortCol starts at 0, the icon column.
     */
    private int aSortCol;
    private int aSortDir;
    private ConnectorTableResizeAdapter aResizeAdapter;
    private int aModelColWidth;
    private int aNameColWidth;
    /**
     * Shared with ConnectorRowDrawer through getProgress(); started at the end of
     * createPartControl and stopped in dispose.
     */
    private IndeterminateProgressGenerator aIndeterminateGenerator;
    /**
     * Kept so dispose can remove the display-wide key filter; both stay null when the client is
     * the flash tool.
     */
    private Display aKeyFilterDisplay;
    private Listener aKeyFilter;

    @Inject
    private EHandlerService aHandlerService;
    @Inject
    private ECommandService aCommandService;
    @Inject
    private ESelectionService aSelectionService;
    @Inject
    private MPart aPart;

    @PostConstruct
    public void createPartControl(Composite pParent) {
        // Must run first, because getContentComposite below relies on the composite the base part
        // creates.
        super.createPartControl(pParent, aPart);

        aIndeterminateGenerator = new IndeterminateProgressGenerator(this);

        aViewer = new TableViewer(getContentComposite(),  SWT.SINGLE | SWT.FULL_SELECTION);
        aTable  = aViewer.getTable();
        // Plain comparator until a column click installs that column's ConnectorSorter through
        // sortTable.
        aViewer.setComparator(new ViewerComparator());
        aTable.setHeaderVisible(true);
        aTable.setLinesVisible(true);

        aConnIconCol  = new TableColumn(aTable, SWT.CENTER);
        aConnIconCol.setText("");
        aConnIconCol.setWidth(COLUMN_WIDTH_CONN_ICON);
        aConnIconCol.setResizable(false);
        aConnIconCol.setToolTipText(EmmaUIMessages.ConnectorListView_SortByConnectorType);
        addSorterListener(aConnIconCol, CONN_ICON_COLUMN_INDEX);

        aConnNameCol = new TableColumn(aTable, SWT.LEFT);
        aConnNameCol.setText(EmmaUIMessages.ConnectorListView_Name);
        aConnNameCol.setToolTipText(EmmaUIMessages.ConnectorListView_SortByConnectorName);
        addSorterListener(aConnNameCol, CONN_NAME_COLUMN_INDEX);

        aModelCol = new TableColumn(aTable, SWT.LEFT);
        aModelCol.setText(EmmaUIMessages.ConnectorListView_Model);
        aModelCol.setResizable(false);
        aModelCol.setToolTipText(EmmaUIMessages.ConnectorListView_SortByModel);
        addSorterListener(aModelCol, MODEL_COLUMN_INDEX);


        aStatusCol = new TableColumn(aTable, SWT.LEFT);
        aStatusCol.setText(EmmaUIMessages.ConnectorListView_Status);
        aStatusCol.setWidth(COLUMN_WIDTH_STATUS);
        aStatusCol.setResizable(false);
        aStatusCol.setToolTipText(EmmaUIMessages.ConnectorListView_SortByStatus);
        addSorterListener(aStatusCol, STATUS_COLUMN_INDEX);

        aViewer.setContentProvider(new ConnectorContentProvider());
        // Enables per-row tooltips, whose text comes from ConnectorRowDrawer.getToolTipText.
        ColumnViewerToolTipSupport.enableFor(aViewer, ToolTip.NO_RECREATE);
        aViewer.setLabelProvider(new ConnectorRowDrawer(aTable, aIndeterminateGenerator.getProgress()));

        // Fixes each row at COLUMN_HEIGHT pixels whatever its content.
        aTable.addListener(SWT.MeasureItem, (Event pEvent) -> pEvent.height = COLUMN_HEIGHT);

        // The adapter reacts to resizes of both the table and the name column; widths are restored
        // only after its listeners are attached.
        aResizeAdapter = new ConnectorTableResizeAdapter(aTable, aConnNameCol, aModelCol);
        aTable.addControlListener(aResizeAdapter);
        aConnNameCol.addControlListener(aResizeAdapter);
        aResizeAdapter.restoreColWidth(aModelColWidth, aNameColWidth);


        // Built only for its effect on the viewer; no reference is kept.
        new ConnectorContextMenuProvider(aViewer, aHandlerService, aCommandService);

        ModelHandler vModel = ModelHandler.getInstance();
        aViewer.setInput(vModel);
        // From here modelUpdated is called on changes; the matching removeModelListener is in
        // dispose.
        vModel.addModelListener(this, true);

        setUpConnectorAutoSelection(vModel);

        aViewer.addSelectionChangedListener(event -> {
            StructuredSelection selection = (StructuredSelection)event.getSelection();
            // One selected element is published as the object itself; any other size, including an
            // empty selection, is published as an array.
            aSelectionService.setSelection(selection.size() == 1 ? selection.getFirstElement() : selection.toArray());
        });

        ClientInfo vClientInfo = ClientInfoHelper.getClientInfo();
        // The F1 filter is added only for clients that are not the flash tool.
        if (!vClientInfo.isFlashTool()) {
            aKeyFilterDisplay = pParent.getDisplay();
            aKeyFilter = new Listener() {
                @Override
                public void handleEvent(Event pEvent) {
                    if (pEvent.widget instanceof Control) {
                        Control pControl = (Control)pEvent.widget;
                        // The filter sees every KeyUp on the display, so isChild limits it to
                        // controls inside the parent's parent; F1 there opens the YubiKey dialog
                        // on a new Shell.
                        if (isChild(pParent.getParent(), pControl) && pEvent.keyCode == SWT.F1) {
                            new DonglesPreferencePage().showYubiKeyDialog(new Shell());
                        }
                    }
                }

            };
            aKeyFilterDisplay.addFilter(SWT.KeyUp, aKeyFilter);
        }
        aIndeterminateGenerator.start();
    }

    /**
     * Walks up the parent chain recursively: true when pChild is pParent or below it, false once a
     * control with no parent is reached without a match.
     */
    private boolean isChild(Control pParent, Control pChild) {
        if (pChild.equals(pParent)) {
            return true;
        }
        Composite pComposite = pChild.getParent();
        if (pComposite != null) {
            return isChild(pParent, pComposite);
        }
        return false;
    }

    @PreDestroy
    @Override
    public void dispose() {
        aIndeterminateGenerator.stop();
        ModelHandler.getInstance().removeModelListener(this);
        // aKeyFilter is null when no filter was added, and a disposed Display cannot have filters
        // removed.
        if (aKeyFilter != null && !aKeyFilterDisplay.isDisposed()) {
            aKeyFilterDisplay.removeFilter(SWT.KeyUp, aKeyFilter);
        }
        super.dispose();
    }

    @Override
    public void modelUpdated(final ModelUpdatedEvent pUpdateEvent) {
        Display vDisplay = Display.getDefault();
        // By the time this runs on the UI thread the part may be closed, so a disposed table ends
        // the update.
        vDisplay.asyncExec(() -> {
            if (aViewer.getTable().isDisposed()) {
                return;
            }
            // A removed connector drops only its own row; every other event, for connectors or
            // other objects, refreshes the whole table.
            if (pUpdateEvent.getObject() instanceof ConnectorSocketModel) {
                if (pUpdateEvent.isOfType(ModelUpdatedEvent.UpdateType.OBJECT_REMOVED)) {
                    aViewer.remove(pUpdateEvent.getObject());
                } else {
                    updateConnectorTable(pUpdateEvent);
                }
            } else {
                updateConnectorTable(pUpdateEvent);
            }
        });
    }

    @Focus
    public void setFocus() {
        aViewer.getControl().setFocus();
    }

    protected void addSorterListener(TableColumn pColumn, int pColumnNbr) {
        // Each column owns its sorter, created with direction DOWN and kept by the listener for
        // later clicks.
        final ConnectorSorter vSorter = new ConnectorSorter(pColumnNbr, SWT.DOWN);
        Listener vSortListener = new Listener() {
            ConnectorSorter aSorter = vSorter;
            @Override
            public void handleEvent(Event pEvent) {
                TableColumn vCurrentColumn = (TableColumn) pEvent.widget;
                TableColumn vSortColumn = ConnectorListView.this.aTable.getSortColumn();
                // Clicking a different column sorts it UP; clicking the current sort column flips
                // UP to DOWN, and any other direction back to UP.
                int vDirection = SWT.UP;
                if (vSortColumn == vCurrentColumn) {
                    if (ConnectorListView.this.aTable.getSortDirection() == SWT.UP) {
                        vDirection = SWT.DOWN;
                    }
                }
                ConnectorListView.this.sortTable(vCurrentColumn, vDirection, aSorter);
            }
        };
        pColumn.addListener(SWT.Selection, vSortListener);
        // Reapplies the recorded sort while the matching column is being built.
        if (aSortCol == pColumnNbr) {
            sortTable(pColumn, aSortDir, vSorter);
        }
    }

    protected void sortTable(TableColumn pColumn, int pDirection, ConnectorSorter pSorter) {
        pSorter.setDirection(pDirection);
        aTable.setSortColumn(pColumn);
        aTable.setSortDirection(pDirection);
        // Installing the sorter as comparator and refreshing reorders the rows; the header arrow
        // is set just above.
        aViewer.setComparator(pSorter);
        aViewer.refresh();

        // Recorded after sorting so addSorterListener can restore the same column and direction.
        aSortCol = pSorter.getColumn();
        aSortDir = pDirection;
    }

    protected void setUpConnectorAutoSelection(ModelHandler pModel) {
        // Boolean.getBoolean is true only when the system property is set to "true", ignoring
        // case; a missing property leaves auto-selection on.
        boolean vDisabled = Boolean.getBoolean("emma.disableAutomaticConnectorSelection");
        if (!vDisabled) {
            // The selector listens to table selection and to the model, so it sees both user
            // choices and model changes.
            ConnectorAutoSelector vAutoSelector = new ConnectorAutoSelector(aViewer);
            aTable.addSelectionListener(vAutoSelector);
            pModel.addModelListener(vAutoSelector, false);
        }
    }

    protected void updateConnectorTable(ModelUpdatedEvent pTriggeringEvent) {
        aViewer.refresh();
        aViewer.getTable().redraw();
        // The generator is told after the redraw, passing along the event that caused it.
        aIndeterminateGenerator.redrawCompleted(pTriggeringEvent);
    }
}
