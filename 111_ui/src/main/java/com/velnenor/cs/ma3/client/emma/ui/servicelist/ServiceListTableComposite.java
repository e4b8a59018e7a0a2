/*
 * Shows service list items in an SWT table, with a checked-count label and a shown-of-total label
 * beneath it, keyboard shortcuts, a header menu for column visibility and a row context menu.
 * Callers pass items through setServices. The items are kept in aServices, optionally narrowed by
 * the stored local service filter, and become the viewer input on a later UI turn. Sorting uses a
 * ServiceSorter comparator, free-text narrowing uses a viewer filter, and check box state goes
 * through the content provider, which reports counts back through listSelectionChanged. Row
 * selections are passed to registered listeners, each on its own new thread, and the last selected
 * item is remembered so it can be reselected after sorting or dropped when it disappears.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicelist;

import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.generic.string.StringUtility;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.RightClickEvent;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.localstorage.service.LocalServiceStorage;
import com.velnenor.cs.ma3.client.emma.ui.Activator;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;
import com.velnenor.cs.ma3.client.emma.ui.internal.CoreAccess;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.filter.FreeTextFilterApplier;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.filter.StoredFilterAccess;
import com.velnenor.cs.ma3.client.emma.ui.serviceupdate.DownloadServicesWorkspaceJob;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Serves as its own multiple selection listener for the checked-count label, as the target of the
 * free-text filter, and as the clipboard owner for copied rows.
 */
public class ServiceListTableComposite extends Composite implements ServiceListMultipleSelectionListener, FreeTextFilterApplier, ClipboardOwner
{
    /**
     * Separates copied cell values. In menu labels it also separates the label from its shortcut
     * text, which SWT shows right-aligned.
     */
    private static final String TAB = "\t";
    private Shell aShell;
    /**
     * The shell title captured at construction. updateTotalNbrLabel appends the storage sizes text
     * to this captured value each time, so repeated updates replace the suffix rather than pile it
     * up.
     */
    private String aDialogTitle;
    private String aPreferenceName;
    private final TableViewer aViewer;
    private final Table aTable;
    private final Label aNbrSelectedLabel;
    private final Label aTotalNbrLabel;
    /**
     * Not final because the preference listener swaps in a fresh StoredColumnVisibility on reset.
     * Index 0 is the check box column; its visibility decides between single and multiple
     * selection and whether check box editing exists.
     */
    private ColumnVisibility aColumnVisibility;
    private final ServiceListTableResizeAdapter aResizeAdapter;
    private final ArrayList<ServiceListSelectionListener> aListSelectionListeners;
    private final FreeTextViewerFilter aFreeTextFilter;
    private final LocalServiceFilterApplier aServiceFilterApplier;
    private final ServiceListContentProvider aContentProvider;
    private final ServiceSorter aSorter;
    /**
     * The model list behind the viewer. It starts empty and holds every item given to setServices,
     * minus locally hidden ones in local mode. Rows removed by the free-text filter stay in it.
     */
    private List< ServiceListItem > aServices;
    /**
     * The last selected row item. It is used to reselect after sorting and is cleared in
     * tableContentsUpdated once no row is selected.
     */
    private ServiceListItem aSelectedService;
    /**
     * The menu-detect listener returned by TableContextMenuFactory. It is kept so the previous one
     * can be removed before a rebuild adds another.
     */
    private Listener aMenuListener;
    /**
     * Created only when column 0 is visible at construction. selectAll and the check menu items
     * use it, and those are reachable only in that case.
     */
    private CheckedItemEditingSupport aCheckBoxSupport;
    /**
     * Set by setServices. It turns on the local filter, the DEL key and the Remove item, and turns
     * off background download.
     */
    private boolean aOnlyLocalServices;
    private boolean aSynchronizeServiceInfo;
    private EventService aEventService;
    private boolean aEnableDownload;
    private IPreferenceStore aPreferences;
    private IPropertyChangeListener aPreferenceListener;
    /**
     * A table selection listener that enables the Check and Uncheck menu items. It is kept so a
     * menu rebuild can detach the old one.
     */
    private SelectionAdapter aCheckItemUpdater;

