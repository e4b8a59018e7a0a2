/*
 * A dialog for extracting one selected local service: the user picks a base folder and a
 * folder-structure pattern, sees a preview of the resulting paths, and starts the extraction
 * through LocalServiceAccess. The constructor subscribes a connection listener to the event
 * service, and close() unsubscribes it and disposes the service table. Folder and pattern come
 * either from the customized preference storage values, which lock the matching controls, or from
 * the plug-in preference store, which stays editable and is written back. Table selection changes
 * and online/offline events both reach updateButtons on the UI thread through asyncExec.
 * updateButtons validates the pattern and folder, asks the handler for a preview and sets the
 * Extract button's state.
 */
package com.velnenor.cs.ma3.client.emma.ui.serviceupdate;

import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.AbstractConnectionEvents;
import com.velnenor.cs.ma.client.eventservice.api.communication.OfflineEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OnlineEvent;
import com.velnenor.cs.ma3.client.emma.ui.Activator;
import com.velnenor.cs.ma3.client.emma.ui.color.ColorCreator;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.preferences.EmmaUIPreferences;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.ColumnVisibility;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.ServiceListLogic;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.ServiceListMultipleSelectionListener;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.ServiceListTableComposite;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.StoredColumnVisibility;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.filter.FreeTextFilterCompositeFactory;
import com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.communication.manager.CommunicationManager;

import java.io.File;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Allows the user to choose the structure, the folder and also previews the folder structure.
 */
