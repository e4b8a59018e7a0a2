/*
 * Opens a URL taken from the command parameters in the system's external web browser, and reads a
 * different parameter when the client is the flash tool. Browser and URL failures are logged with
 * error codes and not rethrown, so the handler returns null in every case.
 */
package com.velnenor.cs.ma3.client.emma.ui.handlers;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

/**
 * An Open External WebLink Handler
 */
public class OpenExternalWebLinkHandler extends AbstractHandler {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public Object execute(ExecutionEvent event) {
        IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
        ClientInfo clientInfo = ClientInfoHelper.getClientInfo();
        try {
            String urlParam = event.getParameter("url");
            // For that client, the url parameter is replaced by urldeveloperworld.
            if (clientInfo.isFlashTool()) {
                urlParam = event.getParameter("urldeveloperworld");
            }

            IWebBrowser externalWebBrowser = browserSupport.getExternalBrowser();
            // new URL throws MalformedURLException for an invalid string, which is handled by the
            // second catch below.
            externalWebBrowser.openURL(new URL(urlParam));
        } catch (PartInitException e) {
            aLogger.error(EmmaUIErrorCodes.EC_B1_00D,
                    "Failure when attempting to open external webbrowser: " + e.getMessage(), e);
        } catch (MalformedURLException e) {
            aLogger.error(EmmaUIErrorCodes.EC_B1_00E,
                    "Invalid URL when attempting to open external webbrowser: " + e.getMessage(), e);
        }
        return null;
    }

}
