package com.velnenor.cs.ma3.client.emma.ui.servicedetailsview.widgets;

import java.util.ArrayList;
import java.util.Optional;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A ButtonBar to use for executing a service.
 */
public class ButtonBar extends Composite {

    /**
     * Enforces a minimum width for the buttons.
     */
    public static final int MIN_BUTTON_WIDTH = 50;

    private final ArrayList<Button> aButtons;
    private final Composite aParent;
    private final Shell aShell;
    private final StackLayout aStackLayout = new StackLayout();
    private Button aDefaultButton;
    private Composite aButtonHolder;

    /**
     * Creates a new ButtonBar.
     *
     * @param pToolkit the form toolkit when used in forms, else
     *            <code>null</code>
     * @param pParent the parent composite
     */
    public ButtonBar(FormToolkit pToolkit, Composite pParent) {
        super(pParent, SWT.NONE);
        // The stack layout shows one child at a time. The button holder is swapped out whole
        // whenever the buttons are removed.
        this.setLayout(aStackLayout);
        this.setBackground(pParent.getBackground());
        aButtonHolder = createButtonHolder();
        aParent = pParent;
        aShell = pParent.getShell();
        aButtons = new ArrayList<>();
    }

    private Composite createButtonHolder() {
        Composite vButtonHolder = new Composite(this, SWT.NONE);
        // The new holder only becomes the top control when there is no top control yet or the
        // current one has been disposed.
        if (aStackLayout.topControl == null || aStackLayout.topControl.isDisposed()) {
            vButtonHolder.setBackground(getBackground());
            aStackLayout.topControl = vButtonHolder;
        }
        return vButtonHolder;
    }

    /**
     * Sets a single button with the label.
     *
     * @param pButtonLabel the button label
     * @param pListener the listener
     * @return button the button
     */
    public Optional<Button> setButton(String pButtonLabel, ButtonBarListener pListener) {
        // The label is also passed as the default button name, so a single button always becomes
        // the shell default.
        Button[] vButtons = setButtons(new String[] {pButtonLabel}, pButtonLabel, pListener);
        if (vButtons.length > 0) {
            return Optional.of(vButtons[0]);
        }

        return Optional.empty();
    }

    public Button[] setButtons(String[] pButtonLabels, String pDefaultButton, ButtonBarListener pListener) {
        // Earlier buttons and the default button are dropped first, so each call replaces the
        // whole set.
        removeAllButtons();

        GridLayout vButtonLayout = new GridLayout(1, true);
        vButtonLayout.numColumns = pButtonLabels.length;
        // Once this bar is disposed, the holder is disposed too, and an empty array is returned
        // instead of adding buttons to it.
        if (aButtonHolder.isDisposed()) {
            return new Button[0];
        }
        aButtonHolder.setLayout(vButtonLayout);

        SelectionAdapter vButtonAdapter = null;
        if (pListener != null) {
            vButtonAdapter = new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent pEvent) {
                    final Button vSelectedButton = (Button) pEvent.widget;
                    String vSelection = vSelectedButton.getText();

                    // Disable the buttons to prevent that the user clicks
                    // several times
                    for (Button vButton : aButtons) {
                        vButton.setEnabled(false);
                    }

                    pListener.buttonPressed(vSelection);
                }
            };
        }

        for (String vLabel : pButtonLabels) {
            Button vButton = new Button(aButtonHolder, SWT.PUSH);
            vButton.setText(vLabel);
            vButton.setFont(JFaceResources.getDialogFont());
            vButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
            if (vButtonAdapter != null) {
                vButton.addSelectionListener(vButtonAdapter);
            }

            if (vLabel.equals(pDefaultButton)) {
                aDefaultButton = vButton;
            }

            aButtons.add(vButton);
            setButtonLayoutData(vButton);
            vButton.pack();
        }

        // With exactly one button and no matching default label, that button becomes the default
        // anyway.
        if (aDefaultButton == null && aButtons.size() == 1) {
            aDefaultButton = aButtons.get(0);
        }

        aStackLayout.topControl = aButtonHolder;
        aButtonHolder.layout(true);
        // Laying out holder, bar and parent in this order lets the new button widths reach the
        // surrounding form.
        layout(true);
        aParent.layout(true);
        updateDefaultButton();

        return aButtons.toArray(new Button[0]);
    }

    /**
     * Set the layout data on a button.
     *
     * @param pButton
     *            the button
     */
    protected void setButtonLayoutData(Button pButton) {
        GridData vData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        Point vMinSize = pButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);

        // A button is never narrower than MIN_BUTTON_WIDTH. For example, a label measuring 30
        // pixels still gets a width hint of 50.
        vData.widthHint = Math.max(MIN_BUTTON_WIDTH, vMinSize.x);
        pButton.setLayoutData(vData);
    }

    /**
     * Removes all the buttons.
     */
    public void removeAllButtons() {
        // The default is cleared even on the early return, so a stale button is never set as shell
        // default.
        aDefaultButton = null;
        if (isDisposed() || aButtons.isEmpty()) {
            return;
        }
        for (Button vButton : aButtons) {
            vButton.dispose();
        }
        aButtons.clear();
        // The holder is rebuilt rather than reused, which discards its old layout together with
        // the disposed buttons.
        aButtonHolder.dispose();
        aButtonHolder = createButtonHolder();
        layout();
    }

    /**
     * Updates the default button in the shell.
     */
    public void updateDefaultButton() {
        if (aDefaultButton != null) {
            aShell.setDefaultButton(aDefaultButton);
        }
    }

    @Override
    public String toString() {
        return "ButtonBar [aButtons=" + aButtons + "]";
    }
}
