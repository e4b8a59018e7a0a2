/*
 * Builds a page panel on a SwingWorker background thread through the given PageCreator, then
 * blocks the caller until the page is ready and returns it. Failures are logged and rethrown as
 * EmmaRuntimeException.
 */
package com.velnenor.cs.ma3.updateservice.ui.page;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.core.EmmaRuntimeException;
import com.velnenor.cs.ma3.updateservice.internal.UpdateServiceErrorCodes;

import javax.swing.SwingWorker;

public class PageCreatorWorker<T extends USPagePanel> {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    public T createPage(final PageCreator<T> pPageConstructor) throws EmmaRuntimeException {

        SwingWorker<T, Void> tPageCreator = new SwingWorker<T, Void>() {
            /* (non-Javadoc)
             * @see javax.swing.SwingWorker#doInBackground()
             */
            @Override
            protected T doInBackground() {
                // Runs on the worker thread; an exception thrown here reaches the caller wrapped
                // by get() and lands in the catch below.
                return pPageConstructor.newInstance();
            }
        };

        aLogger.debug("About to create page");
        tPageCreator.execute();

        try {
            // Blocks until doInBackground finishes; throws ExecutionException if newInstance
            // failed, or InterruptedException if this thread is interrupted while waiting.
            T tPage = tPageCreator.get();
            aLogger.debug("Page created");
            return tPage;
        } catch (Exception e) {
            // Any failure while creating the page is logged and rethrown as a runtime exception.
            aLogger.error(UpdateServiceErrorCodes.EC_B6_009, "Failed to create welcome page: " + e.getMessage(), e);
            throw new EmmaRuntimeException("Failed to create page: " + e.getMessage(), e);
        }
    }
}