@SuppressWarnings("nls")
public class ExtractServiceDialog extends Dialog
    implements ServiceListMultipleSelectionListener {

    /**
     * Pixel inset used for the filter row, the table and the left edges of the lower composites.
     */
    private static final int HORIZONTAL_MARGIN = 6;

    /**
     * Pixel gap between controls; it is also reused as the point height of the bold heading font.
     */
    private static final int MARGIN = 10;

    /**
     * FormAttachment numerator meaning the far (right or bottom) edge of the parent, so (100,
     * -MARGIN) sits MARGIN pixels in from that edge.
     */
    private static final int POS_PERCENT_100 = 100;

    /**
     * Captured in configureShell; the async UI callbacks use it to reach the Display and to check
     * whether the dialog has been disposed.
     */
    private Shell aShell;

    /**
     * Initial width in pixels, applied in configureShell; the shell remains resizable.
     */
    private static final int SHELL_SIZE_WIDTH = 700;

    private static final int SHELL_SIZE_HEIGHT = 539;

    /**
     * Receives the table composite in createContents and is asked for the selected services when
     * the online state changes.
     */
    private final ServiceListLogic aControllerLogic;

    /**
     * Produces the preview lines in updateButtons and performs the extraction when Extract is
     * pressed.
     */
    private final LocalServiceAccess aHandler;

    private Text aPatternText;

    private Label aPatternStatusLabel;

    private Text aFolderText;

    private StyledText aPreviewText;

    private ScrolledComposite aScrolledComposite;

    private Button aExtractButton;

    private Button aCloseButton;

    /**
     * Created over the Form in createContents; shows or clears the must-be-online warning.
     */
    private MessageManagerProxy aMessageProxy;

    /**
     * Looked up once in the constructor; isOnline(true) is queried on open, on selection changes
     * and through the listener.
     */
    private CommunicationManager aCommunicationManager;

    /**
     * Registered in the constructor and removed again in close(), so both calls see the same
     * instance.
     */
    private ConnectionEventListener aEventListener;

    private EventService aEventService;

    private ServiceListTableComposite aServiceTable;

    /**
     * Read during instance initialization, before the constructor body runs, so both customized
     * values below are fixed for the dialog's lifetime.
     */
    private final PreferenceStorage vPrefStorage = PreferenceStorageProvider.getStorageService();

    /**
     * A non-null, non-empty value forces this pattern and disables editing of it.
     */
    private final String vCustomizedPattern =
            vPrefStorage.getStringValue(EmmaUIPreferences.EXTRACTION_STRUCTURE_PATTERN);

    /**
     * A non-null, non-empty value forces this folder and disables the folder chooser.
     */
    private final String vCustomizedFolder =
            vPrefStorage.getStringValue(EmmaUIPreferences.EXTRACTION_STRUCTURE_FOLDER);

    /**
     * Stays null when no Activator instance exists; it holds the last used folder and pattern when
     * no customized value is set.
     */
    private IPreferenceStore aPreferences;

    /**
     * Starts true and is set to false in createContents when vCustomizedPattern is null or empty;
     * false means the pattern is editable and saved to aPreferences.
     */
    private boolean aUseCustomizedPattern = true;

    /**
     * Same rule for the folder: false when vCustomizedFolder is null or empty, enabling the
     * chooser and saving the chosen folder.
     */
    private boolean aUseCustomizedFolder = true;

    /**
     * Creates a dialog.
     *
     * @param pParentShell The parent shell.
     * @param pControllerLogic ControllerLogic
     * @param pServiceAccess LocalServiceAccess
     */
    public ExtractServiceDialog(
            Shell pParentShell, ServiceListLogic pControllerLogic,
            LocalServiceAccess pServiceAccess) {
        // The style must be added before the shell is created, which happens later when the dialog
        // is opened.
        super(pParentShell);
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
        aControllerLogic = pControllerLogic;
        aHandler = pServiceAccess;
        aCommunicationManager = getCommunicationManager();
        aEventListener = new ConnectionEventListener();
        // The listener stays registered from here until close() removes it, so connection events
        // can arrive as soon as the dialog exists.
        registerEventHandler(aEventListener);
        Activator vActivator = Activator.getInstance();
        if (vActivator != null) {
            aPreferences = vActivator.getPreferenceStore();
        }
    }

    /**
     * Lays out Extract on the left and Close on the right inside a FormLayout; Extract starts
     * disabled until listSelectionChanged or onlineStatusChanged enables it.
     */
    private Control createButtons(Composite pParent) {
        Composite vButtonComposite = new Composite(pParent, SWT.NONE);
        vButtonComposite.setLayout(new FormLayout());

        aExtractButton = new Button(vButtonComposite, SWT.PUSH);
        aExtractButton.setText(EmmaUIMessages.ExtractServiceDialog_ExtractSelected);
        aExtractButton.setEnabled(false);
        aCloseButton = new Button(vButtonComposite, SWT.PUSH);
        aCloseButton.setText(EmmaUIMessages.LocalUpdateDialog_Close);

        // computeSize(-1, -1) returns the preferred size; both buttons take the wider one, e.g.
        // preferred widths of 120 and 80 give both buttons 120 pixels.
        int vButtonWidth = aExtractButton.computeSize(-1, -1).x;
        vButtonWidth =
                Math.max(vButtonWidth, aCloseButton.computeSize(-1, -1).x);

        FormData vFormData;
        // Extract Button
        vFormData = new FormData();
        vFormData.top = new FormAttachment(0, 0);
        vFormData.left = new FormAttachment(0, MARGIN);
        // A height of -1 lets the FormLayout use each button's preferred height.
        vFormData.height = -1;
        vFormData.width = vButtonWidth;
        aExtractButton.setLayoutData(vFormData);

        // Close Button
        vFormData = new FormData();
        vFormData.top = new FormAttachment(0, 0);
        vFormData.right = new FormAttachment(POS_PERCENT_100, -MARGIN);
        vFormData.height = -1;
        vFormData.width = vButtonWidth;
        aCloseButton.setLayoutData(vFormData);

        // Attached only after both buttons exist, because the shared listener tells them apart by
        // identity.
        addButtonListener();

        return vButtonComposite;
    }

    @Override
    protected void configureShell(Shell pShell) {
        // JFace calls this while creating the shell, before createContents, so aShell is set
        // before any async callback uses it.
        super.configureShell(pShell);
        aShell = pShell;
        pShell.setImage(EmmaImages.getImage("images/16x16-emma-logo.png"));
        pShell.setText(EmmaUIMessages.ExtractServiceDialog_ExtractService);
        pShell.setSize(SHELL_SIZE_WIDTH, SHELL_SIZE_HEIGHT);
        // The online check is deferred to the event loop so that it runs after createContents has
        // created aMessageProxy.
        aShell.getDisplay().asyncExec(() -> {
            if (!aCommunicationManager.isOnline(true)) {
                aMessageProxy.setWarningMessage(
                        EmmaUIMessages.LocalUpdateDialog_MustBeOnlineExtract);
            }
        });
    }

    @Override
    protected Control createContents(Composite pParent) {

        // Fills the parent with a single Form whose body arranges the filter, table, selection
        // area, preview and buttons with FormLayout attachments.
        pParent.setLayout(new FillLayout(SWT.HORIZONTAL | SWT.VERTICAL));
        FormToolkit vToolkit = Activator.getInstance().getFormToolkit(pParent.getDisplay());

        Form vForm = vToolkit.createForm(pParent);
        aMessageProxy = new MessageManagerProxy(vForm);
        Composite vBody = vForm.getBody();
        vBody.setLayout(new FormLayout());

        // The same key names both the stored column visibility and the table, so column choices
        // persist between openings.
        ColumnVisibility vColumnVisibility =
                new StoredColumnVisibility("ManageLocalServicesColumns");
        aServiceTable = new ServiceListTableComposite(
                pParent.getShell(), "ManageLocalServicesColumns", vBody,
                vColumnVisibility, false, false, false);
        // Hands the table to the logic, which is later queried for the selected services.
        aControllerLogic.setTableComposite(aServiceTable);

        Label vFilterLabel = vToolkit.createLabel(
                vBody, EmmaUIMessages.ServiceListUIHelper_Filter, SWT.NONE);
        // The returned text filters the rows of aServiceTable as the user types.
        Text vFilterText = FreeTextFilterCompositeFactory
                .createFilterText(vBody, aServiceTable);
        FormData vFD = new FormData();
        // Attaching with SWT.CENTER centers the label vertically on the filter text.
        vFD.top = new FormAttachment(vFilterText, HORIZONTAL_MARGIN,
                SWT.CENTER);
        vFD.left = new FormAttachment(0, HORIZONTAL_MARGIN);
        vFilterLabel.setLayoutData(vFD);

        vFD = new FormData();
        vFD.top = new FormAttachment(aPatternText, MARGIN);
        vFD.left = new FormAttachment(vFilterLabel, HORIZONTAL_MARGIN);
        vFD.right = new FormAttachment(POS_PERCENT_100, -HORIZONTAL_MARGIN);
        vFilterText.setLayoutData(vFD);

        // The button row is pinned to the bottom with a fixed height of 30 pixels; the preview
        // attaches above it.
        Control vButtonComposite = createButtons(vBody);
        FormData vButtonFD = new FormData();
        vButtonFD.bottom = new FormAttachment(POS_PERCENT_100, -MARGIN);
        vButtonFD.left = new FormAttachment(0, MARGIN);
        vButtonFD.right = new FormAttachment(POS_PERCENT_100, -MARGIN);
        vButtonFD.height = 30;
        vButtonComposite.setLayoutData(vButtonFD);

        vFD = new FormData();
        vFD.top = new FormAttachment(vFilterText, MARGIN);
        vFD.left = new FormAttachment(0, HORIZONTAL_MARGIN);
        vFD.right = new FormAttachment(POS_PERCENT_100, -HORIZONTAL_MARGIN);
        // The table keeps a fixed height of 140 pixels, so extra vertical space from resizing goes
        // to the preview below.
        vFD.height = 140;
        aServiceTable.setLayoutData(vFD);

        Composite vSelectionComposite = new Composite(vBody, SWT.BORDER);
        GridLayout vSelectionCompositeLayout = new GridLayout();
        vSelectionComposite.setLayout(vSelectionCompositeLayout);
        vSelectionComposite.setBackground(vForm.getDisplay().getSystemColor(SWT.COLOR_WHITE));

        Composite vPreviewComposite = new Composite(vBody, SWT.BORDER);
        GridLayout vPreviewCompositeLayout = new GridLayout();
        vPreviewComposite.setLayout(vPreviewCompositeLayout);
        vPreviewComposite.setBackground(vForm.getDisplay().getSystemColor(SWT.COLOR_WHITE));

        vFD = new FormData();
        vFD.top = new FormAttachment(aServiceTable, HORIZONTAL_MARGIN);
        vFD.left = new FormAttachment(0, HORIZONTAL_MARGIN);
        vFD.right = new FormAttachment(POS_PERCENT_100, -MARGIN);
        vSelectionComposite.setLayoutData(vFD);

        vFD = new FormData();
        vFD.top = new FormAttachment(vSelectionComposite, HORIZONTAL_MARGIN);
        vFD.left = new FormAttachment(0, HORIZONTAL_MARGIN);
        // The preview is the only area stretched between the selection box and the button row, so
        // it absorbs height changes of the shell.
        vFD.bottom = new FormAttachment(vButtonComposite, -MARGIN);
        vFD.right = new FormAttachment(POS_PERCENT_100, -MARGIN);
        vPreviewComposite.setLayoutData(vFD);

        // Select Output folder and structure
        Composite vSelectOutputComposite = new Composite(vSelectionComposite, SWT.NONE);
        GridLayout vSelectOutputCompositeLayout = new GridLayout();
        vSelectOutputCompositeLayout.marginTop = 0;
        vSelectOutputCompositeLayout.marginBottom = 0;
        vSelectOutputCompositeLayout.marginHeight = 0;
        vSelectOutputComposite.setLayout(vSelectOutputCompositeLayout);
        vSelectOutputComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        vSelectOutputComposite.setBackground(vForm.getDisplay().getSystemColor(SWT.COLOR_WHITE));

        Label vSelectOutputLabel = vToolkit.createLabel(vSelectOutputComposite,
                EmmaUIMessages.ExtractServiceDialog_SelectOutputStructure, SWT.NONE);
        FontDescriptor vSelectOutputLabelDescriptor =
                FontDescriptor.createFrom(vSelectOutputLabel.getFont());
        vSelectOutputLabelDescriptor = vSelectOutputLabelDescriptor.setStyle(SWT.BOLD);
        // setHeight(MARGIN) gives the heading a 10-point bold font.
        vSelectOutputLabelDescriptor = vSelectOutputLabelDescriptor.setHeight(MARGIN);
        vSelectOutputLabel.setFont(vSelectOutputLabelDescriptor.createFont(vSelectOutputLabel.getDisplay()));
        GridData vSelectOutputLabelGridData = new GridData();
        vSelectOutputLabelGridData.grabExcessHorizontalSpace = true;
        vSelectOutputLabelGridData.horizontalAlignment = SWT.FILL;
        vSelectOutputLabel.setLayoutData(vSelectOutputLabelGridData);

        // Select folder
        Composite vFolderComposite = new Composite(vSelectionComposite, SWT.NONE);
        GridLayout vFolderCompositeLayout = new GridLayout();
        vFolderCompositeLayout.numColumns = 3;
        vFolderCompositeLayout.marginTop = 0;
        vFolderCompositeLayout.marginBottom = 0;
        vFolderCompositeLayout.marginHeight = 0;
        vFolderComposite.setLayout(vFolderCompositeLayout);
        vFolderComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        vFolderComposite.setBackground(vForm.getDisplay().getSystemColor(SWT.COLOR_WHITE));

        Label vFolderLabel = vToolkit.createLabel(vFolderComposite,
                EmmaUIMessages.ExtractServiceDialog_BaseFolder, SWT.NONE);
        // Read-only: the folder changes only through the folder chooser or the preferences loaded
        // below.
        aFolderText = new Text(vFolderComposite, SWT.BORDER);
        aFolderText.setEditable(false);
        FontDescriptor vFolderLabelDescriptor = FontDescriptor.createFrom(vFolderLabel.getFont());
        vFolderLabelDescriptor = vFolderLabelDescriptor.setStyle(SWT.BOLD);
        vFolderLabel.setFont(vFolderLabelDescriptor.createFont(vFolderLabel.getDisplay()));
        Button vFolderSelector = new Button(vFolderComposite, SWT.PUSH);
        vFolderSelector.setText(EmmaUIMessages.ExtractServiceDialog_SelectFolder);
        vFolderSelector.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // getExportFolder returns null on cancel, and nothing changes then.
                File vFolder = getExportFolder(getShell());
                if (vFolder != null) {
                    String vFolderValue = vFolder.getAbsolutePath();
                    aFolderText.setText(vFolderValue);
                    aServiceTable.refresh();
                    // The chosen folder is remembered only when no customized folder is in force.
                    if (!aUseCustomizedFolder) {
                        aPreferences.setValue("extraction.structure.folder", vFolderValue);
                    }
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // Do nothing
            }
        });
        GridData vFolderLabelGridData = new GridData();
        vFolderLabel.setLayoutData(vFolderLabelGridData);
        GridData vFolderTextGridData = new GridData();
        vFolderTextGridData.grabExcessHorizontalSpace = true;
        vFolderTextGridData.horizontalAlignment = SWT.FILL;
        aFolderText.setLayoutData(vFolderTextGridData);
        GridData vFolderSelectorGridData = new GridData();
        vFolderSelector.setLayoutData(vFolderSelectorGridData);

        // Define structure label
        Composite vStructureComposite = new Composite(vSelectionComposite, SWT.NONE);
        GridLayout vStructureCompositeLayout = new GridLayout();
        vStructureCompositeLayout.marginTop = MARGIN;
        vStructureCompositeLayout.marginBottom = 0;
        vStructureCompositeLayout.marginHeight = 0;
        vStructureComposite.setLayout(vStructureCompositeLayout);
        vStructureComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        vStructureComposite.setBackground(vForm.getDisplay().getSystemColor(SWT.COLOR_WHITE));

        Label vStructureLabel = vToolkit.createLabel(vStructureComposite,
                EmmaUIMessages.ExtractServiceDialog_FolderStructurePattern, SWT.NONE);
        FontDescriptor vStructureLabelDescriptor = FontDescriptor.createFrom(vStructureLabel.getFont());
        vStructureLabelDescriptor = vStructureLabelDescriptor.setStyle(SWT.BOLD);
        vStructureLabel.setFont(vStructureLabelDescriptor.createFont(vStructureLabel.getDisplay()));
        GridData vStructureLabelGridData = new GridData();
        vStructureLabelGridData.grabExcessHorizontalSpace = true;
        vStructureLabelGridData.horizontalAlignment = SWT.FILL;
        vStructureLabel.setLayoutData(vStructureLabelGridData);

        // Pattern
        Composite vPatternComposite = new Composite(vSelectionComposite, SWT.NONE);
        GridLayout vPatternCompositeLayout = new GridLayout();
        vPatternCompositeLayout.numColumns = 2;
        vPatternComposite.setLayout(vPatternCompositeLayout);
        vPatternComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        vPatternComposite.setBackground(vForm.getDisplay().getSystemColor(SWT.COLOR_WHITE));

        // Created before the text and reset button; with two columns and a span of 2 it takes the
        // full first row, and the text and button share the second.
        aPatternStatusLabel = vToolkit.createLabel(vPatternComposite, "", SWT.NONE); //$NON-NLS-1$
        aPatternText = new Text(vPatternComposite, SWT.BORDER);
        GridData aPatternStatusLabelGridData = new GridData();
        aPatternStatusLabelGridData.horizontalSpan = 2;
        aPatternStatusLabelGridData.grabExcessHorizontalSpace = true;
        aPatternStatusLabel.setLayoutData(aPatternStatusLabelGridData);
        GridData vPatternTextGridData = new GridData();
        vPatternTextGridData.grabExcessHorizontalSpace = true;
        vPatternTextGridData.horizontalAlignment = SWT.FILL;
        aPatternText.setLayoutData(vPatternTextGridData);
        Button vPatternDefaultButton = new Button(vPatternComposite, SWT.PUSH);
        vPatternDefaultButton.setText(EmmaUIMessages.ExtractServiceDialog_ResetPattern);
        // The reset acts on mouse release; setting the text fires the modify listener, so the
        // default pattern is revalidated at once.
        vPatternDefaultButton.addMouseListener(new MouseListener() {

            @Override
            public void mouseUp(MouseEvent e) {
                aPatternText.setText("{type}/{spasId}/{version}/{file}");
                aServiceTable.refresh();
            }

            @Override
            public void mouseDown(MouseEvent e) {
                // Do nothing
            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {
                // Do nothing
            }
        });

        // Define output preview structure
        aScrolledComposite = new ScrolledComposite(vPreviewComposite, SWT.H_SCROLL | SWT.V_SCROLL);
        aScrolledComposite.setExpandHorizontal(true);
        aScrolledComposite.setExpandVertical(true);
        GridLayout vScrolledCompositeLayout = new GridLayout();
        vScrolledCompositeLayout.numColumns = 1;
        aScrolledComposite.setLayout(vScrolledCompositeLayout);
        aScrolledComposite.setLayoutData(
                new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        aScrolledComposite.setBackground(vForm.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        aPreviewText = new StyledText(aScrolledComposite, SWT.NONE);
        GridData vPreviewTextGridData = new GridData(
                GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        aPreviewText.setLayoutData(vPreviewTextGridData);
        aPreviewText.setBackground(vForm.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        aScrolledComposite.setContent(aPreviewText);
        updateScrolledComposite();
        // The minimum size is recomputed on every resize so the scroll range fits the current
        // text.
        aScrolledComposite.addControlListener(new ControlAdapter() {

            @Override
            public void controlResized(ControlEvent event) {
                updateScrolledComposite();
            }
        });

        // Make sure composites doesn't use a odd gray color in dark mode.
        if (!GuiUtil.isDarkMode()) {
            vButtonComposite.setBackground(vForm.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        }

        // From now on table selection changes arrive in listSelectionChanged.
        aServiceTable.addServiceListMultipleSelectionListener(this);

        // Retrieve folder from preferences, show last value.
        String vFolder = vCustomizedFolder;
        // A customized folder wins; otherwise the last folder saved in aPreferences is shown and
        // the chooser stays enabled.
        if (vCustomizedFolder == null || vCustomizedFolder.isEmpty()) {
            aUseCustomizedFolder = false;
            vFolder = aPreferences.getString("extraction.structure.folder");
        }
        aFolderText.setText(vFolder);
        vFolderSelector.setEnabled(!aUseCustomizedFolder);
        aFolderText.setEnabled(!aUseCustomizedFolder);

        // Retrieve pattern from preferences, show last value.
        String vInitialValue = vCustomizedPattern;
        // Same precedence for the pattern: a customized value wins, otherwise the last stored
        // pattern is shown and editable.
        if (vInitialValue == null || vInitialValue.isEmpty()) {
            aUseCustomizedPattern = false;
            vInitialValue = aPreferences.getString("extraction.structure.pattern");
        }
        aPatternText.setText(vInitialValue);
        aPatternText.setToolTipText(EmmaUIMessages.ExtractServiceDialog_SpecifiesTheFolderStructure);
        aPatternStatusLabel.setText(EmmaUIMessages.ExtractServiceDialog_Parameters);

        aPatternText.setEnabled(!aUseCustomizedPattern);
        vPatternDefaultButton.setEnabled(!aUseCustomizedPattern);

        // Handle pattern string
        final PatternValidator vValidator = new PatternValidator();
        // isValid returns null for a valid pattern and otherwise a message; a customized pattern
        // is checked once and only a failure is shown, since the disabled text cannot change.
        if (aUseCustomizedPattern) {
            String vValidatorOutput = vValidator.isValid(vInitialValue);
            if (vValidatorOutput != null) {
                aPatternStatusLabel.setText(EmmaUIMessages.ExtractServiceDialog_InvalidPattern);
                if (GuiUtil.isDarkMode()) {
                    aPatternStatusLabel.setForeground(new Color(
                            Display.getCurrent(), GuiUtil.getDarkModeRed()));
                } else {
                    aPatternStatusLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
                }
            }
        } else {
            // An editable pattern is validated now and on every edit; pressing Enter in the field
            // refreshes the table.
            validate(vValidator, aPatternText.getText());

            aPatternText.addModifyListener(new ModifyListener() {

                @Override
                public void modifyText(ModifyEvent vEvent) {
                    validate(vValidator, ((Text) vEvent.widget).getText());
                }
            });

            aPatternText.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent pKeyEvent) {
                    if (pKeyEvent.character == SWT.CR) {
                        aServiceTable.refresh();
                    }
                }
            });
        }

        return vForm;
    }

    /**
     * A null validator result restores the neutral color and the parameters hint; any other result
     * is shown in red as the label text. pack() resizes the label to fit its new text.
     */
    private void validate(PatternValidator pValidator, String pText) {
        String vValidatorOutput = pValidator.isValid(pText);
        if (vValidatorOutput == null) {
            if (GuiUtil.isDarkMode()) {
                aPatternStatusLabel
                        .setForeground(ColorCreator.getColorRegistry().get("LIGHT_GRAY"));
            } else {
                aPatternStatusLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
            }
            aPatternStatusLabel.setText(EmmaUIMessages.ExtractServiceDialog_Parameters);
            aPatternStatusLabel.pack();
        } else {
            if (GuiUtil.isDarkMode()) {
                aPatternStatusLabel.setForeground(new Color(
                        Display.getCurrent(), GuiUtil.getDarkModeRed()));
            } else {
                aPatternStatusLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
            }
            aPatternStatusLabel.setText(vValidatorOutput);
            aPatternStatusLabel.pack();
        }
    }

    /**
     * One adapter serves both buttons and forwards the pressed widget to buttonPressed, which
     * decides by identity.
     */
    private void addButtonListener() {
        // Initialize the common SelectionAdapter for all
        // the buttons on this dialog
        SelectionAdapter vButtonListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent pSelectionEvent) {
                buttonPressed(pSelectionEvent.widget);
            }
        };

        aExtractButton.addSelectionListener(vButtonListener);
        aCloseButton.addSelectionListener(vButtonListener);
    }

    /**
     * Extract revalidates the pattern, stores it when editable even if the folder check then
     * fails, and extracts only into a non-empty path that exists and is a directory; any failure
     * opens an error dialog. Close stores a valid editable pattern (an invalid one is dropped) and
     * then closes the dialog.
     */
    private void buttonPressed(Widget pButton) {
        if (aExtractButton.equals(pButton)) {
            String vPattern = aPatternText.getText();
            PatternValidator vValidator = new PatternValidator();
            String vValidatorOutput = vValidator.isValid(vPattern);

            if (vValidatorOutput == null) {
                if (!aUseCustomizedPattern) {
                    aPreferences.setValue("extraction.structure.pattern", vPattern);
                }
                File vFolder = new File(aFolderText.getText());
                if (aFolderText.getText().isEmpty() || !vFolder.isDirectory() || !vFolder.exists()) {
                    EmmaMessageDialog.openError(
                            getShell(),
                            EmmaUIMessages.ExtractServiceDialog_InvalidFolder,
                            EmmaUIMessages.ExtractServiceDialog_FolderDoesNotExist + aFolderText.getText());
                } else {
                    aHandler.extractSelectedServices(getShell(), vFolder, vPattern);
                }
            } else {
                // The error shows the used pattern, then on a new line the validator's message.
                EmmaMessageDialog.openError(
                        getShell(), EmmaUIMessages.ExtractServiceDialog_InvalidPatternExtractor,
                        EmmaUIMessages.ExtractServiceDialog_UsedPattern + aPatternText.getText() + "\n"
                                + vValidatorOutput);
            }

        } else if (aCloseButton.equals(pButton)) {
            if (!aUseCustomizedPattern) {
                String vPattern = aPatternText.getText();
                PatternValidator vValidator = new PatternValidator();
                String vValidatorOutput = vValidator.isValid(vPattern);

                if (vValidatorOutput == null) {
                    aPreferences.setValue("extraction.structure.pattern", vPattern);
                }
            }

            this.close();
        }
    }

    @Override
    public void listSelectionChanged(int pTotalNumberOfItems, int pNumberOfSelectedItems) {
        final boolean vOneSelected = pNumberOfSelectedItems == 1;
        final boolean vMoreThanOneSelected = pNumberOfSelectedItems > 1;
        aShell.getDisplay().asyncExec(() -> {
            if (!aExtractButton.isDisposed()) {
                boolean vOnline = aCommunicationManager.isOnline(true);
                aExtractButton.setEnabled(vOneSelected && vOnline);
                updateButtons(vOneSelected, vMoreThanOneSelected, vOnline);
            }
        });

    }

    /**
     * With one selected service while online, a valid pattern and an existing folder, the
     * handler's preview is shown; lines starting with "!?!" are shown as notes and disable
     * Extract. An empty list clears the preview and disables Extract; a null list or a failed
     * pattern or folder check shows the specify-valid-pattern hint. Offline or without exactly one
     * selection, the preview shows the select-one hint for several services and is empty
     * otherwise.
     */
    private void updateButtons(
            boolean pOneSelected, boolean pMoreThanOneSelected, boolean pOnline) {
        File vFolder = new File(aFolderText.getText());
        String vPattern = aPatternText.getText();
        PatternValidator vValidator = new PatternValidator();
        String vValidatorOutput = vValidator.isValid(vPattern);
        if (pOneSelected && pOnline) {
            // Validate pattern and update preview if pattern is ok.
            if (vValidatorOutput == null && !aFolderText.getText().isEmpty() && vFolder.isDirectory()
                    && vFolder.exists()) {

                // Example: a list of "a/b" and "!?!x" gives the header, then "a/b", then the note
                // text, a space and "x", each followed by a line separator, and Extract ends
                // disabled.
                List<String> vList = aHandler.extractPreview(getShell(), vFolder, vPattern);
                String vOutputPreviewString = EmmaUIMessages.ExtractServiceDialog_OutputPreview;
                aPreviewText.setText(vOutputPreviewString);
                aExtractButton.setEnabled(true);
                if (vList != null && !vList.isEmpty()) {
                    for (String vItem : vList) {
                        if (vItem.startsWith("!?!")) {
                            aExtractButton.setEnabled(false);
                        }
                        aPreviewText.setText(aPreviewText.getText()
                                + vItem.replace("!?!", EmmaUIMessages.ExtractServiceDialog_Note + " ")
                                + System.lineSeparator());
                    }

                    // Only the header, which starts at offset 0, is made bold.
                    StyleRange styleRange = new StyleRange();
                    styleRange.start = 0;
                    styleRange.length = vOutputPreviewString.length();
                    styleRange.fontStyle = SWT.BOLD;
                    aPreviewText.setStyleRange(styleRange);

                    // Each pass searches from the last match plus one, so every note is styled
                    // exactly once; e.g. notes at 30 and 55 are found from 0 and from 31, and the
                    // search from 56 returns -1 and ends the loop.
                    for (int vStartPos = 0; (vStartPos =
                            aPreviewText.getText().indexOf(EmmaUIMessages.ExtractServiceDialog_Note,
                                    vStartPos)) >= 0; vStartPos++) {
                        StyleRange styleRangeNote = new StyleRange();
                        styleRangeNote.start = vStartPos;
                        styleRangeNote.length = EmmaUIMessages.ExtractServiceDialog_Note.length();
                        styleRangeNote.fontStyle = SWT.BOLD;
                        styleRangeNote.foreground = aShell.getDisplay().getSystemColor(SWT.COLOR_RED);
                        aPreviewText.setStyleRange(styleRangeNote);
                    }
                    updateScrolledComposite();
                    // Only add preview if list is returned with a size>0
                    return;
                } else if (vList != null && vList.isEmpty()) {
                    aPreviewText.setText("");
                    updateScrolledComposite();
                    aExtractButton.setEnabled(false);
                } else {
                    aPreviewText.setText(EmmaUIMessages.ExtractServiceDialog_SpecifyValidPattern);
                    updateScrolledComposite();
                }
            } else {
                aPreviewText.setText(EmmaUIMessages.ExtractServiceDialog_SpecifyValidPattern);
                updateScrolledComposite();
            }
        } else {
            if (pMoreThanOneSelected) {
                aPreviewText.setText(EmmaUIMessages.ExtractServiceDialog_SelectOneService);
                updateScrolledComposite();
            } else {
                aPreviewText.setText("");
                updateScrolledComposite();
            }
        }
    }

    /**
     * Setting the minimum size to the text's preferred size is what makes the scrolled composite
     * scroll; it must follow every change of the preview text.
     */
    private void updateScrolledComposite() {
        aScrolledComposite.setMinSize(aPreviewText.computeSize(-1, -1));
    }

    /**
     * Called from ConnectionEventListener; the selection is re-read from aControllerLogic so the
     * preview reflects the current state. Extract is first set to the online value and
     * updateButtons may refine it, then the warning is cleared or shown.
     */
    public void onlineStatusChanged(final boolean pOnline) {
        if (aShell.isDisposed()) { // since UI calls may come asynchronously the shell may have been disposed already
            return;
        }
        aShell.getDisplay().asyncExec(() -> {
            if (aShell.isDisposed()) { // If the shell has since the call been disposed,
                return; // drop the work item.
            }
            aExtractButton.setEnabled(pOnline);
            boolean vOneSelected = aControllerLogic.getSelectedServices().size() == 1;
            boolean vMoreThanOneSelected = aControllerLogic.getSelectedServices().size() > 1;
            updateButtons(vOneSelected, vMoreThanOneSelected, pOnline);
            if (pOnline) {
                aMessageProxy.clearMessage();
            } else {
                aMessageProxy.setWarningMessage(EmmaUIMessages.LocalUpdateDialog_MustBeOnlineExtract);
            }
        });
    }

    /**
     * Opens a native directory chooser and returns the chosen folder, or null when the user
     * cancels.
     */
    static File getExportFolder(final Shell pShell) {
        DirectoryDialog vDirectoryDialog = new DirectoryDialog(pShell, SWT.SAVE);
        vDirectoryDialog.setText(EmmaUIMessages.ExtractServiceDialog_SaveServiceExtract);
        String vFolder = vDirectoryDialog.open();
        if (vFolder != null) {
            return new File(vFolder);
        } else {
            return null;
        }
    }

    @Override
    public boolean close() {
        aServiceTable.dispose();
        getEventService().removeEventListener(aEventListener);
        return super.close();
    }

    /**
     * Subscribes to the whole family of connection events; ConnectionEventListener acts only on
     * OnlineEvent and OfflineEvent.
     */
    private void registerEventHandler(EventListener pEventListener) {
        getEventService().addEventListener(pEventListener,
                AbstractConnectionEvents.class);
    }

    /**
     * The service is looked up lazily and cached, so registration and removal use the same
     * instance.
     */
    private EventService getEventService() {
        if (aEventService == null) {
            aEventService = LookupServices.getServiceFromBundle(getClass(), EventService.class);
        }
        return aEventService;
    }

    /**
     * Not cached here; the constructor calls it once and keeps the result in
     * aCommunicationManager.
     */
    private CommunicationManager getCommunicationManager() {
        return LookupServices.getServiceFromBundle(getClass(), CommunicationManager.class);
    }

    /**
     * Maps OfflineEvent to false and OnlineEvent to true for onlineStatusChanged; any other
     * connection event is ignored.
     */
    private class ConnectionEventListener extends EventListener {
        @Override
        public void handleEvent(Event pEvent) {
            if (pEvent instanceof OfflineEvent) {
                onlineStatusChanged(false);
            } else if (pEvent instanceof OnlineEvent) {
                onlineStatusChanged(true);
            }
        }
    }

}
