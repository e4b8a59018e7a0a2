/*
 * Builds a popup dialog with an information icon beside a read-only, scrollable HTML text of three
 * message paragraphs. The last paragraph's link markers become an anchor, and clicks on it go to a
 * browser hyperlink listener that also logs a usage event. The constructor passes the title and
 * button texts to the base class and keeps the logger for createContent; the class overrides the
 * base hooks createContent, configureSize and setFocus.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.confirm;

import com.velnenor.cs.ma.fc.domain.statistics.UsageEventLogger;
import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.ui.dialog.AbstractPopupDialog;
import com.velnenor.cs.ma3.updateservice.ui.util.BrowserHyperlinkListener;
import com.velnenor.cs.ma3.updateservice.ui.util.ImageReader;
import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;

import net.miginfocom.swing.MigLayout;

class Android4UpgradeInfoDialog extends AbstractPopupDialog {

    private final UsageEventLogger aUsageLogger;

    Android4UpgradeInfoDialog(final UsageEventLogger pUsageLogger) {
        super(USMessages.Welcome_BeforeYouStart, USMessages.Button_Ok);
        aUsageLogger = pUsageLogger;
    }

    /**
     * Turns the message's own link markup into HTML by replacing every "<link=%ws>" with an
     * opening anchor tag to a fixed address and every "</link>" with "</a>". Text without the
     * markers comes back unchanged, so "See <link=%ws>this</link>" becomes "See <a
     * href=...>this</a>".
     */
    static String insertMoreInfoLink(final String pText) {
        return pText
                .replace("<link=%ws>", "<a href=\"http://www.handset-maker.example/ics-update\">")
                .replace("</link>", "</a>");
    }

    @Override
    protected void createContent(final JComponent pContentPanel) {
        // The first column is fixed at 30 pixels for the icon and the second takes the text;
        // "fill" lets the content stretch over the panel.
        pContentPanel.setLayout(new MigLayout("fill, insets 10 10 10 10", "[30!][]"));

        ImageIcon icon = ImageReader.readImageIcon("alert_information.png");
        JLabel iconLabel = new JLabel(icon);
        // Keeps the icon at the top with a fixed 15-pixel gap, so it stays level with the first
        // paragraph whatever the text height.
        pContentPanel.add(iconLabel, "aligny top, gaptop 15!");

        JTextPane view = new JTextPane();
        view.setForeground(USColors.GREY_13);
        view.setBackground(USColors.WHITE);
        // A JTextPane fires hyperlink events only when it is not editable, so the listener added
        // below depends on this.
        view.setEditable(false);
        view.setFont(USFonts.plain(13));
        view.setBorder(BorderFactory.createEmptyBorder());
        // The HTML content type makes the pane render the tags built below instead of showing them
        // as text.
        view.setContentType("text/html; charset=UTF-8");

        StringBuilder text = new StringBuilder("<html>");
        text.append("<p>");
        text.append(USMessages.Android4Upgrade_ingress);
        text.append("</p>");
        text.append("<p>");
        text.append(USMessages.Android4Upgrade_paragraph1);
        text.append("</p>");
        text.append("<p>");
        // Only the second paragraph goes through insertMoreInfoLink, so link markers in the other
        // messages would not become links.
        text.append(insertMoreInfoLink(USMessages.Android4Upgrade_paragraph2));
        text.append("</p>");
        text.append("</html>");

        view.setText(text.toString());

        BrowserHyperlinkListener hyperlinkListener = new BrowserHyperlinkListener();
        // Link clicks are logged under the event name "toAndroid4_openLink".
        hyperlinkListener.configureEventLog(aUsageLogger, "toAndroid4_openLink");
        view.addHyperlinkListener(hyperlinkListener);

        // With horizontal scrolling off, long lines wrap to the width, and a vertical bar appears
        // only when the text is taller than the space.
        JScrollPane scrollPane = new JScrollPane(view, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // A new non-opaque viewport replaces the scroll pane's default one, so the viewport does
        // not paint its own background.
        JViewport viewport = new JViewport();
        viewport.setView(view);
        viewport.setOpaque(false);
        scrollPane.setViewport(viewport);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());

        pContentPanel.add(scrollPane, "width 100%, height 100%");
    }

    @Override
    protected void configureSize(final JComponent pContentPanel) {
        pContentPanel.setPreferredSize(new Dimension(620, 350));
    }

    @Override
    public void setFocus() {
        // aDoneButton is inherited from the base dialog, so the OK button gets keyboard focus.
        aDoneButton.requestFocusInWindow();
    }
}
