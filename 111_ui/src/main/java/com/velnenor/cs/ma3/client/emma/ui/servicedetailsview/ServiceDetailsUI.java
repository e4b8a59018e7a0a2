/*
 * Builds the panel for one device session: a stacked area showing either a progress display or a
 * prompt, a collapsible log section, and a button bar anchored at the bottom right. update() reads
 * the title, progress, info text and new log text from the session model and writes them to the
 * widgets. displayPrompt swaps the stack to the prompt, blocks the calling thread until the user
 * selects, then swaps back and refreshes. Once the session reports finished, a finished prompt
 * replaces the progress display and stays. The log section's expanded state is read from and
 * written to the plugin preference store.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicedetailsview;

import com.velnenor.cs.ma3.client.emma.ui.Activator;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;
import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitSessionModel;
import com.velnenor.cs.ma3.client.emma.ui.model.prompt.Prompt;
import com.velnenor.cs.ma3.client.emma.ui.servicedetailsview.prompt.FinishedPrompt;
import com.velnenor.cs.ma3.client.emma.ui.servicedetailsview.prompt.PromptUI;
import com.velnenor.cs.ma3.client.emma.ui.servicedetailsview.widgets.ButtonBar;
import com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil;
import com.velnenor.cs.ma3.client.emma.ui.util.WidgetTextEncoder;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * 
 * The user interface for the service details view.
 * 
 */
class ServiceDetailsUI {

    private final ButtonBar aButtonBar;

    private final DeviceUnitSessionModel aServiceExecution;

    private final ConnectorSocketModel aConnSocket;

    private final Form aForm;

    private final Composite aServiceComp;

    private final ServiceDetailsProgressUI aProgressUI;

    private final PromptUI aPromptUI;

    private final StackLayout aStack;

    /**
     * Last title written to the form. It starts empty, so the first update with a non-empty
     * session title sets the form text.
     */
    private String aCurrentTitle;

    /**
     * Mirror of the session log text already shown in aLogText. Its length is the offset passed to
     * getLogFrom.
     */
    private final StringBuilder aCurrentLog;

    private ProgressOnTopListener aProgressOnTopListener;

    protected Text aLogText;

    // The overall parent composite, laid out again on every update.
    private final Composite aParent;

    /**
     * Set once the finished prompt is shown and never cleared. After that, update does not rebuild
     * the prompt and closeServicePrompt leaves it open.
     */
    private boolean aIsShowingFinished;

    private IPreferenceStore aPreferences;

    /**
     * Interface to notify when the progress UI is placed on top again after a prompt.
     * 
     */
    interface ProgressOnTopListener {
        /**
         * Called on the display thread after a prompt closes, just before the progress composite
         * is put back on top.
         */
        public void placedOnTop();
    }