    /**
     * Builds the widgets in this order: inner table, columns, content provider, label providers,
     * resize handling, labels and layout, sorter and filter, then the first sort and the first
     * menu build. pShell may be null; the title is then empty and no shell title is ever updated.
     * pStrikeoutBlocked is passed to every column label provider.
     */
    public ServiceListTableComposite( Shell pShell, String pPreferenceName, Composite pParent, ColumnVisibility pColumnVisibility,
                                      boolean pSynchronizeServiceInfo, boolean pStrikeoutBlocked, boolean pEnableDownload )
    {
        super( pParent, SWT.NONE );
        aShell = pShell;
        aDialogTitle = aShell != null ? aShell.getText() : "";
        aPreferenceName = pPreferenceName;
        aEnableDownload = pEnableDownload;
        aSynchronizeServiceInfo = pSynchronizeServiceInfo;
        // Stays empty until setServices, so the deferred menu build started in this constructor
        // sets an empty input.
        aServices = Collections.emptyList();
        aServiceFilterApplier = new LocalServiceFilterApplier( StoredFilterAccess.getLocalServiceFilter() );
        aListSelectionListeners = new ArrayList<>();
        aColumnVisibility = pColumnVisibility;

        // The preference store stays null when there is no activator instance; the preference
        // listener is then neither registered nor removed.
        Activator vActivator = Activator.getInstance();
        if ( vActivator != null )
        {
            aPreferences = vActivator.getPreferenceStore();
        }

        setLayout( new FormLayout() );

        Composite vInnerTableComposite = new Composite( this, SWT.NONE );
        vInnerTableComposite.setLayout( new FillLayout() );

        int vSelectionMask;
        // Allow multiple selection if the check box column is included
        if ( aColumnVisibility.isVisible( 0 ) )
        {
            vSelectionMask = SWT.MULTI;
        }
        // Just single selection if not including the check box column
        else
        {
            vSelectionMask = SWT.SINGLE;
        }
        aViewer = new TableViewer( vInnerTableComposite, SWT.BORDER | vSelectionMask | SWT.FULL_SELECTION );
        aTable = aViewer.getTable();
        aTable.setHeaderVisible( true );
        aTable.setLinesVisible( true );
        aTable.setToolTipText( "" );

        // DEL hides the single selected row, which only works in local mode (see
        // hideSelectedItem). Ctrl+A and Ctrl+D check or uncheck every shown row and also select or
        // deselect all rows, but only when the check box column exists. Ctrl+C copies the selected
        // rows in any mode.
        aTable.addKeyListener( new KeyAdapter()
        {
            @Override
            public void keyPressed( KeyEvent pKeyEvent )
            {
                if ( pKeyEvent.character == SWT.DEL )
                {
                    hideSelectedItem();
                }
                else if ( aColumnVisibility.isVisible( 0 )
                          && ((pKeyEvent.stateMask & SWT.CTRL) != 0) && ( pKeyEvent.keyCode == 'a' ) )
                {
                    // Checks the model items first, then selects the table rows so that copying
                    // and the context menu act on all of them.
                    selectAll( true );
                    aTable.selectAll();
                }
                else if ( aColumnVisibility.isVisible( 0 )
                          && ((pKeyEvent.stateMask & SWT.CTRL) != 0) && ( pKeyEvent.keyCode == 'd' ) )
                {
                    selectAll( false );
                    aTable.deselectAll();
                }
                else if ( ((pKeyEvent.stateMask & SWT.CTRL) != 0) && ( pKeyEvent.keyCode == 'c' ) )
                {
                    copyToClipboard();
                }
            }
        } );

        // Creates one SWT column per ColumnMetaData entry, titled from COLUMN_NAMES. A click on
        // each header sorts by that column's index.
        TableColumn[] vColumns = new TableColumn[ColumnMetaData.NUMBER_OF_COLUMNS];
        for ( int vI = 0; vI < vColumns.length; ++vI )
        {
            vColumns[vI] = new TableColumn( aTable, SWT.LEFT );
            vColumns[vI].setText( ColumnMetaData.COLUMN_NAMES[vI] );
            vColumns[vI].pack();
            addSorterListener( vColumns[vI], vI );
        }
        // The check box column starts at zero width, and the user cannot drag it wider.
        vColumns[0].setWidth( 0 );
        vColumns[0].setResizable( false );
        // The content provider must exist before the editing support below registers it as a
        // listener for check changes.
        aContentProvider = new ServiceListContentProvider( aViewer );
        aViewer.setContentProvider( aContentProvider );

        for ( int vI = 0; vI < vColumns.length; ++vI )
        {
            TableViewerColumn vViewerColumn = new TableViewerColumn( aViewer, vColumns[vI] );
            vViewerColumn.setLabelProvider( new ServiceListTableColumnLabelProvider( vI, pStrikeoutBlocked ) );
            // Check box editing is attached only to column 0 and only when that column is visible;
            // otherwise aCheckBoxSupport stays null.
            if ( vI == 0
                 && aColumnVisibility.isVisible( 0 ) )
            {
                aCheckBoxSupport = new CheckedItemEditingSupport( aViewer );
                vViewerColumn.setEditingSupport( aCheckBoxSupport );
                aCheckBoxSupport.addListener( aContentProvider );
            }
        }
        // With NO_RECREATE the tooltip is kept rather than recreated while the pointer stays in
        // the area that raised it.
        ColumnViewerToolTipSupport.enableFor( aViewer, ToolTip.NO_RECREATE );

        // One adapter handles resizing of the table and of every column as well as column
        // visibility changes, and it receives aPreferenceName.
        aResizeAdapter = new ServiceListTableResizeAdapter( aPreferenceName, aTable, aColumnVisibility );
        aColumnVisibility.setVisibilityChangeListener( aResizeAdapter );
        aTable.addControlListener( aResizeAdapter );
        for ( TableColumn vColumn : aTable.getColumns() )
        {
            vColumn.addControlListener( aResizeAdapter );
        }

        // Only selections whose item carries a ServiceListItem as data update aSelectedService.
        // Listeners are told every time, even when the same item is selected again.
        aTable.addSelectionListener( new SelectionAdapter()
        {
            @Override
            public void widgetSelected( SelectionEvent pEvent )
            {
                Widget vItem = pEvent.item;
                if ( vItem != null && vItem.getData() != null && vItem.getData() instanceof ServiceListItem )
                {
                    aSelectedService = (ServiceListItem) vItem.getData();
                    notifyServiceListSelectionListeners( aSelectedService );
                }
            }
        } );

        Color vWhite = getDisplay().getSystemColor( SWT.COLOR_WHITE );
        aNbrSelectedLabel = new Label( this, SWT.LEFT );
        aNbrSelectedLabel.setText( " " );
        aNbrSelectedLabel.setBackground( vWhite );
        aTotalNbrLabel = new Label( this, SWT.RIGHT );
        aTotalNbrLabel.setText( " " );
        aTotalNbrLabel.setBackground( vWhite );
        setBackground( vWhite );

        // The count label sits at the bottom left and stretches up to the total label. The total
        // label takes the bottom right, and the table fills everything above it.
        FormData vFormData = new FormData();
        vFormData.bottom = new FormAttachment( 100, 0 );
        vFormData.left = new FormAttachment( 0, 0 );
        vFormData.right = new FormAttachment( aTotalNbrLabel, 0 );
        aNbrSelectedLabel.setLayoutData( vFormData );

        vFormData = new FormData();
        vFormData.bottom = new FormAttachment( 100, 0 );
        vFormData.left = new FormAttachment( aNbrSelectedLabel, 0 );
        vFormData.right = new FormAttachment( 100, 0 );
        aTotalNbrLabel.setLayoutData( vFormData );

        vFormData = new FormData();
        vFormData.left = new FormAttachment( 0, 0 );
        vFormData.top = new FormAttachment( 0, 0 );
        vFormData.right = new FormAttachment( 100, 0 );
        vFormData.bottom = new FormAttachment( aTotalNbrLabel, 0 );
        vInnerTableComposite.setLayoutData( vFormData );

        // The composite listens to its own content provider only when check boxes exist, so
        // otherwise the selected-count label stays blank.
        if ( aColumnVisibility.isVisible( 0 ) )
        {
            aContentProvider.addServiceListMultipleSelectionListener( this );
        }

        aSorter = new ServiceSorter();
        aViewer.setComparator( aSorter );

        aFreeTextFilter = new FreeTextViewerFilter();
        aViewer.addFilter( aFreeTextFilter );

        // The initial order is column 1 ascending.
        sortTable( 1, SWT.UP );
        layout();

        // The deferred build also sets the initial empty input and fills the total label.
        updateHeaderRightClickMenu();

        aPreferenceListener = new IPropertyChangeListener()
        {

            @Override
            public void propertyChange( PropertyChangeEvent pEvent )
            {
                if (pEvent.getProperty() == "reset.default.time")
                {
                    // Rebuilds visibility from the stored preferences and rewires the resize
                    // adapter to the new object. It then resets column widths, reapplies
                    // visibility and rebuilds the menus so they read the new state.
                    aColumnVisibility = new StoredColumnVisibility( aPreferenceName );
                    aColumnVisibility.setVisibilityChangeListener( aResizeAdapter );
                    aResizeAdapter.resetColumnWidths();
                    aResizeAdapter.columnVisibilityChanged( aColumnVisibility );
                    updateHeaderRightClickMenu();
                }
            }
        };
        if ( aPreferences != null )
        {
            aPreferences.addPropertyChangeListener( aPreferenceListener );
        }
    }

