/*
 * A resizable dialog for searching services on the backend and choosing some to download. The
 * search and filter UI sends queries to doSearch, which passes them to the ServerUpdateHandler,
 * and it filters the service table. The table reports check changes through listSelectionChanged,
 * which enables or disables the buttons. Download schedules a background job for the checked
 * services and closes the dialog. Online state comes from the communication manager when contents
 * are built or a download is requested, and from connection events. The listener for these events
 * is registered in the constructor and removed in close.
 */
package com.velnenor.cs.ma3.client.emma.ui.serviceupdate;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.product.ProductRepository;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.AbstractConnectionEvents;
import com.velnenor.cs.ma.client.eventservice.api.communication.OfflineEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OnlineEvent;
import com.velnenor.cs.ma.fc.core.network.BackendCommunicationException;
import com.velnenor.cs.ma.fc.core.service.ServiceSearchQuery;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma3.client.emma.ui.Activator;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;
import com.velnenor.cs.ma3.client.emma.ui.internal.CoreAccess;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.ColumnVisibility;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.ServiceListLogic;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.ServiceListMultipleSelectionListener;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.ServiceListTableComposite;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.ServicePropertiesCompositeFactory;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.StoredColumnVisibility;
import com.velnenor.cs.ma3.client.emma.ui.serviceupdate.search.SearchAndFilterUI;
import com.velnenor.cs.ma3.client.emma.ui.serviceupdate.search.ServiceSearcher;
import com.velnenor.swup.communication.manager.CommunicationManager;

import java.util.List;

import net.miginfocom.swt.MigLayout;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

