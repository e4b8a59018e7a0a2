/*
 * Builds a dialog that lists the models the product repository returns in a filterable, sortable
 * one-column table, with a details area for the selected model beside it. createContents lays out
 * the search field, table and details area, then wires three things: a key listener that feeds the
 * typed text into ProductNameFilter and refreshes the viewer, header clicks that drive
 * ProductTableComparator, and a table selection listener. Each selection, and the first row after
 * the input is set, goes through updateDetails. updateDetails resolves the model to a product with
 * getProduct, swaps the device image in the icon label and rebuilds the instruction HTML in the
 * browser. The detail widgets are created once by createDetailsArea and afterwards only changed by
 * updateDetails.
 */
package com.velnenor.cs.ma3.client.emma.ui.productinfo;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.api.product.HardwareVariant;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.product.ProductRepository;
import com.velnenor.cs.ma.client.api.util.ProductMetadataServiceUtil;
import com.velnenor.cs.ma.fc.core.instruction.Step;
import com.velnenor.cs.ma.fc.core.instruction.UpdateProcedure;
import com.velnenor.cs.ma.fc.core.instruction.UpdateProcedureRepository;
import com.velnenor.cs.ma3.client.emma.ui.Activator;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;
import com.velnenor.cs.ma3.client.emma.ui.internal.CoreAccess;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * A dialog to display supported devices and instructions to connect them.
 */
class ProductInformationDialog extends Dialog {

    /**
     * Shared by all dialog instances; getProduct uses it to warn about models whose hardware
     * variant or product cannot be resolved.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Holds the icon, name and instructions; updateDetails lays it out again so that size changes
     * from a new image or name take effect.
     */
    private Composite aDetailsComposite;
    private Label aModelName;
    /**
     * Its current image is one created by updateDetails, which disposes it when the next model
     * replaces it.
     */
    private Label aIconLabel;

    /**
     * Built in the constructor from this bundle's context; supplies the device image bytes for a
     * product and model pair.
     */
    private ProductMetadataServiceUtil aProductMetadataServiceUtil;
    /**
     * Shows the HTML list of connection steps; updateDetails replaces its whole content each time.
     */
    private Browser aInstrBrowser;

    /**
     * Constructor.
     * 
     * @param pParentShell The parent shell.
     *            
     */
    public ProductInformationDialog(Shell pParentShell) {
        super(pParentShell);
        // ProductMetadataServiceUtil needs the context of the bundle that loaded this class.
        final Bundle vBundle = FrameworkUtil.getBundle(getClass());
        final BundleContext vContext = vBundle.getBundleContext();
        aProductMetadataServiceUtil = new ProductMetadataServiceUtil(vContext);
    }

    @Override
    protected void configureShell(Shell pShell) {
        super.configureShell(pShell);

        ClientInfo vClientInfo = ClientInfoHelper.getClientInfo();
        // The window icon depends on the client type: one logo for the flash tool client, the
        // other for every other client.
        if (vClientInfo.isFlashTool()) {
            pShell.setImage(EmmaImages.getImage("images/16x16-dw-logo.png"));
        } else {
            pShell.setImage(EmmaImages.getImage("images/16x16-emma-logo.png"));
        }
        pShell.setText(EmmaUIMessages.ProductInformationDialog_DialogTitle);
    }

