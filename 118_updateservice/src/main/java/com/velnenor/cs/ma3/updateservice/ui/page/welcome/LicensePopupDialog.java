/*
 * Shows the license text in a popup with an Ok button, read as UTF-8 plain text from a localized
 * file in the plugin bundle. createContent loads that file into a text pane inside a scroll pane
 * that scrolls only vertically and fills the container. If loading fails, it logs the error and
 * leaves the pane empty. setFocus puts focus on the done button.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.welcome;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.internal.UpdateServiceErrorCodes;
import com.velnenor.cs.ma3.updateservice.ui.dialog.AbstractPopupDialog;
import com.velnenor.cs.ma3.updateservice.ui.util.ResourceFinder;
import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.widget.USTextPane;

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

class LicensePopupDialog extends AbstractPopupDialog
{
    private final static LoggerInterface aLogger = LoggingHandler.createLogger();

    public LicensePopupDialog()
    {
        super(USMessages.LicenseDialog_Title, USMessages.Button_Ok);
    }

    @Override
    protected void createContent(JComponent container)
    {
        container.setLayout(new MigLayout("insets 10 10 10 10"));
        JTextPane textPane = new USTextPane(null, USColors.WHITE);
        textPane.setName("LicensePopup_TextPane");

        // Localized license text is looked up in the plugin bundle
        Bundle bundle = Platform.getBundle("com.velnenor.cs.ma3.updateservice");
        Locale locale = USMessages.getLocale();
        ResourceFinder resourceFinder = new ResourceFinder(bundle, locale);
        // Resolved with the current message locale, the same one the dialog's own texts use.
        URL resource = resourceFinder.getResource("/texts/license/license", "txt");
        // Set before setPage so the stream is read as UTF-8 plain text.
        textPane.setContentType("text/plain; charset=UTF-8");
        try
        {
            // A null URL also makes setPage throw IOException, so a missing file is logged here
            // and the pane stays empty.
            textPane.setPage(resource);
        }
        catch (IOException e)
        {
            aLogger.error(UpdateServiceErrorCodes.EC_B6_01E, "Invalid URL", e);
        }

        JScrollPane scrollPane = new JScrollPane(textPane,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // The text pane moves into this new viewport, replacing the one the scroll pane
        // constructor made.
        JViewport viewport = new JViewport();
        viewport.setView(textPane);
        scrollPane.setViewport(viewport);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());

        container.add(scrollPane, "width 100%, height 100%");
    }

    @Override
    public void setFocus()
    {
        aDoneButton.requestFocusInWindow();
    }
}