    /**
     * Posts the copy event before copying the rows.
     */
    protected void copyToClipboard()
    {
        getEventService().postEvent( new RightClickEvent( "copy-to-clipboard" ) );
        copySelectedServiceInfoToClipboard();
    }

    /**
     * Returns the item only when exactly one row is selected. With no row or several rows selected
     * it returns null, so single-row actions do nothing on a multiple selection.
     */
    ServiceListItem getSelectedServiceListItem()
    {
        TableItem[] vSelectedItems = aTable.getSelection();
        if ( vSelectedItems.length == 1 )
        {
            return (ServiceListItem) vSelectedItems[0].getData();
        }
        return null;
    }

    /**
     * Looks up the column by header title and selects the first shown row whose text in that
     * column equals pValue, then focuses the table and notifies listeners. Rows hidden by filters
     * are not table items, so they cannot match. Returns false for an unknown column, a null value
     * or no match.
     */
    boolean selectTableItem( String pColumn, String pValue )
    {
        int vColumn = getColumnIndex( pColumn );
        if ( vColumn != -1 && pValue != null )
        {
            for ( int vRow = 0; vRow < aTable.getItemCount(); ++vRow )
            {
                TableItem vTableItem = aTable.getItem( vRow );
                if ( pValue.equals( vTableItem.getText( vColumn ) ) && !vTableItem.isDisposed() )
                {
                    aTable.setSelection( vTableItem );
                    aTable.setFocus();
                    notifyServiceListSelectionListeners( getSelectedServiceListItem() );
                    return true;
                }

            }
            return false;
        }
        return false;
    }

