/*
 * Builds and updates the progress widgets: a wrapping info label on top, and beneath it a box with
 * stacked determinate and indeterminate bars. Under the bars sit a status label on the left and a
 * time-left label on the right. update compares a copy of the incoming model with the last copy
 * shown, touches only the widgets whose values changed, then keeps the new copy. The box starts
 * hidden and is shown or hidden as availability changes. All methods touch widgets, so they must
 * run on the display thread, where the controller queues update.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicedetailsview;

import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.model.ProgressModel;
import com.velnenor.cs.ma3.client.emma.ui.util.TimeLeftTextCreator;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Manages UI widgets for progress display in service details view.
 *
 */
public class ServiceDetailsProgressUI {

    private final Composite aTopComp;

    private final Composite aTopProgressComp;
    private final Composite aProgressSwitchComp;
    private final StackLayout aProgressSwitchLayout;

    private final ProgressBar aDeterminateProgress;
    private final ProgressBar aIndeterminateProgress;

    private final Label aInfoLabel;
    private final Label aProgressLabel;
    private final Label aTimeLeftLabel;

    /**
     * This is the last shown snapshot, compared on each update. It is a clone, so later changes to
     * the caller's model cannot hide a difference at the next comparison.
     */
    private ProgressModel aDisplayedProgress;

    /*package*/ ServiceDetailsProgressUI(FormToolkit pFormToolkit, Composite pParent) {
        aTopComp = pFormToolkit.createComposite(pParent);
        aTopComp.setLayout(new FormLayout());

        aInfoLabel = pFormToolkit.createLabel(aTopComp, "", SWT.WRAP); //$NON-NLS-1$
        FormData vInfoFD = new FormData();
        vInfoFD.top = new FormAttachment(0, 10);
        vInfoFD.left = new FormAttachment(0, 10);
        vInfoFD.right = new FormAttachment(100, -10);
        aInfoLabel.setLayoutData(vInfoFD);

        aTopProgressComp = pFormToolkit.createComposite(aTopComp, SWT.SHADOW_ETCHED_IN);
        aTopProgressComp.setLayout(new FormLayout());

        aProgressSwitchComp = pFormToolkit.createComposite(aTopProgressComp, SWT.SHADOW_ETCHED_IN);
        aProgressSwitchLayout = new StackLayout();
        aProgressSwitchComp.setLayout(aProgressSwitchLayout);

        aIndeterminateProgress = new ProgressBar(aProgressSwitchComp, SWT.INDETERMINATE);
        aDeterminateProgress = new ProgressBar(aProgressSwitchComp, SWT.NONE);


        // StackLayout shows only topControl, so both bars share the same space and
        // setIndeterminate swaps which one is visible.
        aProgressSwitchLayout.topControl = aDeterminateProgress;

        aProgressLabel = pFormToolkit.createLabel(aTopProgressComp, "", SWT.LEFT); //$NON-NLS-1$
        aTimeLeftLabel = pFormToolkit.createLabel(aTopProgressComp, "", SWT.RIGHT); //$NON-NLS-1$

        vInfoFD = new FormData();
        vInfoFD.top = new FormAttachment(0, 0);
        vInfoFD.left = new FormAttachment(0, 0);
        vInfoFD.right = new FormAttachment(100, 0);
        aProgressSwitchComp.setLayoutData(vInfoFD);

        vInfoFD = new FormData();
        vInfoFD.top = new FormAttachment(aProgressSwitchComp, 0);
        vInfoFD.left = new FormAttachment(0, 0);
        aProgressLabel.setLayoutData(vInfoFD);

        vInfoFD = new FormData();
        vInfoFD.top = new FormAttachment(aProgressSwitchComp, 0);
        vInfoFD.right = new FormAttachment(100, 0);
        aTimeLeftLabel.setLayoutData(vInfoFD);

        aDisplayedProgress = new ProgressModel();

        // The snapshot starts with the bar's own maximum, so the first update resizes the bar only
        // if the model's maximum differs.
        aDisplayedProgress.setMax(aDeterminateProgress.getMaximum());

        FormData vProgressFD = new FormData();
        vProgressFD.top = new FormAttachment(aInfoLabel, 10);
        vProgressFD.left = new FormAttachment(0, 10);
        vProgressFD.right = new FormAttachment(100, -10);
        aTopProgressComp.setLayoutData(vProgressFD);

        aTopProgressComp.setVisible(false);
        aTopProgressComp.layout();
    }

    Composite getComposite() {
        return aTopComp;
    }

    void displayMessage(int pPercent, String pProgressMessage) {
        // The percent prefix appears only strictly between 0 and 100. Callers pass -1 to show the
        // message alone, and 0 or 100 also give plain text.
        if(pPercent > 0 && pPercent < 100) {
            aProgressLabel.setText(MessageFormat.format(EmmaUIMessages.ServiceDetailsProgressUI_Percent, pPercent, pProgressMessage));
        } else {
            aProgressLabel.setText(pProgressMessage);
        }
    }

    void setIndeterminate(boolean pIndeterminate) {
        if (pIndeterminate) {
            aProgressSwitchLayout.topControl = aIndeterminateProgress;
        } else {
            aProgressSwitchLayout.topControl = aDeterminateProgress;
        }
        aProgressSwitchComp.layout();
    }

    void update(ProgressModel pNewProgress) {
        ProgressModel vNewProgress = pNewProgress.clone();

        if (vNewProgress.isAvailable() != aDisplayedProgress.isAvailable()) {
            aTopProgressComp.setVisible(vNewProgress.isAvailable());
        }

        if (vNewProgress.isIndeterminate() != aDisplayedProgress.isIndeterminate()) {
            setIndeterminate(vNewProgress.isIndeterminate());
            // Entering indeterminate mode drops the percent from the label. While the model stays
            // indeterminate, the block below is skipped, so time left and bar position are not
            // updated.
            if (vNewProgress.isIndeterminate()) {
                displayMessage(-1, vNewProgress.getDescription());
            }
        }

        if (vNewProgress.getMax() != aDisplayedProgress.getMax()) {
            aDeterminateProgress.setMaximum(vNewProgress.getMax());
        }

        if (!vNewProgress.isIndeterminate()) {

            String vTimeLeft = TimeLeftTextCreator.timeLeftToString(vNewProgress.getTimeLeft());
            aTimeLeftLabel.setText(vTimeLeft);

            // A changed position moves the bar and shows the percent with the description. An
            // unchanged position with a new description shows the description alone.
            if (vNewProgress.getCurrent() != aDisplayedProgress.getCurrent()) {
                aDeterminateProgress.setSelection(vNewProgress.getCurrent());
                displayMessage(vNewProgress.getCurrentInPercent(), vNewProgress.getDescription());
            } else if (!vNewProgress.getDescription().equals(aDisplayedProgress.getDescription())) {
                displayMessage(-1, vNewProgress.getDescription());
            }

            // Re-layout so the progress bar and labels show the new state.
            aTopProgressComp.layout();

        }

        aDisplayedProgress = vNewProgress;
    }

    void setInfo(String pText) {
        aInfoLabel.setText(pText);
        // The whole area is re-laid out because wrapped text can change the label height, and the
        // progress box is attached below the label.
        aTopComp.layout();
    }

}
