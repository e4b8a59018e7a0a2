/*
 * Shows release notes in a popup as read-only HTML inside a scrolling text pane. createContent
 * builds one HTML string in a fixed order: the heading paragraph, the SEMC feature list, the
 * operator heading paragraph, then the operator feature list. Both headings go through Linkifer
 * before they are inserted, and writeHtmlList turns each feature list into bullets. Link clicks go
 * to a BrowserHyperlinkListener that is given the usage logger. The dialog asks for a preferred
 * size of 620x450 and puts focus on the done button.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.confirm;

import com.velnenor.cs.ma.client.releasenotes.ReleaseNotes;
import com.velnenor.cs.ma.fc.domain.statistics.UsageEventLogger;
import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.ui.dialog.AbstractPopupDialog;
import com.velnenor.cs.ma3.updateservice.ui.util.BrowserHyperlinkListener;
import com.velnenor.cs.ma3.updateservice.ui.util.Linkifer;
import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;

import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Create a release notes dialog that consists of a heading element,
 * a list of SEMC features and a list of operator features.
 */
class ReleaseNotesDialog extends AbstractPopupDialog {
    /**
     * Source of the headings and feature lists; it is read only when createContent builds the
     * HTML.
     */
    private final ReleaseNotes aReleaseNotes;
    private final UsageEventLogger aUsageLogger;

    ReleaseNotesDialog(ReleaseNotes pReleaseNotes, UsageEventLogger pUsageLogger) {
        // Passes the dialog title and the label of the single button to the base popup.
        super(USMessages.Confirm_UpdateAvailablePhone , USMessages.Button_Ok);
        aReleaseNotes = pReleaseNotes;
        aUsageLogger = pUsageLogger;
    }

    /**
     * Helper method to write a HTML formatted list (lines with bullets as separators) to
     * the given StringBuilder.
     *
     * @param pLines a list of the lines in the release notes.
     * @param pStringBuffer a string buffer to append the content to.
     */
    static void writeHtmlList(List<String> pLines, StringBuilder pStringBuffer) {
        // An empty list writes nothing, not even an empty <ul>. For ["A","B"] the output is
        // "<ul><li>A</li><br/><li>B</li><br/></ul>".
        if (!pLines.isEmpty()) {
            pStringBuffer.append("<ul>");
            for(String line : pLines){
                pStringBuffer.append("<li>");
                // The line is inserted verbatim, so any markup inside it is rendered as HTML.
                pStringBuffer.append(line);
                pStringBuffer.append("</li><br/>");
            }
            pStringBuffer.append("</ul>");
        }
    }

    @Override
    protected void createContent(JComponent pTop) {
        pTop.setLayout(new MigLayout("insets 10 10 10 10"));
        JTextPane component = new JTextPane();
        component.setForeground(USColors.GREY_13);
        component.setBackground(USColors.WHITE);
        component.setEditable(false);
        component.setFont(USFonts.plain(13));
        component.setBorder(BorderFactory.createEmptyBorder());
        // The HTML content type is set before setText, so the string is parsed as HTML rather than
        // shown as plain text.
        component.setContentType("text/html; charset=UTF-8");

        String headingHtml = aReleaseNotes.getHeading();
        // A null heading skips linkifying here and also skips its <p> block further down;
        // otherwise the linkified text replaces the heading.
        if (headingHtml != null ) {
            final Linkifer headingLinker = new Linkifer(headingHtml);
            headingHtml = headingLinker.httpLinkifyAll();
        }

        String headingHtmlOperator = aReleaseNotes.getOperatorHeading();
        if (headingHtmlOperator != null ) {
            final Linkifer headingLinker = new Linkifer(headingHtmlOperator);
            headingHtmlOperator = headingLinker.httpLinkifyAll();
        }

        StringBuilder htmlBuffer = new StringBuilder();
        htmlBuffer.append("<html>");
        if (headingHtml != null) {
            htmlBuffer.append("<p>");
            htmlBuffer.append(headingHtml);
            htmlBuffer.append("</p>");
        }
        // The SEMC list always follows the first heading and comes before the operator part,
        // whether or not either heading exists.
        writeHtmlList(aReleaseNotes.getSemcFeatures(), htmlBuffer);

        if (headingHtmlOperator != null) {
            htmlBuffer.append("<p>");
            htmlBuffer.append(headingHtmlOperator);
            htmlBuffer.append("</p>");
        }
        writeHtmlList(aReleaseNotes.getOperatorFeatures(), htmlBuffer);
        htmlBuffer.append("</html>");

        component.setText(htmlBuffer.toString());

        // Hyperlink user event logging support.
        final BrowserHyperlinkListener listener = new BrowserHyperlinkListener();
        // Link events go to the listener, which is configured with the usage logger and the event
        // key "relnotes_openLink".
        listener.configureEventLog(aUsageLogger, "relnotes_openLink");
        component.addHyperlinkListener(listener);

        JScrollPane scrollPane = new JScrollPane(component,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // The scroll pane's viewport is replaced by a non-opaque one holding the same pane; with
        // the horizontal scrollbar disabled, the HTML wraps to the available width.
        JViewport viewport = new JViewport();
        viewport.setView(component);
        viewport.setOpaque(false);
        scrollPane.setViewport(viewport);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());

        // The scroll pane fills the whole content area inside the 10px insets.
        pTop.add(scrollPane, "width 100%, height 100%");
    }

    @Override
    protected void configureSize(JComponent pDialog) {
        pDialog.setPreferredSize(new Dimension(620, 450));
    }

    @Override
    public void setFocus() {
        // aDoneButton comes from the base dialog and is the OK button passed to the constructor.
        aDoneButton.requestFocusInWindow();
    }
}