    ServiceDetailsUI(Composite pParent, DeviceUnitSessionModel pServiceExecution,
            ConnectorSocketModel pConnectorSocket) {
        aParent = pParent;
        aServiceExecution = pServiceExecution;
        aConnSocket = pConnectorSocket;
        aCurrentTitle = "";

        // The log widget starts with the session log held in this buffer, so the first update()
        // only appends text written after construction; the buffer length is the offset for
        // getLogFrom.
        aCurrentLog = new StringBuilder(aServiceExecution.getLog());
        Activator vActivator = Activator.getInstance();
        if (vActivator != null) {
            aPreferences = vActivator.getPreferenceStore();
        }

        FormToolkit vToolkit = Activator.getInstance().getFormToolkit(pParent.getDisplay());

        aForm = vToolkit.createForm(pParent);
        Composite vBody = aForm.getBody();
        vBody.setLayout(new FormLayout());

        aServiceComp = vToolkit.createComposite(vBody);
        aStack = new StackLayout();
        aServiceComp.setLayout(aStack);

        // The default size is 100 by 200 pixels. Left and right are attached to 0% and 100%, so
        // the width stretches across the body. No top or bottom attachment is set, so the height
        // stays 200.
        FormData vServiceAreaFD = new FormData(100, 200);
        vServiceAreaFD.left = new FormAttachment(0, 0);
        vServiceAreaFD.right = new FormAttachment(100, 0);
        aServiceComp.setLayoutData(vServiceAreaFD);

        ImageRegistry vImgReg = Activator.getInstance().getImageRegistry();

        aProgressUI = new ServiceDetailsProgressUI(vToolkit, aServiceComp);
        aPromptUI = new PromptUI(vToolkit, aServiceComp, vImgReg);

        aButtonBar = new ButtonBar(vToolkit, vBody);

        // Put the progress UI on top of the stack.
        aStack.topControl = aProgressUI.getComposite();
        aServiceComp.layout();

        FormData vButtonFD = new FormData();
        // Anchors the button bar 10 pixels from the bottom and right edges, with a fixed height of
        // 30.
        vButtonFD.bottom = new FormAttachment(100, -10);
        vButtonFD.right = new FormAttachment(100, -10);
        vButtonFD.height = 30;
        aButtonBar.setLayoutData(vButtonFD);

        final Section aLogSection = vToolkit.createSection(vBody,
                Section.TITLE_BAR | Section.DESCRIPTION | Section.TWISTIE | Section.EXPANDED);
        aLogSection.setText(EmmaUIMessages.ServiceDetailsUI_Log);
        aLogSection.setToggleColor(new Color(Display.getCurrent(), GuiUtil.getDarkBackground()));
        aLogSection
                .setActiveToggleColor(new Color(Display.getCurrent(), GuiUtil.getDarkBackground()));
        final FormData vLogFD = new FormData();
        // The top is kept as an object so it can be detached and reattached. When expanded, the
        // section fills the gap between 10 pixels below the service area and 10 pixels above the
        // button bar.
        final FormAttachment vFALogTop = new FormAttachment(aServiceComp, 10);
        vLogFD.top = vFALogTop;
        vLogFD.left = new FormAttachment(0, 10);
        vLogFD.right = new FormAttachment(100, -10);
        vLogFD.bottom = new FormAttachment(aButtonBar, -10);
        aLogSection.setLayoutData(vLogFD);

        aLogSection.addExpansionListener(new ExpansionAdapter() {

            @Override
            public void expansionStateChanged(ExpansionEvent e) {
                // Expanded: the top is reattached, so the section stretches up to the service
                // area. Collapsed: the top is cleared, so only the bottom attachment remains and
                // the section shrinks to its title bar above the buttons. The new state is then
                // saved.
                if (e.getState()) {
                    vLogFD.top = vFALogTop;
                } else {
                    vLogFD.top = null;
                }
                aForm.getBody().layout();
                aLogSection.update();
                setExpandLog(e.getState());
            }

        });

        Composite vSectionClient = vToolkit.createComposite(aLogSection);
        vSectionClient.setLayout(new FormLayout());

        aLogText = vToolkit.createText(vSectionClient, aCurrentLog.toString(),
                SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
        aLogText.setEditable(false);
        FormData vTextFD = new FormData();
        vTextFD.left = new FormAttachment(0, 0);
        vTextFD.right = new FormAttachment(100, 0);
        vTextFD.bottom = new FormAttachment(100, 0);
        vTextFD.top = new FormAttachment(0, 0);
        aLogText.setLayoutData(vTextFD);

        aLogSection.setClient(vSectionClient);

        // Applies a collapsed preference at startup the same way the expansion listener does, but
        // without writing the preference back.
        if (!shouldLogExpand()) {
            aLogSection.setExpanded(false);
            vLogFD.top = null;
            aForm.getBody().update();
            aLogSection.update();
        }
    }

    protected boolean shouldLogExpand() {
        // Uses the same preference key as setExpandLog, so the state chosen by the user carries
        // over to later instances.
        return aPreferences.getBoolean("ExpandServiceLog");
    }

    protected void setExpandLog(boolean pExpand) {
        aPreferences.setValue("ExpandServiceLog", pExpand);
    }

    Composite getComposite() {
        return aForm;
    }

    ServiceDetailsProgressUI getProgressUI() {
        return aProgressUI;
    }

    void updateDefaultButton() {
        aButtonBar.updateDefaultButton();
    }

    /**
     * Method to display prompt in the view.
     * 
     * @param pPrompt
     *            The prompt to be displayed.
     */
    void displayPrompt(final Prompt pPrompt) {
        // The widget work runs inside syncExec so it happens on the display thread. The wait
        // between the two blocks runs on the caller's thread.
        aForm.getDisplay().syncExec(() -> {
            aPromptUI.displayPrompt(pPrompt, aButtonBar);
            aStack.topControl = aPromptUI;
            aServiceComp.layout();
            aForm.layout();
        });
        // The display is captured before waiting, because aForm may be disposed while the user
        // decides, and SWT throws on getDisplay of a disposed widget.
        final Display vDisplay = aForm.getDisplay();
        // The following call will block until the user has made a selection
        aPromptUI.waitForSelection();
        vDisplay.syncExec(() -> {
            // The view may have closed during the wait. Returning here avoids touching disposed
            // widgets.
            if (aServiceComp.isDisposed()) {
                return;
            }
            aPromptUI.closePrompt();
            if (aProgressOnTopListener != null) {
                aProgressOnTopListener.placedOnTop();
            }
            aStack.topControl = aProgressUI.getComposite();
            aServiceComp.layout();
            // Refreshes from the model. If the session finished during the prompt, this puts the
            // finished prompt on top instead of progress.
            update();
        });
    }

    ButtonBar getButtonBar() {
        return aButtonBar;
    }

    /**
     * Updates the current state of this service execution.
     */
    void update() {

        // The form text is reset only when the session title changes. It is encoded before it is
        // set on the widget.
        if (!aCurrentTitle.equals(aServiceExecution.getTitle())) {
            aCurrentTitle = aServiceExecution.getTitle();
            aForm.setText(WidgetTextEncoder.encode(aCurrentTitle));
        }
        // Once the session is finished, the progress and info text are no longer updated.
        if (aServiceExecution.isFinished()) {
            if (!aIsShowingFinished) {
                // Show the "finished" prompt only once
                aIsShowingFinished = true;
                FinishedPrompt vFinishedPrompt = new FinishedPrompt(aConnSocket, aServiceExecution);
                aPromptUI.displayPrompt(vFinishedPrompt, aButtonBar);
                aStack.topControl = aPromptUI;
                aServiceComp.layout();
                aForm.layout();
            }
        } else {
            String vInfo = aServiceExecution.getMainInfoText();
            if (vInfo != null) {
                aProgressUI.setInfo(vInfo);
            } else {
                aProgressUI.setInfo("");
            }
            aProgressUI.update(aServiceExecution.getProgress());
        }
        // Example: the buffer holds 120 characters and the session log has 150. getLogFrom(120)
        // returns the 30 new characters, which are appended to both the buffer and the widget. The
        // lengths then match, so the next update skips this block.
        if (aServiceExecution.getLogLength() != aCurrentLog.length()) {
            String vNewPart = aServiceExecution.getLogFrom(aCurrentLog.length());
            aCurrentLog.append(vNewPart);

            aLogText.append(vNewPart);
            ScrollBar vScrollBar = aLogText.getVerticalBar();
            if (vScrollBar != null) {
                // The maximum minus the thumb is the highest valid selection, so this scrolls the
                // log to its last line.
                vScrollBar.setSelection(vScrollBar.getMaximum() - vScrollBar.getThumb());
            }
        }
        aParent.layout();
    }

    void setProgressOnTopListener(ProgressOnTopListener pProgressOnTopListener) {
        aProgressOnTopListener = pProgressOnTopListener;
    }

    /**
     * Closes the current prompt on the display thread. It is skipped while the finished prompt is
     * showing, so that prompt stays. The form is checked first because getDisplay throws on a
     * disposed widget.
     */
    public void closeServicePrompt() {
        if (!aForm.isDisposed()) {
            aForm.getDisplay().syncExec(() -> {
                if (!aIsShowingFinished) {
                    aPromptUI.closePrompt();
                }
            });
        }
    }

}
