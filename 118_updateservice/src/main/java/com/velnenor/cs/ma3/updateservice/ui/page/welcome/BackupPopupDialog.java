/*
 * Shows a popup explaining how to back up, filled with a localized HTML page read from the plugin
 * bundle. createContent builds a read-only text pane and loads the page into it. It hands link
 * clicks to a browser listener that also records a usage event. It then wraps the pane in a scroll
 * pane that scrolls only vertically and fills the container. setFocus puts keyboard focus on the
 * inherited done button.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.welcome;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.domain.statistics.UsageEventLogger;
import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.internal.UpdateServiceErrorCodes;
import com.velnenor.cs.ma3.updateservice.ui.dialog.AbstractPopupDialog;
import com.velnenor.cs.ma3.updateservice.ui.util.BrowserHyperlinkListener;
import com.velnenor.cs.ma3.updateservice.ui.util.ResourceFinder;
import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;

import net.miginfocom.swing.MigLayout;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class BackupPopupDialog extends AbstractPopupDialog
{
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Handed to the hyperlink listener so that following a link in the page is recorded as a usage
     * event.
     */
    private final UsageEventLogger aUsageLogger;

    public BackupPopupDialog(UsageEventLogger usageLogger)
    {
        super(USMessages.Backup_How, USMessages.Backup_HowToBackupClose);
        aUsageLogger = usageLogger;
    }

    @Override
    protected void createContent(JComponent container)
    {
        container.setLayout(new MigLayout("insets 10 10 10 10"));
        JTextPane textPane = new JTextPane();
        textPane.setName("BackupPopup_TextPane");
        textPane.setForeground(USColors.GREY_13);
        textPane.setBackground(USColors.WHITE);
        textPane.setEditable(false);
        textPane.setFont(USFonts.plain(13));
        textPane.setBorder(BorderFactory.createEmptyBorder());
        // The HTML content type is set before the page is loaded so the pane parses the resource
        // as UTF-8 HTML.
        textPane.setContentType("text/html; charset=UTF-8");
        // Localized backup text is looked up in the plugin bundle
        Bundle bundle = Platform.getBundle("com.velnenor.cs.ma3.updateservice");
       Locale locale = USMessages.getLocale();
       // The page is resolved with the current message locale, the same one the dialog's own texts
       // use.
       ResourceFinder resourceFinder = new ResourceFinder(bundle, locale);
       URL resource = resourceFinder.getResource("/texts/backup/backup", "html");

        try
        {
            // JEditorPane.setPage throws IOException for a null URL as well as for read failures.
            // So if the finder yields no URL, that is logged here too and the pane stays empty.
            textPane.setPage(resource);
        }
        catch (IOException e)
        {
            aLogger.error(UpdateServiceErrorCodes.EC_B6_005, "Invalid URL", e);
        }

        BrowserHyperlinkListener browserHyperlinkListener = new BrowserHyperlinkListener();
        // Link activations are reported to the usage logger under this event name.
        browserHyperlinkListener.configureEventLog(aUsageLogger, "backup_openSupportLink");
        textPane.addHyperlinkListener(browserHyperlinkListener);

        JScrollPane scrollPane = new JScrollPane(textPane,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // A separate viewport replaces the one the scroll pane constructor created. Making it
        // non-opaque leaves background painting to the white text pane.
        JViewport viewport = new JViewport();
        viewport.setView(textPane);
        viewport.setOpaque(false);
        scrollPane.setViewport(viewport);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());

        // Filling the whole container leaves the scroll pane, not the dialog, to absorb long text.
        container.add(scrollPane, "width 100%, height 100%");
    }

    @Override
    public void setFocus()
    {
        aDoneButton.requestFocusInWindow();
    }
}
