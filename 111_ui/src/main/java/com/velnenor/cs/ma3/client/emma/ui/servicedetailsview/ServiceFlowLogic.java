package com.velnenor.cs.ma3.client.emma.ui.servicedetailsview;

import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceExecutor;
import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;
import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitSessionModel;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUpdateListener;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUpdatedEvent;
import com.velnenor.cs.ma3.client.emma.ui.model.ProgressModel;
import com.velnenor.cs.ma3.client.emma.ui.model.ServiceSelectionResult;
import com.velnenor.cs.ma3.client.emma.ui.model.prompt.Prompt;
import com.velnenor.cs.ma3.client.emma.ui.servicedetailsview.widgets.ButtonBar;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.SelectServiceUI;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.configure.ConfigureServiceUIBuilder;
import com.velnenor.cs.ma3.client.emma.ui.state.EmmaApplicationState;

import java.util.Collection;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Tells which methods to use for the UI depending on the status of the service. This includes user input, when the
 * service terminates or when the connection is lost.
 */
public class ServiceFlowLogic implements ModelUpdateListener {

    /**
     * Progress is increased by this percentage of 100% when running the main script.
     */
    static final int MAIN_SCRIPT_EXTRA_PERCENT = 1;

    /**
     * Milliseconds without a progress change before the bar switches to indeterminate mode;
     * passing 0 instead turns the automatic switch off.
     */
    static final int AUTO_INTETERMINATE_TIMEOUT = 4000;

    private final DeviceUnitSessionModel aServiceExecution;

    private final Composite aParent;

    private final ServiceDetailsProgress aServiceProgress;

    private ServiceDetailsUI aServiceDetailsUI;

    private SelectServiceUI aSelectServiceUI;

    private Composite aMainComposite;

    private StackLayout aMainLayout;


    /**
     * Builds the widget tree synchronously on the display thread, then wires progress handling on
     * the calling thread. If the parent is already disposed, the UI fields stay null and the lines
     * after syncExec will throw.
     */
    ServiceFlowLogic( final ConnectorSocketModel pConnSocket,
                      final DeviceUnitSessionModel pServiceExec,
                      final boolean pEnableServiceConfiguration,
                      final Composite pParent ) {
        aServiceExecution = pServiceExec;
        aParent = pParent;

        // syncExec blocks until the widgets exist, so the lines below can read aServiceDetailsUI
        // safely; asyncExec would leave it null here.
        pParent.getDisplay().syncExec( () -> {
            if( aParent.isDisposed() ) {
                return;
            }

            aMainComposite = new Composite( aParent, SWT.NONE );
            aMainLayout = new StackLayout();
            aMainComposite.setLayout( aMainLayout );

            aServiceDetailsUI = new ServiceDetailsUI( aMainComposite, aServiceExecution, pConnSocket );
            aServiceDetailsUI.update();
            aSelectServiceUI = new SelectServiceUI( aMainComposite,
                    pEnableServiceConfiguration,
                    EmmaApplicationState.getOverrideConfigHistory() );

            // The details view is shown first; the selection and configuration views only replace
            // it temporarily.
            aMainLayout.topControl = aServiceDetailsUI.getComposite();
            aMainComposite.layout();
        } );

        final ProgressModel vProgress = aServiceExecution.getProgress();
        ButtonBar vButtonBar = aServiceDetailsUI.getButtonBar();
        aServiceProgress = new ServiceDetailsProgress( pConnSocket,
                                                       vProgress,
                                                       aServiceDetailsUI.getProgressUI(),
                                                       vButtonBar );
        // Registered only after aServiceProgress exists, since the listener is that object.
        aServiceDetailsUI.setProgressOnTopListener( aServiceProgress );

        aServiceProgress.updateCancelButton();

        // By default indeterminate mode is activated automatically if the progress does not change for some seconds.
        // This can be turned off later if visible messages or prompts are shown that are closed when the progress
        // moves up.
        setAutoIndeterminateEnabled( true );
    }

    /**
     * Runs on the display thread because SWT widgets may only be disposed from it; the disposed
     * check keeps a second call harmless.
     */
    void dispose() {
        aParent.getDisplay().syncExec( () -> {
            if( !aMainComposite.isDisposed() ) {
                aMainComposite.dispose();
            }
        } );
    }

    /**
     * @return composite where main components are drawn
     */
    protected Composite getComposite() {
        return aMainComposite;
    }

    @Override
    public void modelUpdated( final ModelUpdatedEvent pUpdatedEvent ) {
        // Updates can arrive after the view is torn down; the parent check avoids touching a dead
        // display.
        if( aParent.isDisposed() ) {
            return;
        }

        final PlatformObject vUpdatedObj = pUpdatedEvent.getObject();

        // Session or device changes redraw the whole details view, while progress changes only
        // refresh the progress UI; other objects are ignored.
        if( vUpdatedObj == aServiceExecution
                || vUpdatedObj == aServiceExecution.getConnectedDevice() ) {

            // Blocks the notifying thread until the redraw is done, so updates are applied in
            // order.
            aParent.getDisplay().syncExec( () -> {
                if( aMainComposite.isDisposed() ) {
                    return;
                }

                aServiceDetailsUI.update();
                aMainComposite.layout();
            } );

        }
        else if( vUpdatedObj == aServiceExecution.getProgress() ) {
            aServiceProgress.updateProgressUI();
        }
    }