    /**
     * Among all items in aServices, keeps those of the service type named by pType that have an
     * all-digit Android version, are not update-blocked and whose sales items contain pSpc. Of
     * these it takes the one with the highest version as an integer, then selects the row whose
     * service ID cell equals that item's script ID. Returns false if the ID column is absent, pSpc
     * is null, nothing qualifies, or the chosen item's row is not shown.
     */
    boolean suggestIntermediateService( String pSpc, ServiceType pType)
    {
        String vServiceIdColumnName = EmmaUIMessages.ServiceListTableMetaData_ServiceId;

        int vColumn = getColumnIndex( vServiceIdColumnName );
        if ( vColumn == -1 )
        {
            return false;
        }

        if ( pSpc != null)
        {
            String vServiceVersion = null;

            String vServiceName = pType.getName();

            String vSuggestedServiceId = null;

            // Pick the matching service with the highest numeric Android version
            for (ServiceListItem vServiceListItem : aServices)
            {
                    EssService vService = vServiceListItem.getService();

                    String vAndroidVersion = vService.getAndroidVersion();
                    if (vAndroidVersion != null && isNumeric(vAndroidVersion))
                    {

                        if (vServiceListItem.getServiceType().equals(vServiceName) &&
                                !vServiceListItem.isAndroidVersionUpdateBlocked() &&
                                vServiceListItem.getSalesItems().contains(pSpc))
                        {

                            // Versions are compared as integers. For "9", "11" and "10" the pick
                            // is "11", where string order would give "9". On equal versions the
                            // first item seen is kept, since only a strictly higher version
                            // replaces it.
                            if (vServiceVersion == null || Integer.parseInt(vAndroidVersion) > Integer.parseInt(vServiceVersion))
                            {
                                vServiceVersion = vAndroidVersion;

                                vSuggestedServiceId = vServiceListItem.getScriptId();
                            }
                        }
                    }
                }

            // The match comes from the full model list, so it can be an item the free-text filter
            // hides. In that case no row matches and false is returned.
            if (vSuggestedServiceId != null) {

                for (int vRow = 0; vRow < aTable.getItemCount(); ++vRow) {
                    TableItem vTableItem = aTable.getItem(vRow);
                    if (vSuggestedServiceId.equals(vTableItem.getText(vColumn)) && !vTableItem.isDisposed()) {
                        aTable.setSelection(vTableItem);
                        aTable.setFocus();
                        notifyServiceListSelectionListeners(getSelectedServiceListItem());
                        return true;
                    }

                }
                return false;
            }

            return false;
        }
        return false;
    }

    /**
     * True only for one or more digits and nothing else: "12" and "007" pass, while "", "1.2",
     * "-3" and " 12" fail, as does null. Without flags, \d covers only the ASCII digits 0 to 9.
     */
    public boolean isNumeric(String strNum) {
        if (strNum == null) {
            return false;
        }
        return Pattern.compile("\\d+").matcher(strNum).matches();

    }

