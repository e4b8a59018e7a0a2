package com.velnenor.cs.ma.fc.p2p;

import com.velnenor.cs.generic.concurrent.NamedThreadFactory;
import com.velnenor.cs.ma.fc.p2p.download.DownloadActivityListener;
import com.velnenor.cs.ma.fc.p2p.upload.UploadListener;
import com.velnenor.cs.ma.fc.p2p.upload.UploadingConnectionsInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class used to handle the P2P status (on or off, up- or downloading etc).
 * 
 */
public class P2PActivityMonitor implements DownloadActivityListener,
		UploadListener, UploadingConnectionsInfo {
	private final List<P2PStatusListener> aStatusListenerList;
	private int aNbrDownloads = 0;
	private int aNbrUploads = 0;
	private boolean aEnabled;
	private final ExecutorService aFixedThreadPool;
	private long aDownloadSize;

	/**
	 * Constructor.
	 * 
	 * @param pEnabled
	 *            true if P2P is up an running.
	 */
	public P2PActivityMonitor(boolean pEnabled) {
		// The Vector is also locked explicitly wherever it is iterated or changed, so a listener
		// cannot be added while a notification walks the list.
		aStatusListenerList = new Vector<P2PStatusListener>();
		aEnabled = pEnabled;
		// A single worker thread delivers status changes one at a time, in the order they were
		// submitted. No listener ever runs while this monitor's lock is held.
		aFixedThreadPool = Executors.newFixedThreadPool(1, new NamedThreadFactory(
				"P2PActivityMonitorNotifier"));
	}

	/**
	 * @see com.velnenor.cs.ma.fc.p2p.upload.UploadListener#startedUploadingFile()
	 */
	@Override
	public synchronized void startedUploadingFile() {
		// Only the change from zero to one transfer alters the status. Further concurrent uploads
		// do not notify.
		aNbrUploads++;
		if (aNbrUploads == 1) {
			notifyStateChanged();
		}
	}

	/**
	 * @see com.velnenor.cs.ma.fc.p2p.upload.UploadListener#finishedUploadingFile()
	 */
	@Override
	public synchronized void finishedUploadingFile() {
		// Listeners are notified only when the last upload ends. Each finished call must pair with
		// a started call, or the count drifts and the status is wrong.
		aNbrUploads--;
		if (aNbrUploads == 0) {
			notifyStateChanged();
		}
	}

	/**
	 * @see com.velnenor.cs.ma.fc.p2p.download.DownloadActivityListener#startedDownloadingFile()
	 */
	@Override
	public synchronized void startedDownloadingFile() {
		aNbrDownloads++;
		if (aNbrDownloads == 1) {
			notifyStateChanged();
		}
	}
	
	

	/**
	 * @see com.velnenor.cs.ma.fc.p2p.download.DownloadActivityListener#finishedDownloadingFile(long)
	 */
	@Override
	public synchronized void finishedDownloadingFile(long pTotalDataSize) {
		// The size is added even while other downloads are still running, so the counter sums
		// every finished file until it is read.
		aDownloadSize += pTotalDataSize;
		aNbrDownloads--;
		if (aNbrDownloads == 0) {
			notifyStateChanged();
		}
	}

	/**
	 * This method is not synchronized, unlike the transfer callbacks. Notification happens only on
	 * a real change.
	 */
	void setEnabled(boolean pEnabled) {
		if (aEnabled != pEnabled) {
			aEnabled = pEnabled;
			notifyStateChanged();
		}
	}

	/**
	 * Get number of current downloads.
	 * 
	 * @return
	 */
	int getNbrOfDownloads() {
		return aNbrDownloads;
	}

	/**
	 * Get number of current uploads.
	 * 
	 * @return
	 */
	@Override
	public int getNbrOfUploads() {
		return aNbrUploads;
	}

	private void notifyStateChanged() {
		P2PStatusListener.P2PStatus status = getStatus();
		notifyListeners(status);
	}

	/**
	 * The disabled check comes first, so OFF is reported even while transfers are counted.
	 */
	P2PStatusListener.P2PStatus getStatus() {
		if (!aEnabled) {
			return P2PStatusListener.P2PStatus.OFF;
		}
		if (aNbrDownloads == 0 && aNbrUploads == 0) {
			return P2PStatusListener.P2PStatus.ON_NO_TRAFFIC;
		}
		if (aNbrDownloads > 0 && aNbrUploads == 0) {
			return P2PStatusListener.P2PStatus.ON_DOWNLOADING;
		}
		if (aNbrDownloads == 0 && aNbrUploads > 0) {
			return P2PStatusListener.P2PStatus.ON_UPLOADING;
		}
		return P2PStatusListener.P2PStatus.ON_BOTH_UP_AND_DOWNLOADING;
	}

	private void notifyListeners(final P2PStatusListener.P2PStatus pCurrentStatus) {
		Runnable notifier = new Runnable() {
			@Override
			public void run() {
				// The status passed in was captured when it was submitted, so listeners may
				// receive a status that has since changed.
				synchronized (aStatusListenerList) {
					for (Iterator<P2PStatusListener> iterator = aStatusListenerList
							.iterator(); iterator.hasNext();) {
						P2PStatusListener listener = iterator.next();
						listener.p2pStatusChange(pCurrentStatus);
					}
				}
			}
		};
		aFixedThreadPool.submit(notifier);
	}

	/**
	 * Add a listener for P2P status updates.
	 * 
	 * @param pListener
	 */
	void addP2PStatusListener(P2PStatusListener pListener) {
		synchronized (aStatusListenerList) {
			aStatusListenerList.add(pListener);
		}
	}

	/**
	 * Remove a P2P status listener if it has been registered.
	 * 
	 * @param pListener
	 */
	void removeP2PStatusListener(P2PStatusListener pListener) {
		synchronized (aStatusListenerList) {
			aStatusListenerList.remove(pListener);
		}
	}

	/**
	 * Returns information about P2P status and network activity.
	 */
	@Override
	public String toString() {
		if (aEnabled) {
			return "P2P Status: On, Current traffic: downloads="
					+ aNbrDownloads + " uploads=" + aNbrUploads;
		}
		return "P2P Stauts: off";
	}

	void dispose() {
		aFixedThreadPool.shutdown();
	}

	/**
	 * Returns the total size of finished downloads since the last call and resets the counter.
	 */
	public long getAndResetDownloadSizeCounter() {
		long size = aDownloadSize;
		aDownloadSize = 0;
		return size;
	}

}
