/*
 * Footer strip of the window, with a version label on the left and a replaceable row of buttons on
 * the right. The version text is rebuilt by updateVersionLabel, which the constructor calls once
 * and the window contents call again on each refresh. setButtons swaps the whole button row at
 * once, and it keeps what it added in a list so the next call can remove exactly those components.
 */
package com.velnenor.cs.ma3.updateservice.ui.window;

import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;
import com.velnenor.cs.ma3.updateservice.ui.widget.USButton;

import java.awt.BorderLayout;
import java.awt.Font;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class BottomPanel extends JPanel {
    
    private static final long serialVersionUID = 1L;
    /**
     * MigLayout constraint shared by every slot; the common size group gives all buttons and
     * spacers the same size.
     */
    private static final String BUTTON_LAYOUT = "sizegroup BottomButton, center";
    
    /**
     * Components currently in the button panel, in order, so setButtons can take them out again.
     */
    private final List<JComponent> aComponentList;
    
    private final JPanel aButtonPanel;
    private final JLabel aVersionLabel;
    private final String aVersionNbr;
    
    BottomPanel(String pVersionNbr) {
        super(new BorderLayout());
        setOpaque(false);
        
        JPanel lLeftPanel = new JPanel(new MigLayout("filly, ins 0"));
        lLeftPanel.setOpaque(false);

        aVersionNbr = pVersionNbr;
        aVersionLabel = new JLabel();
        aVersionLabel.setFont(USFonts.plain(11));
        aVersionLabel.setForeground(USColors.GREY_10);
        // This text is replaced by the updateVersionLabel call at the end of the constructor.
        aVersionLabel.setText("Version_Label");
        lLeftPanel.add(aVersionLabel, "aligny center");
        // "gap 6!" fixes the gap between slots at 6 pixels.
        aButtonPanel = new JPanel(new MigLayout("ins 0, filly, gap 6!"));
        aButtonPanel.setOpaque(false);
        
        add(lLeftPanel, BorderLayout.WEST);
        add(aButtonPanel, BorderLayout.EAST);

        aComponentList = new LinkedList<JComponent>();
        
        updateVersionLabel();
    }
    
    void updateVersionLabel() {
        Font newFont = USFonts.plain(11);
        // The font is fetched again on each refresh and set only when it differs from the current
        // one.
        if (!newFont.equals(aVersionLabel.getFont())) {
            aVersionLabel.setFont(newFont);
        }
        // The version number is passed as argument 0 of the message pattern.
        String lVersionString =
                MessageFormat.format(USMessages.Application_Version, aVersionNbr);
        aVersionLabel.setText(lVersionString);
    }
    
    /**
     * Replaces the previous row. A null entry becomes an empty transparent spacer that takes a
     * slot of button size, so setButtons(back, null, next) gives three equal slots with the middle
     * one empty. Calling it with no arguments leaves the row empty. The caller validates and
     * repaints afterwards.
     */
    void setButtons(USButton... pButtons) {
        for (JComponent lComponent : aComponentList) {
            aButtonPanel.remove(lComponent);
        }
        aComponentList.clear();
        for (JComponent lComponent : pButtons) {
            if (lComponent == null) {
                JPanel lSpacerPanel = new JPanel();
                lSpacerPanel.setOpaque(false);
                aButtonPanel.add(lSpacerPanel, BUTTON_LAYOUT);
                aComponentList.add(lSpacerPanel);
            } else {
                aButtonPanel.add(lComponent, BUTTON_LAYOUT);
                aComponentList.add(lComponent);
            }
        }
    }
}
