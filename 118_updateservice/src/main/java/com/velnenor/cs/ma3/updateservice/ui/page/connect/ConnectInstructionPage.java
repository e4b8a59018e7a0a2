/*
 * Swing page for the connect step. It shows a fixed-size, scrollable list of numbered
 * instructions, an animation panel beside it, and a progress label and bar that stay hidden until
 * identification starts. Callers fill the list with showConnectInstruction, can append an info
 * block with showPhoneDetectedInstruction, drive the animation, then call showIdentifyProgress to
 * grey out the instructions and start an indeterminate bar, and finally identifyDone. Every change
 * to components runs on the Swing event thread. The two instruction methods block until their
 * update is done. The Back button is handed to the page context's footer in setDisplayed, and a
 * click calls whatever cancel callback is set.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.connect;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.instruction.Step;
import com.velnenor.cs.ma.fc.domain.product.Product;
import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.internal.UpdateServiceErrorCodes;
import com.velnenor.cs.ma3.updateservice.model.ActionCallback;
import com.velnenor.cs.ma3.updateservice.model.FlowStep;
import com.velnenor.cs.ma3.updateservice.ui.animation.Animation;
import com.velnenor.cs.ma3.updateservice.ui.animation.AnimationPanel;
import com.velnenor.cs.ma3.updateservice.ui.page.PageContext;
import com.velnenor.cs.ma3.updateservice.ui.page.USPagePanel;
import com.velnenor.cs.ma3.updateservice.ui.util.LabelMaker;
import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;
import com.velnenor.cs.ma3.updateservice.ui.widget.BulletWithText;
import com.velnenor.cs.ma3.updateservice.ui.widget.USButton;
import com.velnenor.cs.ma3.updateservice.ui.widget.USButtonType;
import com.velnenor.cs.ma3.updateservice.ui.widget.USProgressBar;
import com.velnenor.cs.ma3.updateservice.ui.widget.WrappingTextArea;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Page showing the instructions for connecting the product.
 */
public class ConnectInstructionPage extends USPagePanel {

    /**
     * Static logger used to report failures of the blocking instruction updates.
     */
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final long serialVersionUID = 1L;

    private final AnimationPanel aAnimationPanel;

    /**
     * Progress label whose wording depends on whether the product is a phone; hidden until
     * showIdentifyProgress.
     */
    private final JLabel aProgessLabel;
    private final USProgressBar aProgressBar;
    private final JPanel aInstrPanel;
    private final JScrollPane aInstrScroll;
    private final USButton aBackButton;
    private final Product aProduct;

    /**
     * Holds the bullets and texts from the last showConnectInstruction call, so
     * showIdentifyProgress knows which components to disable.
     */
    private final List<JComponent> aConnectCompList;

    /**
     * Null until setCancelCallback runs; while it is null, Back clicks do nothing.
     */
    private ActionCallback<ActionCallback.Navigate> aCancelCallback;

