package com.velnenor.cs.ma3.updateservice;

import com.google.inject.Inject;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.domain.statistics.UsageEventLogger;
import com.velnenor.cs.ma3.updateservice.internal.UpdateServiceErrorCodes;
import com.velnenor.cs.ma3.updateservice.model.FlowStep;
import com.velnenor.cs.ma3.updateservice.model.UpdateFlow;
import com.velnenor.cs.ma3.updateservice.ui.page.PagePresenter;
import com.velnenor.cs.ma3.updateservice.ui.page.USWindowAccess;
import com.velnenor.cs.ma3.updateservice.ui.widget.WindowCloser;

/**
 * This class starts up the application that show the swt pages.
 *
 */
public class ApplicationPagePlayer implements WindowCloser {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private final PagePresenterProvider aPresenterFactory;
    private final USWindowAccess aAppWindow;
    private final UsageEventLogger aUsageLogger;
    private final Object aPlayLock;
    private boolean aPlayDone;
    private FlowStep aStep;
    private final UpdateFlow aUpdateFlow;

    /**
     * construct the player.
     * 
     * @param aAppWindow
     *            the main window.
     * @param aPresenterFactory
     *            factory used to create presenters for pages.
     * @param aUpdateFlow
     *            update flow to set step in.
     * @param aUsageLogger
     *            usage event logger
     */
    @Inject
    public ApplicationPagePlayer(final USWindowAccess aAppWindow, final PagePresenterProvider aPresenterFactory,
            final UpdateFlow aUpdateFlow, final UsageEventLogger aUsageLogger) {
        this.aAppWindow = aAppWindow;
        this.aPresenterFactory = aPresenterFactory;
        this.aUsageLogger = aUsageLogger;
        this.aUpdateFlow = aUpdateFlow;
        this.aPlayLock = new Object();
    }

    /**
     * Start the SWT "pages" for the application.
     */
    public void play() {
        // Pages run on their own daemon thread while the caller blocks below; being a daemon, it
        // does not keep the JVM alive once the caller returns.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    showApplicationPages();
                } catch (Throwable e) {
                    aLogger.error(UpdateServiceErrorCodes.EC_B6_02C,
                            "Got a fatal exception when showing application pages: " + e.getMessage(), e);
                }
                // Releases the waiting caller when the page flow ends, normally or after an error.
                synchronized (aPlayLock) {
                    aPlayDone = true;
                    aPlayLock.notifyAll();
                }
                aLogger.debug("PagePresenter terminated.");
            }
        }, "PagePresenter");
        synchronized (aPlayLock) {
            aPlayDone = false;
        }
        thread.setDaemon(true);
        thread.start();
        
        // The wait ends once aPlayDone is set, even if notifyAll happened before the wait
        // started; an interrupt also ends the wait early.
        synchronized (aPlayLock) {
            try {
                while (!aPlayDone) {
                    aPlayLock.wait();
                }
            } catch (InterruptedException e) {
                // Ignored
            }
        }
    }

    void showApplicationPages() {
        // The flow always starts at Welcome and continues until a presenter returns a null next
        // step.
        aStep = FlowStep.Welcome;
        aUsageLogger.logUsage("application_started");
        while (aStep != null) {
            // A step with no presenter gives null here, and the showStep call then throws a
            // NullPointerException, which ends the flow.
            PagePresenter presenter = aPresenterFactory.getPresenter(aStep);
            // The update flow is told the current step before the page is shown.
            aUpdateFlow.setCurrentStep(aStep);
            aStep = presenter.showStep(aAppWindow);
        }
    }

    @Override
    public void closeApplication() {
        // aStep is the step being shown when the window is closed, giving for example
        // "welcome_exit"; a null step gives "null_exit".
        String nameReportPart = aStep + "_";
        aUsageLogger.logUsage(nameReportPart.toLowerCase() + "exit", "close widget");
        // Wakes play() so the application can return even though the page thread is still running.
        synchronized (aPlayLock) {
            aPlayDone = true;
            aPlayLock.notifyAll();
        }
    }
}