class DownloadServiceDialog extends Dialog implements ServiceListMultipleSelectionListener,
    ServiceSearcher {

  private static final LoggerInterface aLogger = LoggingHandler.createLogger();
  /**
   * Conflicts only with itself by identity. Download jobs from this dialog therefore run one at a
   * time, while jobs under other rules are not held back.
   */
  private static final ISchedulingRule DOWNLOAD_SCHEDULING_RULE = new ISchedulingRule() {
    @Override
    public boolean isConflicting(ISchedulingRule pRule) {
      return this.equals(pRule);
    }

    @Override
    public boolean contains(ISchedulingRule pRule) {
      return this.equals(pRule);
    }
  };
  /**
   * Pixel sizes for the shell and the gaps used by the FormLayout attachments built in
   * createContents.
   */
  private static final int BUTTON_HEIGHT = 30;
  private static final int DLG_HEIGHT = 589;
  private static final int DLG_WIDTH = 700;
  private static final int DLG_MIN_HEIGHT = 500;
  private static final int DLG_MIN_WIDTH = 395;
  /**
   * Used as a FormAttachment numerator over the default denominator of 100, which pins an edge to
   * the far right or bottom of the body.
   */
  private static final int POS_PERCENT_100 = 100;
  private static final int MARGIN_SIZE_10 = 10;
  private static final int POS_OFFSET_5 = 5;
  private static final int POS_OFFSET_NEGATIVE_15 = -15;
  private static final int MARGIN = 10;
  private static final int HORIZONTAL_MARGIN = 6;
  /**
   * The parent shell, not this dialog's own shell. It supplies the Display for async UI work and
   * is the parent of error dialogs.
   */
  @SuppressWarnings("PMD.SingularField")
  private final Shell aShell;
  private final ServiceListLogic aControllerLogic;
  private Button aDownloadButton;
  private Button aSelectNoneButton;
  private final ServerUpdateHandler aHandler;
  @SuppressWarnings("PMD.SingularField")
  private final CommunicationManager aCommunicationManager;
  private ServiceListTableComposite aServiceTable;
  private final FormToolkit aToolkit;
  private SearchAndFilterUI aSearchUI;
  private Form aForm;
  // Kept so the ConnectionEventListener can be removed on close
  @SuppressWarnings("PMD.SingularField")
  private ConnectionEventListener aEventListener;
  /**
   * Looked up lazily by getEventService and cached after the first lookup.
   */
  private EventService aEventService;

  protected DownloadServiceDialog(Shell pParentShell, final FormToolkit pFormToolkit,
      ServiceListLogic pControllerLogic, ServerUpdateHandler pHandler,
      CommunicationManager pCommunicationManager) {
    super(pParentShell);
    this.aToolkit = pFormToolkit;
    this.aCommunicationManager = pCommunicationManager;
    this.aShell = pParentShell;
    // Must be set before the shell is created. It adds resize and maximize to the default dialog
    // style.
    setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
    aControllerLogic = pControllerLogic;
    aHandler = pHandler;
    aEventListener = new ConnectionEventListener();
    // Registered at construction, so connection events can arrive before the dialog is opened.
    registerEventHandler(aEventListener);

  }

  @Override
  protected void configureShell(Shell pShell) {
    super.configureShell(pShell);
    pShell.setImage(EmmaImages.getImage("images/16x16-emma-logo.png"));
    pShell.setText(EmmaUIMessages.ServerUpdateDialog_DownloadServices);
    pShell.setSize(DLG_WIDTH, DLG_HEIGHT);
    pShell.setMinimumSize(DLG_MIN_WIDTH, DLG_MIN_HEIGHT);
  }

  @Override
  protected Control createContents(Composite pParent) {
    final ProductRepository vProductRepo = CoreAccess.getProductRepository();
    aSearchUI =
        new SearchAndFilterUI(vProductRepo, this, Activator.getInstance().getDialogSettings());

    pParent.setLayout(new FillLayout(SWT.HORIZONTAL | SWT.VERTICAL));
    aForm = aToolkit.createForm(pParent);
    aForm.setText(EmmaUIMessages.ServerUpdateDialog_FindServices);
    final Composite vBody = aForm.getBody();
    vBody.setLayout(new FormLayout());
    final Composite vTopComp = aSearchUI.createUI(vBody, aToolkit);

    // Service list, ColumnVisibility to store column visibility, prefix for
    // column width properties
    final ColumnVisibility vColumnVisibility =
        new StoredColumnVisibility("DownloadServicesColumns");
    aServiceTable =
        new ServiceListTableComposite(pParent.getShell(),
            "DownloadServicesColumns", vBody, vColumnVisibility, true,
            false, false);

    final Section vPropSection =
        ServicePropertiesCompositeFactory.createPropertiesSection(aToolkit, vBody,
            aControllerLogic, true, false, 189);

    final Composite vButtonComp = createButtonComposite(vBody);

    // Layout from top to bottom: the search UI, then the table, then the properties section, then
    // the buttons. The table is tied at both ends, so it alone absorbs vertical resizing.
    FormData vFD = new FormData(SWT.DEFAULT, SWT.DEFAULT);
    vFD.top = new FormAttachment(0, 0);
    vFD.left = new FormAttachment(0, 0);
    vFD.right = new FormAttachment(POS_PERCENT_100, 0);
    vFD.height = SWT.DEFAULT; // To use preferred height from search ui
    vTopComp.setLayoutData(vFD);

    vFD = new FormData(SWT.DEFAULT, SWT.DEFAULT);
    vFD.top = new FormAttachment(vTopComp, POS_OFFSET_5);
    vFD.left = new FormAttachment(0, HORIZONTAL_MARGIN);
    vFD.right = new FormAttachment(POS_PERCENT_100, -HORIZONTAL_MARGIN);
    // The table ends 10 px above the properties section and starts 5 px below the search UI.
    vFD.bottom = new FormAttachment(vPropSection, -MARGIN_SIZE_10);
    aServiceTable.setLayoutData(vFD);

    final FormData vPropFD = new FormData(SWT.DEFAULT, SWT.DEFAULT);
    vPropFD.left = new FormAttachment(0, MARGIN_SIZE_10);
    vPropFD.right = new FormAttachment(POS_PERCENT_100, -MARGIN_SIZE_10);
    // No top attachment is set, so the section keeps its preferred height and sits 15 px above the
    // buttons.
    vPropFD.bottom = new FormAttachment(vButtonComp, POS_OFFSET_NEGATIVE_15);
    vPropSection.setLayoutData(vPropFD);

    vFD = new FormData(SWT.DEFAULT, SWT.DEFAULT);
    // Buttons are pinned 10 px above the body's bottom edge with a fixed height of 30 px.
    vFD.bottom = new FormAttachment(POS_PERCENT_100, -MARGIN);
    vFD.left = new FormAttachment(0, MARGIN);
    vFD.right = new FormAttachment(POS_PERCENT_100, -MARGIN);
    vFD.height = BUTTON_HEIGHT;
    vButtonComp.setLayoutData(vFD);

    // Set listeners for search & filter events as well as controller logic for the actions
    aSearchUI.addFilterApplier(aServiceTable);
    aServiceTable.addServiceListMultipleSelectionListener(this);
    aControllerLogic.setTableComposite(aServiceTable);
    // Sets the initial enabled state and error message from the current connection state.
    checkOnlineStatus();
    return aForm;
  }

  private Composite createButtonComposite(Composite pParent) {
    final Composite vButtonComp = aToolkit.createComposite(pParent);
    // No insets left or right, 3 px above and below. The size group "sg buttons" gives all three
    // buttons the same size.
    vButtonComp.setLayout(new MigLayout("fillx, ins 3 0 3 0"));

    aDownloadButton = new Button(vButtonComp, SWT.PUSH);
    aDownloadButton.setText(EmmaUIMessages.ServerUpdateDialog_DialogTitle);
    // Download and Select None start disabled until listSelectionChanged reports at least one
    // checked service.
    aDownloadButton.setEnabled(false);
    aDownloadButton.setLayoutData("sg buttons, split 2, left, gapright 5!, growx 0");
    aSelectNoneButton = new Button(vButtonComp, SWT.PUSH);
    aSelectNoneButton.setText(EmmaUIMessages.ServerUpdateDialog_SelectNone);
    aSelectNoneButton.setEnabled(false);
    aSelectNoneButton.setLayoutData("sg buttons, left , growx 0");
    final Button vCancelButton = new Button(vButtonComp, SWT.PUSH);
    vCancelButton.setText(EmmaUIMessages.HttpProxyDialog_Cancel);
    vCancelButton.setLayoutData("sg buttons, right");

    aDownloadButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent pSelectionEvent) {
        downloadSelectedServices();
      }
    });
    aSelectNoneButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent pSelectionEvent) {
        // Unchecks every row, which should come back through listSelectionChanged and disable both
        // buttons.
        aControllerLogic.selectAll(false);
      }
    });
    vCancelButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent pSelectionEvent) {
        close();
      }
    });

    return vButtonComp;
  }

  private void downloadSelectedServices() {
    final List<EssService> vServices = aServiceTable.getCheckedServices();
    // Does nothing if no service is checked or the client is offline. checkOnlineStatus also
    // refreshes the form's message.
    if (vServices.isEmpty() || (checkOnlineStatus() == false)) {
      return;
    }
    final Job vDownloadJob =
        new DownloadServicesWorkspaceJob(vServices, getEventService());
    // A user job, so the platform shows its progress to the user. The job keeps running after this
    // dialog closes below.
    vDownloadJob.setUser(true);
    vDownloadJob.setRule(DOWNLOAD_SCHEDULING_RULE);
    vDownloadJob.schedule();

    close();
  }

  private void showErrorDialog(final String pTitle, final String pMessage) {
    showErrorDialog(pTitle, pMessage, null);
  }

  private void showErrorDialog(final String pTitle, final String pMessage,
      final String pExtendedMessage) {
    // Posted with asyncExec, so it may be called from any thread. The dialog opens later on the UI
    // thread.
    aShell.getDisplay().asyncExec(
        () -> EmmaMessageDialog.openError(aShell, pTitle, pMessage, pExtendedMessage));
  }

  @Override
  public void listSelectionChanged(int pTotalNumberOfItems, int pNumberOfSelectedItems) {
    // Runs later on the UI thread. The dispose check covers a callback that arrives after the
    // dialog has closed. For example, 5 items with 0 checked disables both buttons, and 1 checked
    // enables them.
    aShell.getDisplay().asyncExec(
        () -> {
          if (!aDownloadButton.isDisposed()) {
            final boolean vEnabled = pNumberOfSelectedItems > 0;
            aDownloadButton.setEnabled(vEnabled);
            aSelectNoneButton.setEnabled(vEnabled);
          }
        });
  }

  /**
   * Checks whether the client is online and updates the dialog accordingly.
   * 
   * @return {@code true} if online.
   */
  private boolean checkOnlineStatus() {
    final boolean vAvailable = aCommunicationManager.isOnline(true);
    updateOnlineStatus(vAvailable);
    return vAvailable;
  }

  private void updateOnlineStatus(boolean pOnline) {
    // Checked once before posting and again inside the runnable, because the form can be disposed
    // in between.
    if (aForm.isDisposed()) {
      return;
    }
    aForm.getDisplay().asyncExec(() -> {
      if (aForm.isDisposed()) {
        return;
      }
      // When offline, the search UI is disabled and an error message is shown. When back online,
      // the message is cleared.
      aSearchUI.setEnabled(pOnline);
      if (pOnline) {
        aForm.setMessage(null);
      } else {
        aForm.setMessage(EmmaUIMessages.SearchInputComposite_MustBeOnline, IMessageProvider.ERROR);
      }
    });
  }

  @Override
  public void doSearch(ServiceSearchQuery pQuery) {
    try {
      // getShell() is this dialog's shell, unlike aShell, which is used for error dialogs.
      aHandler.findServices(getShell(), pQuery);
    } catch (final BackendCommunicationException pEx) {
      aLogger.error("Failed to communicate with backend", pEx);
      String vExtendedMessage = null;
      final Integer vHttpStatusCode = pEx.getHttpStatusCode();
      // With an HTTP code, the extended text is the NetworkError message followed directly by the
      // code and a period. For example, 503 gives NetworkError text plus "503.". Without a code,
      // only the two main messages are shown.
      if (vHttpStatusCode != null) {
        vExtendedMessage =
            String.format("%s%d.", EmmaUIMessages.NetworkError, vHttpStatusCode);
      }
      showErrorDialog(EmmaUIMessages.ServerUpdateDialog_SearchErrorTitle,
          EmmaUIMessages.ServerUpdateDialog_SearchErrorMessage, vExtendedMessage);
    } catch (final Exception pEx) {
      aLogger.error("Failed to find services", pEx);
      showErrorDialog(EmmaUIMessages.ServerUpdateDialog_SearchErrorTitle,
          EmmaUIMessages.ServerUpdateDialog_SearchErrorMessage);
    }
  }

  @Override
  public boolean close() {
    // The listener is removed before super.close, so no connection event reaches this dialog after
    // closing.
    aServiceTable.dispose();
    getEventService().removeEventListener(aEventListener);
    return super.close();
  }

  private void registerEventHandler(EventListener pEventListener) {
    getEventService().addEventListener(pEventListener, AbstractConnectionEvents.class);
  }

  private EventService getEventService() {
    // The first call comes from registerEventHandler in the constructor, which fills the cache for
    // close and the download job.
    if (aEventService == null) {
      aEventService =
          LookupServices.getServiceFromBundle(getClass(), EventService.class);
    }
    return aEventService;
  }

  private class ConnectionEventListener extends EventListener {
    @Override
    public void handleEvent(Event pEvent) {
      // Connection events of any other type are ignored.
      if (pEvent instanceof OfflineEvent) {
        updateOnlineStatus(false);
      } else if (pEvent instanceof OnlineEvent) {
        updateOnlineStatus(true);
      }
    }
  }
}
