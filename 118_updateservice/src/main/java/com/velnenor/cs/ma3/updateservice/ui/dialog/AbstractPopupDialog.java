package com.velnenor.cs.ma3.updateservice.ui.dialog;

import com.velnenor.cs.ma3.updateservice.ui.widget.USButton;
import com.velnenor.cs.ma3.updateservice.ui.widget.USButtonType;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Base of the popup dialogs of the Update Service window. A dialog has a title bar (drawn by
 * {@link ShadowBorder}), a content pane filled by the subclass and a row of buttons below it,
 * the done button being the rightmost one. A {@link PopupDialogDisplayer} shows the component
 * made by {@link #create()} and waits in {@link #waitForClose()} until {@link #done(DialogResult)}
 * closes the dialog.
 */
public abstract class AbstractPopupDialog {

    /**
     * Preferred size of the content pane of dialogs that do not configure their own size: the size
     * of the text dialogs, whose long texts scroll inside it.
     */
    private static final int DEFAULT_WIDTH = 620;
    private static final int DEFAULT_HEIGHT = 450;

    private static final String BUTTON_LAYOUT = "sizegroup PopupButton";

    /**
     * The button that closes the dialog with the done result given to the constructor.
     */
    protected final USButton aDoneButton;

    private final String aTitle;

    /**
     * The buttons added by subclasses, left of the done button, in the order they were added.
     */
    private final List<USButton> aButtons = new ArrayList<>();

    private final List<JComponent> aFocusList = new ArrayList<>();

    private final CountDownLatch aCloseLatch = new CountDownLatch(1);

    private DialogResult aResult;

    /**
     * Creates a dialog whose done button closes it without a choice ({@link DialogResult#Cancel}).
     *
     * @param pTitle The title of the dialog. If null, an empty title is shown.
     * @param pDoneButtonText The text of the done button.
     */
    protected AbstractPopupDialog(String pTitle, String pDoneButtonText) {
        this(pTitle, pDoneButtonText, DialogResult.Cancel);
    }

    /**
     * @param pTitle The title of the dialog. If null, an empty title is shown.
     * @param pDoneButtonText The text of the done button.
     * @param pDoneResult The result the done button closes the dialog with.
     */
    protected AbstractPopupDialog(String pTitle, String pDoneButtonText, DialogResult pDoneResult) {
        aTitle = pTitle;
        aDoneButton = createButton(pDoneButtonText, pDoneResult);
    }

    /**
     * Adds a button left of the done button (and of the buttons added before it) that closes the
     * dialog with the given result.
     *
     * @param pText The text of the button.
     * @param pResult The result the button closes the dialog with.
     * @return The button.
     */
    protected USButton addButton(String pText, DialogResult pResult) {
        USButton tButton = createButton(pText, pResult);
        aButtons.add(tButton);
        return tButton;
    }

    private USButton createButton(String pText, final DialogResult pResult) {
        // An accepting button points forward; a button that closes without a choice has a cross.
        USButtonType tType = pResult == DialogResult.Ok ? USButtonType.FORWARD : USButtonType.STOP;
        USButton tButton = new USButton(pText, tType);
        tButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent pEvent) {
                done(pResult);
            }
        });
        return tButton;
    }

    /**
     * Builds the component of the dialog: the bordered dialog with its content and buttons.
     *
     * @return The dialog component, to be shown by a {@link PopupDialogDisplayer}.
     */
    public JComponent create() {
        JPanel tDialog = new JPanel(new MigLayout("insets 0, gap 0, wrap 1, fill"));
        tDialog.setOpaque(false);
        tDialog.setBorder(new ShadowBorder(aTitle));

        JPanel tContentPane = new JPanel();
        tContentPane.setOpaque(false);
        createContent(tContentPane);
        configureSize(tContentPane);
        tDialog.add(tContentPane, "grow, push");

        JPanel tButtonPanel = new JPanel(new MigLayout("insets 10 10 10 10, gap 6!"));
        tButtonPanel.setOpaque(false);
        for (USButton tButton : aButtons) {
            tButtonPanel.add(tButton, BUTTON_LAYOUT);
            aFocusList.add(tButton);
        }
        tButtonPanel.add(aDoneButton, BUTTON_LAYOUT);
        aFocusList.add(aDoneButton);
        tDialog.add(tButtonPanel, "right");

        // Tab cycles inside the dialog only, in the order the components were listed.
        tDialog.setFocusCycleRoot(true);
        tDialog.setFocusTraversalPolicy(new USFocusTraversalPolicy(aFocusList));
        return tDialog;
    }

    /**
     * Fills the content pane of the dialog. The content pane is transparent; the dialog background
     * shows through it.
     *
     * @param pContentPane The content pane, between the title bar and the buttons.
     */
    protected abstract void createContent(JComponent pContentPane);

    /**
     * Sets the preferred size of the content pane, after {@link #createContent(JComponent)}. The
     * border and the button row are added outside it. By default the content pane gets the size of
     * the text dialogs, 620 x 450.
     *
     * @param pContentPane The content pane.
     */
    protected void configureSize(JComponent pContentPane) {
        pContentPane.setPreferredSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
    }

    /**
     * Gives the keyboard focus to the component that should have it when the dialog is shown, by
     * default the done button.
     */
    public void setFocus() {
        aDoneButton.requestFocusInWindow();
    }

    /**
     * Adds a component of the content to the focus order of the dialog. The components are
     * traversed in the order they were added, followed by the buttons.
     *
     * @param pComponent The component.
     */
    protected void addComponentsToFocusList(JComponent pComponent) {
        aFocusList.add(pComponent);
    }

    /**
     * Closes the dialog with the given result. Only the first call counts.
     *
     * @param pResult The result of the dialog.
     */
    protected void done(DialogResult pResult) {
        synchronized (aCloseLatch) {
            if (aCloseLatch.getCount() > 0) {
                aResult = pResult;
                aCloseLatch.countDown();
            }
        }
    }

    /**
     * Blocks until the dialog is closed. Must not be called on the event thread, which closes it.
     *
     * @return The result the dialog was closed with; {@link DialogResult#Cancel} if the waiting
     *         thread was interrupted.
     */
    public DialogResult waitForClose() {
        try {
            aCloseLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return DialogResult.Cancel;
        }
        synchronized (aCloseLatch) {
            return aResult;
        }
    }

}