    /**
     * Set stack layout top component as SelectServiceUI and allows the user to select a service. Set layout top
     * component to show ServiceDetailsUI when user has selected a service.
     * 
     * @param pServices
     *     List of services
     * @param pIsLocal
     *     {@code true} if the selection is local
     * @param pServiceToMarkColumn
     *     name of column for marked service
     * @param pServiceToMarkValue
     *     value in column for marked service
     * @return the selection result
     */
    public ServiceSelectionResult
            selectService( final Collection<EssService> pServices,
                           final boolean pIsLocal,
                           final String pServiceToMarkColumn,
                           final String pServiceToMarkValue ) {
        // Blocks while the user chooses, then always switches back to the details view, including
        // after an aborted selection, as long as no exception escapes.
        setDisplayedComponent( aSelectServiceUI.getComposite() );
        ServiceSelectionResult vSelectionResult = aSelectServiceUI.selectService( pServices,
                pIsLocal,
                pServiceToMarkColumn,
                pServiceToMarkValue );
        setDisplayedComponent( aServiceDetailsUI.getComposite() );

        return vSelectionResult;
    }

    /**
     * Shows a service configuration components so the user can pick arguments for the service to start.
     * 
     * @param pService
     *     The service to be started
     * @param pExecutor
     *     The executor for the service
     * @return If the user wanted to start the service
     */
    public boolean setEndUserServiceConfiguration( final EssService pService,
                                                   final ServiceExecutor pExecutor ) {
        final ConfigureServiceUIBuilder vConfigureUIBuilder =
                new ConfigureServiceUIBuilder( pService,
                        pExecutor,
                        EmmaApplicationState.getOverrideConfigHistory() );

        // A one-element array lets the lambda hand the created composite out of syncExec.
        final Composite[] vComposite = new Composite[1];
        aParent.getDisplay().syncExec( () -> vComposite[0] = vConfigureUIBuilder.createUI( aMainComposite ) );
        // The finally block restores the details view even if waiting is cancelled or throws, so
        // the configuration UI never stays on top.
        try {
            setDisplayedComponent( vComposite[0] );
            return vConfigureUIBuilder.waitForEndUserConfiguration();
        }
        finally {
            setDisplayedComponent( aServiceDetailsUI.getComposite() );
        }
    }

    /**
     * Skips the layout pass when the composite is already on top. It also skips when the parent or
     * display is gone, since syncExec on a disposed display fails.
     */
    private void setDisplayedComponent( final Composite aNewTopComposite ) {
        if( aMainLayout.topControl != aNewTopComposite &&
                !aParent.isDisposed() &&
                !aParent.getDisplay().isDisposed() ) {
            aParent.getDisplay().syncExec( () -> {
                // Checked again on the display thread, because disposal may happen between the
                // outer check and this run.
                if( aMainComposite.isDisposed() ) {
                    return;
                }

                aMainLayout.topControl = aNewTopComposite;
                aMainComposite.layout();
            } );
        }
    }

    public ServiceDetailsProgress getServiceProgress() {
        return aServiceProgress;
    }

    /**
     * Display a prompt, this can be an ask, warning or info dialog. This will show a prompt with buttons depending on
     * what was requested
     * 
     * @param pPrompt
     *     The prompt to display
     * @throws UserCanceledException
     *     if the prompt was aborted
     */
    public void showPrompt( final Prompt pPrompt ) throws UserCanceledException {
        aServiceDetailsUI.displayPrompt( pPrompt );
    }

    /**
     * Close any prompts currently displayed for the service.
     */
    public void hidePrompt() {
        aServiceDetailsUI.closeServicePrompt();
    }

    /**
     * If the progress is set to indeterminate progress bar mode automatically after a timeout with no progress
     * updates. If the progress bar is already in indeterminate mode, or if the mode in the progress bar should be set
     * by the service controlling the progress bar, then it is better to disable auto indeterminate mode.
     * 
     * @param pEnabled
     *     {@code true} for enabling, {@code false} for disabling
     */
    public void setAutoIndeterminateEnabled( final boolean pEnabled ) {
        // Enabled uses AUTO_INTETERMINATE_TIMEOUT (4000); disabled passes 0.
        if( pEnabled ) {
            aServiceProgress.setAutoIndeterminate( AUTO_INTETERMINATE_TIMEOUT );
        }
        else {
            aServiceProgress.setAutoIndeterminate( 0 );
        }
    }

    /**
     * Enabled adds MAIN_SCRIPT_EXTRA_PERCENT (1) percent on top of the main script progress;
     * disabled adds none.
     */
    public void setProgressLimitEnabled( final boolean pEnabled ) {
        if( pEnabled ) {
            aServiceProgress.setExtraProgressPercentage( MAIN_SCRIPT_EXTRA_PERCENT );
        }
        else {
            aServiceProgress.setExtraProgressPercentage( 0 );
        }
    }

    public void abortServiceSelection() {
        aSelectServiceUI.abortServiceSelection();
    }

    /**
     * Updates the default button of the service details, but only if they are currently visible.
     */
    void updateDefaultButton() {
        // Only acts when the details view is live and visible, so a prompt or selection view shown
        // on top keeps its own default button.
        Composite vComposite = aServiceDetailsUI.getComposite();
        if( !vComposite.isDisposed() &&
                vComposite.isVisible() ) {
            aServiceDetailsUI.updateDefaultButton();
        }
    }
}