    @Override
    protected Control createContents(Composite pParent) {
        // The activator's toolkit creates form-styled widgets for this display; every control in
        // the dialog comes from it except the browser.
        FormToolkit vToolkit = Activator.getInstance().getFormToolkit(pParent.getDisplay());
        Form vForm = vToolkit.createForm(pParent);
        Composite vFormBody = vForm.getBody();

        GridLayout vLayout = new GridLayout();
        // Column one holds the search row and then the table; column two holds the details area,
        // which spans both rows; the close button spans both columns in the third row.
        vLayout.numColumns = 2;
        vLayout.marginWidth = 10;
        vLayout.marginHeight = 10;
        vLayout.makeColumnsEqualWidth = false;
        vFormBody.setLayout(vLayout);

        // Search-row.
        Composite vSearchComposite = vToolkit.createComposite(vFormBody, SWT.NONE);
        GridData vSearchGridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
        vSearchComposite.setLayoutData(vSearchGridData);

        GridLayout vSearchLayout = new GridLayout(2, false);
        vSearchLayout.numColumns = 2;
        vSearchLayout.marginWidth = 2;
        vSearchLayout.marginHeight = 2;
        vSearchComposite.setLayout(vSearchLayout);

        Label vSearchLabel =
                vToolkit.createLabel(vSearchComposite,
                        EmmaUIMessages.ProductInformationDialog_Search);
        vSearchLabel.setLayoutData(new GridData(SWT.LEFT));

        // Filtering is driven by the key listener added further down, not by modify events on this
        // field.
        Text vFilterText = vToolkit.createText(vSearchComposite, "", SWT.BORDER | SWT.SEARCH);
        GridData vFilterTextGridData = new GridData();
        vFilterTextGridData.minimumWidth = 100;
        vFilterTextGridData.widthHint = 100;
        vFilterText.setLayoutData(vFilterTextGridData);

        aDetailsComposite = vToolkit.createComposite(vFormBody, SWT.NONE);
        // createDetailsArea fills the label and browser fields here, before any listener can call
        // updateDetails.
        createDetailsArea(vToolkit, aDetailsComposite);
        
        GridData vDetailsGridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, true);
        vDetailsGridData.widthHint = 250;
        vDetailsGridData.minimumWidth = 250;
        // Spanning two rows lets the details area sit beside both the search row and the table.
        vDetailsGridData.verticalSpan = 2;
        aDetailsComposite.setLayoutData(vDetailsGridData);

        // A single filter instance is shared by the key listener and the viewer, so each
        // setSearchText call affects the next refresh.
        final ProductNameFilter vModelNameFilter = new ProductNameFilter();

        // SINGLE allows at most one selected row, which is why the selection listener reads only
        // index 0.
        int vStyle = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION;

        final Table vTable = vToolkit.createTable(vFormBody, vStyle);

        GridData vTableGridData = new GridData(GridData.FILL_BOTH);
        vTableGridData.verticalAlignment = SWT.TOP;
        vTableGridData.horizontalSpan = 1;
        vTableGridData.heightHint = 295;
        vTableGridData.widthHint = 100;
        vTable.setLayoutData(vTableGridData);