    ConnectInstructionPage(Product pProduct) {
        super(new MigLayout("fill"));
        aProduct = pProduct;
        // Two columns: a fixed 22px column for the bullet and a filling column for the text. Rows
        // are top-aligned, with fixed gaps of 5px across and 15px down.
        aInstrPanel = new JPanel(new MigLayout("ins 0, fillx, gap 5! 15!", "[22!][fill]", "[top]"));
        aInstrPanel.setBackground(USColors.GREY_4);
        aInstrScroll = new JScrollPane(aInstrPanel);
        aInstrScroll.setBorder(BorderFactory.createEmptyBorder());
        aConnectCompList = new LinkedList<JComponent>();
        // The instruction area is fixed at 370x320, with 30px gaps on its left and top.
        add(aInstrScroll, "width 370!, height 320!, align left top, gap 30 n 30 n");
        aAnimationPanel = new AnimationPanel(USColors.GREY_4);
        // The animation spans the instruction row and the progress-label row and grows into the
        // space left over.
        add(aAnimationPanel, "growx, growy, spany 2, wrap");

        String progressText;
        // aProduct must not be null, because it is dereferenced here and again in setDisplayed.
        if (aProduct.isPhone()) {
            progressText = USMessages.Connect_CheckingConnectedPhone;
        } else {
            progressText = USMessages.Connect_CheckingConnectedProduct;
        }
        aProgessLabel = LabelMaker.create(progressText, 13, USColors.GREY_13);
        aProgessLabel.setFont(USFonts.plain(13));
        aProgessLabel.setForeground(USColors.GREY_13);
        aProgessLabel.setVisible(false);
        add(aProgessLabel, "aligny bottom, left, gap 30 n n 5, wrap");
        aProgressBar = new USProgressBar();
        // The bar is docked at the bottom, fixed at 710px wide and 16px high, and stays hidden
        // until identification starts.
        add(aProgressBar, "dock south, width 710!, height 16!, align center, gap n n n 5");
        aProgressBar.setVisible(false);
        aBackButton = new USButton(USMessages.Button_Previous, USButtonType.BACK);
        aBackButton.setName("Back_Button");
        // The Back button is not added to this panel; setDisplayed places it in the footer.
        aBackButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // With no callback set, the click is ignored; setCancelCallback also disables the
                // button in that case.
                if (aCancelCallback != null) {
                    aCancelCallback.callback(ActionCallback.Navigate.Back);
                }
            }
        });
    }


    void stopAnimation() {
        aAnimationPanel.stop();
    }

    void playAnimation(Animation pAnimation) {
        aAnimationPanel.setAnimation(pAnimation);
        aAnimationPanel.start(true);
    }


    void showIdentifyProgress() {
        // Queued on the event thread, so the method returns before the components change.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Only the components listed by showConnectInstruction are disabled; rows added by
                // showPhoneDetectedInstruction are not in the list and keep their state.
                for (Component comp : aConnectCompList) {
                    comp.setEnabled(false);
                }
                aInstrPanel.validate();

                aProgessLabel.setVisible(true);
                aProgressBar.setVisible(true);
                aProgressBar.setIndeterminate(true);
            }
        });
    }

    void showConnectInstruction(final List<Step> pSteps) {
        try {
            // Blocks until the event thread has rebuilt the list. invokeAndWait throws an Error if
            // it is called from the event thread itself, and the catch below does not handle that.
            // Exceptions thrown inside run arrive wrapped and are logged.
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    if (aInstrPanel.getComponentCount() > 0) {
                        aInstrPanel.removeAll();
                    }

                    // The list is cleared together with the panel, so it never refers to
                    // components that are gone.
                    aConnectCompList.clear();

                    // Numbering starts at 1. With three steps, each row holds a bullet "1", "2" or
                    // "3" and the step text, and wrap starts the next row after each text.
                    int i = 1;
                    for (Step step : pSteps) {
                        BulletWithText numberText = new BulletWithText(Integer.toString(i));
                        WrappingTextArea text = new WrappingTextArea(step.getAsString());

                        aInstrPanel.add(numberText);
                        aInstrPanel.add(text, "gaptop 4, wrap");

                        aConnectCompList.add(numberText);
                        aConnectCompList.add(text);

                        i++;
                    }
                    // Revalidates the whole page so the scroll pane picks up the new panel height.
                    revalidate();

                    // Scroll back to the top, in case the scroll bar has been previously moved.
                    JScrollBar verticalBar = aInstrScroll.getVerticalScrollBar();
                    // Resets the scroll position to the top, in case an earlier list had been
                    // scrolled.
                    verticalBar.setValue(verticalBar.getMinimum());
                }
            });
        } catch (Exception e) {
            aLogger.error(UpdateServiceErrorCodes.EC_B6_019,
                    "Failed to show connect instruction: " + e.getMessage(), e);
        }
    }

    void showPhoneDetectedInstruction(final List<Step> pSteps) {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    WrappingTextArea text;
                    // The first text shares a row with the "i" bullet, 24px below the rows above
                    // it. Later texts use skip 1 to leave the bullet column empty. Two steps give
                    // [i][text1] and then [ ][text2].
                    String constraint = "gaptop 24, wrap";

                    // The block is appended to the existing rows without clearing them, so each
                    // call adds another info block.
                    BulletWithText numberText = new BulletWithText("i", USColors.BLUE);
                    aInstrPanel.add(numberText, "gaptop 20");

                    for (Step step : pSteps) {
                        text = new WrappingTextArea(step.getAsString());
                        aInstrPanel.add(text, constraint);
                        constraint = "skip 1, gaptop 4, wrap";
                    }

                    revalidate();

                    // Scroll to the bottom so the added text is shown.
                    JScrollBar verticalBar = aInstrScroll.getVerticalScrollBar();
                    // The bar is visible only when the content overflows; only then is it scrolled
                    // to its maximum to bring the appended text into view.
                    if (verticalBar.isVisible()) {
                        verticalBar.setValue(verticalBar.getMaximum());
                    }
                }
            });
        } catch (Exception e) {
            aLogger.error(UpdateServiceErrorCodes.EC_B6_019,
                    "Failed to show phone detected instruction: " + e.getMessage(), e);
        }
    }

    public void setCancelCallback(ActionCallback<ActionCallback.Navigate> pCancelCallback) {
        aCancelCallback = pCancelCallback;
        // The button is enabled only while a callback exists, which matches the null check in its
        // listener.
        aBackButton.setEnabled(aCancelCallback != null);
    }


    @Override
    public void setDisplayed(PageContext pContext) {
        String header;
        String footer;
        // Header and footer texts depend on whether the product is a phone; the flow step is
        // always Connect.
        if (aProduct.isPhone()) {
            header = USMessages.Connect_ConnectingPhone;
            footer = USMessages.Connect_UpdateProcessPhone;
        } else {
            header = USMessages.Connect_ConnectingDevice;
            footer = USMessages.Connect_UpdateProcessDevice;
        }
        pContext.setHeaderInfo(header, footer, FlowStep.Connect);
        // The Back button is the only footer button passed; the second slot is null.
        pContext.setFooterButtons(aBackButton, null);
        aBackButton.requestFocusInWindow();
    }

    @Override
    public String getPageName() {
        return "ConnectInstructionsPage";
    }

    void identifyDone() {
        // Stops only the bar's animation; the label and bar stay visible.
        aProgressBar.stopAnimation();
    }
}