    /**
     * Finds a column by its header text, and the first match wins. Returns -1 for a null title, a
     * disposed table, or no header with that text.
     */
    private int getColumnIndex( String pColumnTitle )
    {
        if ( pColumnTitle != null && !aTable.isDisposed() )
        {
            for ( int vColumn = 0; vColumn < aTable.getColumnCount(); ++vColumn )
            {
                if ( pColumnTitle.equals( aTable.getColumn( vColumn ).getText() ) )
                {
                    return vColumn;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Collects checked items in list order from the whole model list, including those the
     * free-text filter hides from view.
     */
    public List< EssService > getCheckedServices()
    {
        List< EssService > vCheckedServices = new ArrayList<>();
        for ( ServiceListItem vItem : aServices )
        {
            if ( vItem.isSelected() )
            {
                vCheckedServices.add( vItem.getService() );
            }
        }
        return vCheckedServices;
    }

    @Override
    public void dispose()
    {
        // The preference listener is removed after the widget tree is disposed, when a
        // preference store was available.
        super.dispose();
        if ( aPreferences != null )
        {
            aPreferences.removePropertyChangeListener( aPreferenceListener );
        }
    }

    /**
     * Clicking the currently sorted header flips its direction, and clicking any other header
     * sorts by that column ascending. For example, column 3 ascending clicked again becomes
     * descending, and clicking column 1 next gives column 1 ascending.
     */
    void addSorterListener( TableColumn pColumn, final int pColumnNbr )
    {
        Listener vSortListener = new Listener()
        {
            // A per-listener copy of pColumnNbr, so each header sorts its own column.
            private final int aColumnNbr = pColumnNbr;

            @Override
            public void handleEvent( Event pEvent )
            {
                TableColumn vCurrentlySortedColumn = aTable.getSortColumn();
                TableColumn vClickedColumn = (TableColumn) pEvent.widget;

                int vDirection = aTable.getSortDirection();

                if ( vCurrentlySortedColumn == vClickedColumn )
                {
                    vDirection = vDirection == SWT.UP ? SWT.DOWN : SWT.UP; // Toggle
                                                                           // the
                                                                           // sort
                                                                           // order
                }
                else
                {
                    vDirection = SWT.UP;
                }

                sortTable( aColumnNbr, vDirection );

                // Sorting refreshes the viewer and reorders the rows, so the remembered item is
                // reselected afterwards.
                if ( aSelectedService != null )
                {
                    tryToSelectServiceInList( aSelectedService );
                }
            }

        };
        pColumn.addListener( SWT.Selection, vSortListener );
    }

    /**
     * Compares row data by reference, not by equals. If the item is not among the shown rows the
     * selection is left unchanged. No listeners are notified either way.
     */
    private void tryToSelectServiceInList( ServiceListItem pServiceListItem )
    {
        for ( TableItem vTableItem : aTable.getItems() )
        {
            if ( vTableItem.getData() == pServiceListItem )
            {
                aTable.setSelection( vTableItem );
            }
        }
    }

    /**
     * The comparator order, the sort column and the header arrow are set together, then refresh
     * applies the new order to all rows.
     */
    protected void sortTable( int pColumnNbr, int pDirection )
    {
        aSorter.setPrimarySortOrder( pColumnNbr, pDirection );
        aTable.setSortColumn( aTable.getColumn( pColumnNbr ) );
        aTable.setSortDirection( pDirection );
        aViewer.refresh();
    }

    /**
     * Filtering uses the stored local service filter, so items hidden earlier stay hidden. The new
     * list and menus reach the table only when the deferred block in updateHeaderRightClickMenu
     * runs.
     */
    void setServices( List< ServiceListItem > pServices, boolean pIsOnlyLocalServices )
    {
        aOnlyLocalServices = pIsOnlyLocalServices;
        if ( aOnlyLocalServices )
        {
            aServices = aServiceFilterApplier.applyFilter( pServices );
        }
        else
        {
            aServices = pServices;
        }
        updateHeaderRightClickMenu();
    }

    /**
     * asyncExec defers the work to the UI thread, after the current event. The deferred block
     * drops the old context menu listener, rebuilds the header visibility menu and the row menu
     * from the current visibility and mode, then sets the viewer input and recomputes the labels.
     */
    void updateHeaderRightClickMenu()
    {
        if ( isDisposed() )
        {
            return;
        }
        getDisplay().asyncExec( () ->
        {
            if ( aMenuListener != null )
            {
                aTable.removeListener( SWT.MenuDetect, aMenuListener );
            }
            if ( !aTable.isDisposed() )
            {
                Menu vHeaderMenu = ColumnMenuFactory.createVisibilityMenu( aPreferenceName, aTable, aColumnVisibility );
                // createTableMenu replaces the table's check item selection listener on every
                // rebuild when check boxes are shown.
                Menu vTableMenu = createTableMenu( aColumnVisibility.isVisible( 0 ) );

                aMenuListener = TableContextMenuFactory.createContextMenu( aTable, vHeaderMenu, vTableMenu );

                // This is where the list stored by setServices becomes the table's content.
                aViewer.setInput( aServices );
                updateTotalNbrLabel();
                layout();
            }
        } );

    }

    /**
     * With a shell, the title becomes the captured title followed by the local storage sizes text.
     * The label reports shown rows against the model list size, so rows hidden by free text count
     * only in the total.
     */
    private void updateTotalNbrLabel()
    {
        if ( aShell != null )
        {
            LocalServiceStorage vServiceStorage = CoreAccess.getService( LocalServiceStorage.class );
            String vSizesText = vServiceStorage.getLocalFileStorage().getSizesText();
            aShell.setText( aDialogTitle + vSizesText );
        }

        aTotalNbrLabel.setText( TableContentsInfo.createNbrShowingString( aTable.getItemCount(), aServices.size() ) );
    }

    /**
     * Adding a listener that is already present, as decided by equals, has no effect.
     */
    void addServiceListSelectionListener( ServiceListSelectionListener pListener )
    {
        if ( !aListSelectionListeners.contains( pListener ) )
        {
            aListSelectionListeners.add( pListener );
        }
    }

    void removeServiceListSelectionListener( ServiceListSelectionListener pListener )
    {
        aListSelectionListeners.remove( pListener );
    }

    public void addServiceListMultipleSelectionListener( ServiceListMultipleSelectionListener pListener )
    {
        aContentProvider.addServiceListMultipleSelectionListener( pListener );
    }

    void removeServiceListMultipleSelectionListener( ServiceListMultipleSelectionListener pListener )
    {
        aContentProvider.removeServiceListMultipleSelectionListener( pListener );
    }

    /**
     * Starts a new thread for each listener on each call, so listeners run off the UI thread, in
     * no set order, and cannot touch SWT widgets directly. The item is null when the selection was
     * lost.
     */
    private void notifyServiceListSelectionListeners( final ServiceListItem pSelectedItem )
    {
        for ( final ServiceListSelectionListener vListener : aListSelectionListeners )
        {
            new Thread( () ->
            {
                vListener.serviceSelected( pSelectedItem, aSynchronizeServiceInfo );
            } ).start();

        }
    }

    TableViewer getTableViewer()
    {
        return aViewer;
    }

    /**
     * Called by the content provider with the new checked count. The text is formatted at once and
     * applied on the UI thread, and the update is skipped if the label was disposed in the
     * meantime.
     */
    @Override
    public void listSelectionChanged( int pTotalNumberOfItems, int pNumberOfSelectedItems )
    {
        String vFormattedText = formatNumberSelectedAsString( pNumberOfSelectedItems );
        getDisplay().asyncExec( () ->
        {
            if ( !aNbrSelectedLabel.isDisposed() )
            {
                aNbrSelectedLabel.setText( vFormattedText );
                layout();
            }
        } );
    }

    /**
     * Picks one of three message patterns for counts 0, 1 and more, passing the count as argument
     * {0}, so singular and plural can be worded differently.
     */
    private String formatNumberSelectedAsString( int pNumberOfSelectedItems )
    {
        if ( pNumberOfSelectedItems == 0 )
        {
            return MessageFormat.format( EmmaUIMessages.ServiceListTableComposite_NoServiceSelected, pNumberOfSelectedItems );
        }
        else if ( pNumberOfSelectedItems == 1 )
        {
            return MessageFormat.format( EmmaUIMessages.ServiceListTableComposite_1ServiceSelected, pNumberOfSelectedItems );
        }
        else
        {
            return MessageFormat.format( EmmaUIMessages.ServiceListTableComposite_XServicesSelected, pNumberOfSelectedItems );
        }
    }

    /**
     * Changes only items whose state differs, that pass the free-text filter and that are not
     * executing. Notifications are off during the loop, so the count is recomputed once at the end
     * rather than per item. It relies on aCheckBoxSupport, which exists only when the check box
     * column was visible at construction.
     */
    void selectAll( boolean pSelected )
    {
        aContentProvider.enableNotifications( false );
        for ( ServiceListItem vService : aServices )
        {
            if ( vService.isSelected() != pSelected && aFreeTextFilter.isNotFiltered( vService ) && !vService.isCurrentlyExecuting() )
            {
                aCheckBoxSupport.setValue( vService, pSelected );
            }
        }
        aContentProvider.enableNotifications( true );
        aContentProvider.refreshSelectionCount();
    }

    /**
     * Applies to every selected row except those currently executing. The caller refreshes the
     * count afterwards.
     */
    private void setCheckedStateForSelection( boolean pCheckedState )
    {
        ISelection vSelection = aViewer.getSelection();
        if ( vSelection instanceof IStructuredSelection )
        {
            IStructuredSelection vStructuredSelection = (IStructuredSelection) vSelection;
            for ( Iterator< ? > vIterator = vStructuredSelection.iterator(); vIterator.hasNext(); )
            {
                Object vObject = vIterator.next();
                ServiceListItem vServiceListItem = (ServiceListItem) vObject;
                if ( !vServiceListItem.isCurrentlyExecuting() )
                {
                    aCheckBoxSupport.setValue( vServiceListItem, pCheckedState );
                }
            }
        }
    }

    /**
     * True as soon as one selected row is checked; false for an empty selection.
     */
    private boolean selectionHasCheckedItems()
    {
        ISelection vSelection = aViewer.getSelection();
        if ( vSelection instanceof IStructuredSelection )
        {
            IStructuredSelection vStructuredSelection = (IStructuredSelection) vSelection;
            for ( Iterator< ? > vIterator = vStructuredSelection.iterator(); vIterator.hasNext(); )
            {
                Object vObject = vIterator.next();
                ServiceListItem vServiceListItem = (ServiceListItem) vObject;
                if ( vServiceListItem.isSelected() )
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The mirror of selectionHasCheckedItems: true as soon as one selected row is unchecked.
     */
    private boolean selectionHasUnCheckedItems()
    {
        ISelection vSelection = aViewer.getSelection();
        if ( vSelection instanceof IStructuredSelection )
        {
            IStructuredSelection vStructuredSelection = (IStructuredSelection) vSelection;
            for ( Iterator< ? > vIterator = vStructuredSelection.iterator(); vIterator.hasNext(); )
            {
                Object vObject = vIterator.next();
                ServiceListItem vServiceListItem = (ServiceListItem) vObject;
                if ( !vServiceListItem.isSelected() )
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only recounts the checked items; it does not refresh the viewer rows.
     */
    public void refresh()
    {
        aContentProvider.refreshSelectionCount();
    }

    /**
     * Builds a new row popup menu on each call. With check boxes it adds Check, Uncheck, Select
     * all and Deselect all. In local mode it adds Remove. It always adds Copy, and adds Download
     * only when download is enabled outside local mode.
     */
    private Menu createTableMenu( boolean pShowCheckBoxes )
    {
        Menu vTableMenu = new Menu( aTable.getShell(), SWT.POP_UP );
        // Detaches the updater from the previous build so table selection listeners do not pile up
        // across rebuilds.
        if ( aCheckItemUpdater != null )
        {
            aTable.removeSelectionListener( aCheckItemUpdater );
            aCheckItemUpdater = null;
        }
        if ( pShowCheckBoxes )
        {
            final MenuItem vCheckItem = new MenuItem( vTableMenu, SWT.PUSH );
            vCheckItem.setText( EmmaUIMessages.ServiceListTableComposite_CheckService );
            vCheckItem.setImage( EmmaImages.getImage( "images/16x16-checkbox-checked.png" ) );

            final MenuItem vUncheckItem = new MenuItem( vTableMenu, SWT.PUSH );
            vUncheckItem.setText( EmmaUIMessages.ServiceListTableComposite_UncheckService );
            vUncheckItem.setImage( EmmaImages.getImage( "images/16x16-checkbox-unchecked.png" ) );

            final SelectionAdapter vCheckItemUpdater = new SelectionAdapter()
            {
                @Override
                public void widgetSelected( SelectionEvent pE )
                {
                    boolean vSelectionHasCheckedItems = selectionHasCheckedItems();
                    boolean vSelectionHasUnCheckedItems = selectionHasUnCheckedItems();

                    // Check is enabled only if some selected row is unchecked, and Uncheck only if
                    // some selected row is checked. With no selection, both are disabled.
                    vCheckItem.setEnabled( vSelectionHasUnCheckedItems );
                    vUncheckItem.setEnabled( vSelectionHasCheckedItems );
                }
            };

            vCheckItem.addSelectionListener( new SelectionAdapter()
            {
                @Override
                public void widgetSelected( SelectionEvent pEvent )
                {
                    setCheckedStateForSelection( true );
                    aContentProvider.refreshSelectionCount();
                    // Runs the updater by hand, because checking does not change the table
                    // selection and so would not trigger it.
                    vCheckItemUpdater.widgetSelected( null );
                }
            } );
            vUncheckItem.addSelectionListener( new SelectionAdapter()
            {
                @Override
                public void widgetSelected( SelectionEvent pEvent )
                {
                    setCheckedStateForSelection( false );
                    aContentProvider.refreshSelectionCount();
                    vCheckItemUpdater.widgetSelected( null );
                }
            } );

            new MenuItem( vTableMenu, SWT.SEPARATOR );

            final MenuItem vSelectAllItem = new MenuItem( vTableMenu, SWT.PUSH );
            vSelectAllItem.setText( EmmaUIMessages.ServiceListTableComposite_SelectAllService + TAB + "Ctrl+A" );
            vSelectAllItem.addSelectionListener( new SelectionAdapter()
            {
                @Override
                public void widgetSelected( SelectionEvent pEvent )
                {
                    selectAll( true );
                    aTable.selectAll();
                }
            } );
            final MenuItem vDeselectAllItem = new MenuItem( vTableMenu, SWT.PUSH );
            vDeselectAllItem.setText( EmmaUIMessages.ServiceListTableComposite_DeselectAllService + TAB + "Ctrl+D" );
            vDeselectAllItem.addSelectionListener( new SelectionAdapter()
            {
                @Override
                public void widgetSelected( SelectionEvent pEvent )
                {
                    selectAll( false );
                    aTable.deselectAll();
                }
            } );
            new MenuItem( vTableMenu, SWT.SEPARATOR );

            // Registered last, so the menu items it enables already exist.
            aTable.addSelectionListener( vCheckItemUpdater );
            aCheckItemUpdater = vCheckItemUpdater;
        }

        if ( aOnlyLocalServices )
        {
            MenuItem vDeleteItem = new MenuItem( vTableMenu, SWT.PUSH );
            vDeleteItem.setText( EmmaUIMessages.ServiceListTableComposite_Remove );
            vDeleteItem.setImage( EmmaImages.getImage( "images/16x16-delete-from-history.png" ) );
            vDeleteItem.addSelectionListener( new SelectionAdapter()
            {
                @Override
                public void widgetSelected( SelectionEvent pEvent )
                {
                    // Posts the event, then takes the same path as the DEL key.
                    getEventService().postEvent( new RightClickEvent( "remove-from-history" ) );
                    hideSelectedItem();
                }
            } );
        }

        MenuItem vCopyItem = new MenuItem( vTableMenu, SWT.PUSH );
        vCopyItem.setText( EmmaUIMessages.ServiceListTableComposite_CopyServiceInfo + TAB + "Ctrl+C" );
        vCopyItem.setImage( EmmaImages.getImage( "images/16x16-copy.png" ) );
        vCopyItem.addSelectionListener( new SelectionAdapter()
        {
            @Override
            public void widgetSelected( SelectionEvent pEvent )
            {
                copyToClipboard();
            };
        } );

        if ( aEnableDownload && !aOnlyLocalServices )
        {
            MenuItem vDownload = new MenuItem( vTableMenu, SWT.PUSH );
            vDownload.setText( EmmaUIMessages.ServiceListTableComposite_DownloadInBackground );
            vDownload.setToolTipText( EmmaUIMessages.ServiceListTableComposite_DownloadInBackgroundToolTip );
            vDownload.setImage( EmmaImages.getImage( "images/16x16-download.png" ) );
            vDownload.addSelectionListener( new SelectionAdapter()
            {
                @Override
                public void widgetSelected( SelectionEvent pEvent )
                {
                    getEventService().postEvent( new RightClickEvent( "download-in-background" ) );
                    downloadSelectedItem();
                };
            } );
        }

        return vTableMenu;

    }

    /**
     * Needs exactly one selected row and non-local mode. The job is not marked as user-initiated
     * and uses the shared default rule, so it does not run at the same time as jobs whose rules
     * conflict with that rule.
     */
    private void downloadSelectedItem()
    {
        ServiceListItem vSelectedItem = getSelectedServiceListItem();
        if ( vSelectedItem != null && !aOnlyLocalServices )
        {
            Job vDownloadJob = new DownloadServicesWorkspaceJob( Arrays.asList( vSelectedItem.getService() ), getEventService() );
            vDownloadJob.setUser( false );
            vDownloadJob.setRule( DownloadServicesWorkspaceJob.getDefaultSchedulingRule() );
            vDownloadJob.schedule();
        }
    }

    /**
     * Works only in local mode with exactly one row selected. The item is added to the stored
     * filter and the model list is filtered again, so the item also stays hidden on later
     * setServices calls.
     */
    private void hideSelectedItem()
    {
        ServiceListItem vSelectedItem = getSelectedServiceListItem();
        if ( vSelectedItem != null && aOnlyLocalServices )
        {
            aServiceFilterApplier.addToFilter( vSelectedItem );
            aServices = aServiceFilterApplier.applyFilter( aServices );
            aViewer.setInput( aServices );

            tableContentsUpdated();
        }
    }

    /**
     * Writes one line per selected row, with lines joined by StringUtility.NEW_LINE. Each line
     * starts with the service name, followed by a tab and a value for each visible column, in a
     * fixed order. For example, with only sales item and ID visible, a line is name, tab, sales
     * items, tab, script ID. An empty selection puts an empty string on the clipboard.
     */
    private void copySelectedServiceInfoToClipboard()
    {
        StringBuilder vTextToCopy = new StringBuilder();

        ISelection vSelection = aViewer.getSelection();

        if ( vSelection instanceof IStructuredSelection )
        {
            Iterator< ? > vIterator = ( (IStructuredSelection) vSelection ).iterator();
            while ( vIterator.hasNext() )
            {
                Object vObject = vIterator.next();
                ServiceListItem vServiceListItem = (ServiceListItem) vObject;
                if ( vTextToCopy.length() > 0 )
                {
                    vTextToCopy.append( StringUtility.NEW_LINE );
                }
                vTextToCopy.append( vServiceListItem.getServiceName() );
                if ( aColumnVisibility.isVisible( ColumnMetaData.INDEX_SALES_ITEM ) )
                {
                    vTextToCopy.append( TAB );
                    vTextToCopy.append( vServiceListItem.getSalesItems() );
                }
                if ( aColumnVisibility.isVisible( ColumnMetaData.INDEX_ANDROID_VERSION ) )
                {
                    // A blank or missing Android version still adds the tab, leaving an empty cell
                    // so the later columns stay aligned.
                    vTextToCopy.append( TAB );
                    String vAndroidVersion = vServiceListItem.getAndroidVersion();
                    if ( vAndroidVersion != null && !vAndroidVersion.trim().isEmpty() )
                    {
                        vTextToCopy.append( vAndroidVersion );
                    }
                }
                if ( aColumnVisibility.isVisible( ColumnMetaData.INDEX_MODEL ) )
                {
                    vTextToCopy.append( TAB );
                    vTextToCopy.append( vServiceListItem.getModels() );
                }
                if ( aColumnVisibility.isVisible( ColumnMetaData.INDEX_SERVICE_TYPE ) )
                {
                    vTextToCopy.append( TAB );
                    vTextToCopy.append( vServiceListItem.getServiceType() );
                }
                if ( aColumnVisibility.isVisible( ColumnMetaData.INDEX_DOMAIN ) )
                {
                    vTextToCopy.append( TAB );
                    vTextToCopy.append( vServiceListItem.getDomain() );
                }
                if ( aColumnVisibility.isVisible( ColumnMetaData.INDEX_SYNCHRONIZED ) )
                {
                    vTextToCopy.append( TAB );
                    vTextToCopy.append( vServiceListItem.getSynchronizationStatus() );
                }
                if ( aColumnVisibility.isVisible( ColumnMetaData.INDEX_ID ) )
                {
                    vTextToCopy.append( TAB );
                    vTextToCopy.append( vServiceListItem.getScriptId() );
                }
            }
        }
        StringSelection vStringSelection = new StringSelection( vTextToCopy.toString() );
        Clipboard vClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Uses the AWT system clipboard with this composite as owner; losing ownership needs no
        // action.
        vClipboard.setContents( vStringSelection, this );
    }

    @Override
    public void lostOwnership( Clipboard pClipboard, Transferable pContents )
    {
        // Do nothing
    }

    /**
     * Stores the filter text, then refreshes the viewer, the column widths and the labels.
     */
    @Override
    public void applyTextFilter( String pFilterText )
    {
        aFreeTextFilter.setFilterText( pFilterText );
        tableContentsUpdated();
    }

    /**
     * After the refresh, if a remembered item is no longer selected, for instance because it was
     * filtered out or hidden, listeners are told once of a null selection and the memory is
     * cleared. Column widths and the total label are updated as well.
     */
    private void tableContentsUpdated()
    {
        aViewer.refresh();
        aResizeAdapter.resizeEntireTable();
        if ( aSelectedService != null && aTable.getSelectionIndex() == -1 )
        {
            aSelectedService = null;
            notifyServiceListSelectionListeners( aSelectedService );
        }
        updateTotalNbrLabel();
        layout();
    }

    /**
     * Looks up the event service from the bundle on first use and caches it for later calls.
     */
    private EventService getEventService()
    {
        if ( aEventService == null )
        {
            aEventService = LookupServices.getServiceFromBundle( getClass(), EventService.class );
        }
        return aEventService;
    }
}
