/*
 * Opens hyperlinks that are activated in a Swing text component in the desktop's default browser
 * through java.awt.Desktop, and can record usage events along the way. configureEventLog sets the
 * usage logger and the event name. Until it is called, both fields are null and only the error log
 * is written. Each failure to open is logged under its own error code and, when a usage logger is
 * set, is also reported as a webbrowser_error event.
 */
package com.velnenor.cs.ma3.updateservice.ui.util;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.domain.statistics.UsageEventLogger;
import com.velnenor.cs.ma3.updateservice.internal.UpdateServiceErrorCodes;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class BrowserHyperlinkListener implements HyperlinkListener {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private UsageEventLogger aUsageLogger;
    private String aName;

    public void configureEventLog(UsageEventLogger usageEventLogger, String name) {
        this.aUsageLogger = usageEventLogger;
        this.aName = name;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent event) {
        // Hover events (ENTERED, EXITED) are ignored, so only a click opens the link.
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            URL url = event.getURL();
            // The click is recorded before the browser is opened, so it is counted even when
            // opening fails.
            if (aUsageLogger != null) {
                aUsageLogger.logUsage(aName, url);
            }
            try {
                final URI uri = url.toURI();
                Desktop desktop = Desktop.getDesktop();
                if (desktop.isSupported(Desktop.Action.BROWSE)) {
                    desktop.browse(uri);
                } else {
                    // An unsupported browse action is only written to the error log, and no usage
                    // event is reported for it.
                    aLogger.error(UpdateServiceErrorCodes.EC_B6_02D, "Open Browser not supported");
                }
            } catch (URISyntaxException e) {
                aLogger.error(UpdateServiceErrorCodes.EC_B6_02E, "URISyntaxException", e);
                reportEvent(e);
            } catch (IOException e) {
                aLogger.error(UpdateServiceErrorCodes.EC_B6_02F, "URISyntaxException", e);
                reportEvent(e);
            } catch (Exception e) {
                // This also catches unchecked failures, such as Desktop.getDesktop throwing on a
                // headless or unsupported platform, or a null URL from the event reaching toURI.
                aLogger.error(UpdateServiceErrorCodes.EC_B6_006, "Failed to open browser: " + e.getMessage(), e);
                reportEvent(e);
            }
        }
    }

    private void reportEvent(Exception e) {
        if (aUsageLogger != null) {
            aUsageLogger.logUsage("webbrowser_error", e);
        }
    }

}