        vTable.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent pSelectionEvent) {
                TableItem[] vSelection = vTable.getSelection();
                // Guards against an empty selection array before indexing it.
                if(vSelection.length > 0){
                    // The viewer stores each row's element as item data; the elements are the
                    // Model objects from the input list.
                    Model vModel = (Model) vTable.getSelection()[0].getData();
                    updateDetails(vModel);
                }
            }
        });

        Button vCloseButton =
                vToolkit.createButton(vFormBody, EmmaUIMessages.ProductInformationDialog_CloseButton, SWT.PUSH);
        GridData vCloseButtonGridData = new GridData();
        vCloseButtonGridData.horizontalSpan = 2;
        vCloseButtonGridData.horizontalAlignment = SWT.END;
        vCloseButton.setLayoutData(vCloseButtonGridData);
        vCloseButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                close();
            }
        });

        // The viewer wraps the table created above, so the columns from createColumns attach to
        // that same widget.
        final TableViewer vTableViewer = new TableViewer(vTable);


        vFilterText.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent pKeyEvent) {
                // On key release the field already contains the typed character; refresh runs the
                // filter over the input again and re-sorts.
                vModelNameFilter.setSearchText(vFilterText.getText());
                vTableViewer.refresh();
            }
        });

        // Set up the sorting
        final ProductTableComparator vProductTabelComperator = new ProductTableComparator();
        // Columns must exist before the input is set, because the label provider is asked for
        // column 0 text.
        createColumns(vTableViewer, vProductTabelComperator);
        vTableViewer.setLabelProvider(new ProductLabelProvider());
        vTableViewer.setContentProvider(new ModelContentProvider());
        vTableViewer.setFilters(new ViewerFilter[] { vModelNameFilter });
        List<Model> vModels = getModelList();
        // The filter and comparator are set before setInput, so the rows are filtered and sorted
        // from the start; with the comparator starting ascending, row 0 holds the lowest name by
        // String.compareTo.
        vTableViewer.setComparator(vProductTabelComperator);

        vTableViewer.setInput(vModels);
        // Null when the model list is empty; the details area then stays blank.
        Model vFirstElement = (Model) vTableViewer.getElementAt(0);
        if (vFirstElement != null) {
            vTableViewer.setSelection(new StructuredSelection(vFirstElement), true); // Select the first item.
            // A programmatic setSelection does not fire the SWT widgetSelected listener, so the
            // details are filled here.
            updateDetails(vFirstElement); // This needs to be done manually.
        }

        return vForm;
    }

    private List<Model> getModelList() {
        ProductRepository vProductRepository = CoreAccess.getService(ProductRepository.class);
        // Copies the repository's collection into a new List, which becomes the viewer input.
        List<Model> vList = vProductRepository.getAllModels()
                .stream()
                .collect(Collectors.toList());
        return vList;
    }

    /**
     * Creates the columns for the table.
     * 
     * @param pTableViewer The TableViewer
     * @param pProductTableComperator The ProductTableComperator
     */
    private void createColumns(final TableViewer pTableViewer, final ProductTableComparator pProductTableComperator) {

        // Headers and vBounds are parallel arrays; a new column needs an entry in both, plus a
        // case in ProductLabelProvider and ProductTableComparator.
        String[] vColumnHeaders =
                new String[] {
                        EmmaUIMessages.ProductInformationDialog_Name };

        int[] vBounds = new int[] { 130 };

        for (int vI = 0; vI < vColumnHeaders.length; vI++) {
            // A final copy of the loop index, so the header listener can capture it.
            final int vColumnIndex = vI;
            TableViewerColumn vViewerColumn = new TableViewerColumn(pTableViewer, SWT.NONE);
            final TableColumn vTableColumn = vViewerColumn.getColumn();
            vTableColumn.setText(vColumnHeaders[vI]);
            vTableColumn.setWidth(vBounds[vI]);
            vTableColumn.setResizable(false);
            vTableColumn.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // determine sort column and direction
                    pProductTableComperator.setColumn(vColumnIndex);
                    // Example: the first click on Name, with no sort column yet set on the table,
                    // gives SWT.DOWN, and a second click on the same column flips it to SWT.UP.
                    int vDirection = pTableViewer.getTable().getSortDirection();
                    if (pTableViewer.getTable().getSortColumn() == vTableColumn) { // reverse direction if sorting the
                                                                                   // same column
                        vDirection = vDirection == SWT.UP ? SWT.DOWN : SWT.UP;
                    } else { // set a the new direction when sort column is changed
                        vDirection = SWT.DOWN;
                    }
                    pTableViewer.getTable().setSortDirection(vDirection);
                    pTableViewer.getTable().setSortColumn(vTableColumn);

                    // Re-sorts the rows with the comparator's updated column and direction.
                    pTableViewer.refresh();
                }
            });
        }

        Table vTable = pTableViewer.getTable();
        vTable.setHeaderVisible(true);
        vTable.setLinesVisible(true);
    }

    /**
     * Create the area where detailed information about selected product is shown.
     * 
     * @param pToolkit The FormToolkit
     * @param pDetailsComposite The details Composite
     */
    private void createDetailsArea(FormToolkit pToolkit, Composite pDetailsComposite) {

        final GridLayout vLayout = new GridLayout();
        vLayout.numColumns = 2;
        vLayout.marginWidth = 5;
        vLayout.marginHeight = 5;
        pDetailsComposite.setLayout(vLayout);

        // Starts empty; updateDetails sets and replaces its image.
        aIconLabel = pToolkit.createLabel(pDetailsComposite, "");

        Composite vNamesComposite = pToolkit.createComposite(pDetailsComposite);
        vNamesComposite.setLayout(new GridLayout(1, true));
        aModelName = pToolkit.createLabel(vNamesComposite, "", SWT.NONE);
        // The bold font comes from the shared JFace registry, so it is not disposed here.
        Font vBoldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
        aModelName.setFont(vBoldFont);

        GridData vModelNameGridData = new GridData();
        vModelNameGridData.widthHint = 250;
        vModelNameGridData.minimumWidth = 250;
        aModelName.setLayoutData(vModelNameGridData);

        // This one GridData object is shared by the separator and the heading label, so each of
        // them spans both columns.
        GridData vSpan2GridData = new GridData();
        vSpan2GridData.widthHint = 250;
        vSpan2GridData.minimumWidth = 250;
        vSpan2GridData.horizontalSpan = 2;

        Label vSeparator = pToolkit.createSeparator(pDetailsComposite, SWT.HORIZONTAL);
        vSeparator.setLayoutData(vSpan2GridData);

        Label vInstrLabel = pToolkit.createLabel(pDetailsComposite, "Instructions", SWT.NONE);
        vInstrLabel.setFont(vBoldFont);
        vInstrLabel.setLayoutData(vSpan2GridData);
        // NO_FOCUS keeps the browser from taking keyboard focus away from the search field and
        // table.
        aInstrBrowser = new Browser(pDetailsComposite, SWT.NO_FOCUS);

        GridData vInstrBrowserGridData = new GridData(SWT.LEFT, GridData.FILL, true, true);
        vInstrBrowserGridData.widthHint = 250;
        vInstrBrowserGridData.minimumWidth = 250;
        vInstrBrowserGridData.heightHint = 200;
        vInstrBrowserGridData.horizontalSpan = 2;
        aInstrBrowser.setLayoutData(vInstrBrowserGridData);
    }

    /**
     * Update the information about the product.
     * 
     * @param pModel The Model data for the selected product
     */
    private void updateDetails(Model pModel) {
        // The old image is kept and disposed only after the label stops using it, so the label
        // never shows a disposed image; SWT images hold native resources until they are disposed.
        Image vOldImage = aIconLabel.getImage();
        aIconLabel.setImage(null);

        Optional<Product> vProduct = getProduct(pModel);
        if (vProduct.isPresent()) {
            // Null bytes, or no resolved product, leave the icon label empty.
            byte[] vDeviceImageBytes = aProductMetadataServiceUtil.getImageBytes(vProduct.get(), pModel);

            if (vDeviceImageBytes != null) {
                ByteArrayInputStream vByteArrayInputStream = null;

                try {
                    vByteArrayInputStream = new ByteArrayInputStream(vDeviceImageBytes);
                    // Decodes the bytes into an image on the default display; the next
                    // updateDetails call disposes it.
                    Image vImage = new Image(Display.getDefault(), vByteArrayInputStream);
                    aIconLabel.setImage(vImage);
                } finally {
                    // The stream is closed in finally, so it is closed even when decoding throws.
                    StreamUtils.closeQuietly(vByteArrayInputStream);
                }
            }
        }

        if (vOldImage != null) {
            vOldImage.dispose();
        }

        // A null model leaves the previous name shown.
        if (pModel != null) {
            aModelName.setText(pModel.getName().getValue());
        }

        UpdateProcedureRepository vUpdateProcedureRepo = CoreAccess
                .getService(UpdateProcedureRepository.class);
        StringBuilder vBuilder = new StringBuilder();
        // The style block takes its background and text colours from GuiUtil.isDarkMode, so the
        // instructions match the theme.
        vBuilder.append("<html><head><style>\nli { margin-bottom: 10px ;}\n"
                + "ul { padding-left: 5px; }\n"
                + "body { font-family: Arial; font-size: 0.32cm; "+ (GuiUtil.isDarkMode() ? "background-color:#444;" : "background-color:white;") + (GuiUtil.isDarkMode() ? " color:lightgray;" : " color:black;") + " }</style></head><body><ul>\n");

        if (vProduct.isPresent()) {
            // A null procedure leaves the list empty, so the browser shows only the page skeleton.
            UpdateProcedure vUpdateProcedureToShow = vUpdateProcedureRepo.findUpdateProcedure(vProduct.get());

            if (vUpdateProcedureToShow != null) {
                List<Step> vSteps = vUpdateProcedureToShow.getConnectPhoneInstruction();
                for (Step vStep : vSteps) {
                    // Each step becomes one list item, in the order the procedure returns them.
                    vBuilder.append("<li>" + vStep.getAsString() + "</li>\n");
                }
            }
        }
        vBuilder.append("</ul></body></html>\n");
        aInstrBrowser.setText(vBuilder.toString());

        // layout recomputes sizes for the new image and name; update then paints any pending
        // changes at once.
        aDetailsComposite.layout();
        aDetailsComposite.update();
    }

    /**
     * Get the Product Optional
     * 
     * @param pModel The Model for the product
     * @return The Optional Product
     */
    private Optional<Product> getProduct(Model pModel) {
        // A null model maps to no product, which updateDetails treats like an unresolved one.
        if (pModel == null) {
            return Optional.empty();
        }

        ProductRepository vRepository = CoreAccess.getService(ProductRepository.class);
        // Resolution takes two lookups: the model's hardware variant id gives a hardware variant,
        // and that variant's product id gives the product.
        Optional<HardwareVariant> vHwVOptional = vRepository
                .findHardwareVariantById(pModel.getHwVariantId());

        if (vHwVOptional.isPresent()) {
            Optional<Product> vProductOptional = vRepository
                    .findProductByProductId(vHwVOptional.get().getProductId());
            if (vProductOptional.isPresent()) {
                return vProductOptional;
            } else {
                aLogger.warn(
                        "Did not find any product for the following hardware varaint: " + vHwVOptional.get());
            }
        }
        else {
            aLogger.warn("Did not find a Hardware variant for the following mode: " + pModel);
        }
        return Optional.empty();
    }

    /**
     * The ProductName-filter used to search for model names.
     */
    private static class ProductNameFilter extends ViewerFilter {

        /**
         * Null until the first key release; after that it is never empty, because setSearchText
         * always adds the wildcards.
         */
        private String aSearchString;

        /**
         * Sets the String to be used as search pattern.
         * 
         * @param pSearchString A search pattern
         */
        public void setSearchText(String pSearchString) {
            // The text is lowercased, quoted so that characters such as "(" match literally, and
            // wrapped as ".*text.*" for a contains-match.
            aSearchString = ".*" + Pattern.quote(pSearchString.toLowerCase(Locale.ENGLISH)) + ".*";
        }

        @Override
        public boolean select(Viewer pViewer, Object pParentElement, Object pElement) {

            // Once text has been typed, only the null case applies; clearing the field yields a
            // pattern that still matches every name, so all rows show.
            if (aSearchString == null || aSearchString.length() == 0) { // If no specific filter text is entered.
                return true;
            }

            Model vModel = (Model) pElement;
            String vModelLowerCaseName = vModel.getName().getValue().toLowerCase(Locale.ENGLISH);
            // String.matches needs the whole name to match, which is why the pattern is wrapped in
            // wildcards; for example, typing "X10" keeps a model named "Xperia X10".
            return vModelLowerCaseName.matches(aSearchString);
        }
    }

}
