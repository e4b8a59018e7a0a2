package com.velnenor.cs.ma3.client.emma.ui.util;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.client.emma.ui.events.EmmaEventBroker;
import com.velnenor.cs.ma3.client.emma.ui.events.StatusEvent;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * EMMA generic status line handling.
 */
public final class StatusLine
{
	private static LoggerInterface aLogger = LoggingHandler.createLogger();

	/**
	 * One shared instance; init must be called with a broker before messages are sent.
	 */
	private static StatusLine aInstance = new StatusLine();
	private String aLastMessage;
	private Object aLock = new Object();
	private boolean aClearMessage;
	private boolean aError;
	private EmmaEventBroker aEventBroker;

	/**
	 * Constructor
	 */
	private StatusLine()
	{
		/* singleton */
	}

	public static StatusLine getInstance()
	{
		return aInstance;
	}

	/**
	 * Only the first broker is kept; later calls are ignored.
	 */
	public void init(IEventBroker broker)
	{
		if (aEventBroker == null) {
			aEventBroker = new EmmaEventBroker(broker);
		}
	}

	/**
	 * Set status message to the EMMA main window status bar.
	 * @param pMessage Status message
	 */
	public void setMessage(final String pMessage)
	{
		setMessage(pMessage, null, -1L);
	}

	/**
	 * Set status message with image to the EMMA main window status bar.
	 * @param pMessage Status message
	 * @param pImage the image to use
	 * @param vMaxDisplayTime a timeout, how long the message shall be displayed, use -1 to never clear the message
	 */
	public void setMessage(final String pMessage, final Image pImage, long vMaxDisplayTime)
	{
		// Only logged; the async send will still fail on the null broker.
		if (aEventBroker == null) {
			aLogger.error("IEventBroker has not been registered!");
		}
		// Clearing the flag and waking a waiting timer cancels any pending auto-clear of an
		// earlier message.
		aClearMessage = false;
		synchronized (aLock) {
			aLock.notify();
		}

		Display vDisplay = Display.getDefault();

		aLastMessage = pMessage;
		final Runnable vResults = () -> {
			// Either check holds whenever the message is blank, so a blank message is sent twice.
			if (isError() || pMessage.trim().isEmpty()) {
				aEventBroker.sendEvent("STATUS/EVENT", new StatusEvent(pImage, pMessage));
			}

			if (!isError() || pMessage.trim().isEmpty()) {
				aEventBroker.sendEvent("STATUS/EVENT", new StatusEvent(pImage, pMessage));
			}
		};

		vDisplay.asyncExec(vResults);

		// Only positive times start a timer; 0 and -1 keep the message.
		if (vMaxDisplayTime > 0) {
			startMessageReset(pMessage, vMaxDisplayTime);
		}
	}

	/**
	 * A daemon thread waits on the lock, so it never keeps the JVM alive.
	 */
	private void startMessageReset(final String pMessage, final long pMaxDisplayTime)
	{
		Runnable vMonitorRunnable = () -> {
			synchronized (aLock) {
				handleClearMessage(pMessage, pMaxDisplayTime);
			}
		};
		Thread vTimerThread = new Thread(vMonitorRunnable,
				String.format("Message timer, waiting max %d milliseconds", pMaxDisplayTime));
		vTimerThread.setDaemon(true);
		vTimerThread.start();
	}

	/**
	 * Sets a warning status message to EMMA main window status bar.
	 *
	 * @param pMessage The status message
	 */
	public void setWarningMessage(String pMessage)
	{
		showWarningStatus(pMessage, -1); // indefinitely
	}

	/**
	 * Sets a warning status message to EMMA main window status bar.
	 *
	 * @param pMessage The status message
	 * @param pMaxDisplayTime the time until the message shall be cleared again, to not clear the message the parameter shall be
	 * set to -1
	 */
	public void showWarningStatus(String pMessage, long pMaxDisplayTime)
	{
		setError(false);
		setMessage(pMessage, EmmaImages.getImage("images/16x16-warning.png"), pMaxDisplayTime);
	}

	/**
	 * Waits up to the given time and clears the message unless a new message has been set meanwhile. Must be called
	 * while holding the lock.
	 */
	private void handleClearMessage(final String pMessage, long pMaxDisplayTime)
	{
		try {
			aClearMessage = true;
			// Woken early by a new message, which resets the flag, so only an untouched message is
			// cleared.
			aLock.wait(pMaxDisplayTime);

			if (aClearMessage) {
				clearMessage(pMessage);
			}
		} catch (InterruptedException e) {
			/* ignore */
		}
	}

	/**
	 * Sets an error status message to EMMA main window status bar.
	 *
	 * @param pMessage The status message
	 */
	public void setErrorMessage(String pMessage)
	{
		setErrorMessage(pMessage, -1); // indefinitely
	}

	/**
	 * Sets an error status message to EMMA main window status bar.
	 *
	 * @param pMessage The status message
	 * @param pMaxDisplayTime the time until the message shall be cleared again, to not clear the message the parameter shall be
	 * set to -1
	 */
	public void setErrorMessage(String pMessage, long pMaxDisplayTime)
	{
		// The error flag is set before the message, since the sending lambda reads it later on the
		// UI thread.
		setError(true);
		setMessage(pMessage, EmmaImages.getImage("images/16x16-error.png"), pMaxDisplayTime);
	}

	/**
	 * Sets an info status message to EMMA main window status bar.
	 *
	 * @param pMessage The status message
	 */
	public void setInfoMessage(String pMessage)
	{
		setInfoMessage(pMessage, -1);
	}

	/**
	 * Sets an info status message to EMMA main window status bar.
	 *
	 * @param pMessage The status message
	 * @param pMaxDisplayTime the time until the message shall be cleared again, to not clear the message the parameter shall be
	 * set to -1
	 */
	public void setInfoMessage(String pMessage, long pMaxDisplayTime)
	{
		setError(false);
		setMessage(pMessage, EmmaImages.getImage("images/16x16-attention.png"), pMaxDisplayTime);
	}

	/**
	 * Clear the status message from the EMMA main window status bar.
	 * @param pMessage
	 *            Will be cleared only if it is set to the current last status message
	 */
	public void clearMessage(String pMessage)
	{
		setError(false);
		// Null clears unconditionally; otherwise only when the text still equals the last message
		// shown.
		if (pMessage == null || pMessage.equals(aLastMessage)) {
			setMessage("");
		}
	}

	/**
	 * Clear the status message from the EMMA main window status bar.
	 */
	public void clearMessage()
	{
		clearMessage(null);
	}

	/**
	 * @return the last status message
	 */
	public String getLastMessage()
	{
		return aLastMessage;
	}

	/**
	 * Is the current status an error
	 * @return True if the status is an error, otherwise false
	 */
	public boolean isError()
	{
		return aError;
	}

	/**
	 * Set error status
	 * @param pError
	 *            Is the current status an error
	 */
	public void setError(boolean pError)
	{
		aError = pError;
	}

}
