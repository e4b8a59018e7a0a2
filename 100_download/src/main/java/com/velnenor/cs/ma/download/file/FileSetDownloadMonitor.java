package com.velnenor.cs.ma.download.file;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.BytesToProgress;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.ProgressToBytesUtil;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.download.internal.DownloadMessages;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Waits for a set of parallel file downloads, merges their progress into one monitor and turns the
 * outcome of each finished worker into a single exception thrown at the end.
 */
public class FileSetDownloadMonitor {
	private static final LoggerInterface aLogger = LoggingHandler.createLogger();
	
	private final List<FileDownloadWorker> aRunningWorkers;
	/**
	 * Workers that also belong to another monitor; while any remain, the task name shows the
	 * waiting-on-download suffix.
	 */
	private final Set<FileDownloadWorker> aFilesFromOtherDownloadWorkers;
	
	private final ProgressMonitor aProgressMonitor;
	
	private final TimeLeftEstimater aTimeEstimater;

	private final String aDownloadTaskName;

	private final FileSetDownloadCanceller aCanceller;
	/**
	 * Guards attemptToCancelDownloads so the canceller is called at most once per monitor.
	 */
	private boolean aHasPerformedCancel;
	
	private DownloadFileException aDownloadException;
	private UserCanceledException aCanceledException;
	

	public FileSetDownloadMonitor(ProgressMonitor pProgressMonitor, long pTotalSize, FileSetDownloadCanceller pFileSetCanceller) {
		aProgressMonitor = pProgressMonitor;
		
		// A Vector because download threads and the waiting thread touch this list at the same
		// time.
		aRunningWorkers = new Vector<>();
		aFilesFromOtherDownloadWorkers = new HashSet<>();
		String vSizeStr = ProgressToBytesUtil.bytesToSizeString(pTotalSize);
		aDownloadTaskName = MessageFormat.format(DownloadMessages.Downloading, vSizeStr);
		
		// The estimator works in work units, not bytes, so the total is converted the same way
		// each ParallelProgressMonitor converts its file size.
		int vTotalWorkUnits = BytesToProgress.bytesToWorkUnits(pTotalSize);
		aTimeEstimater = new TimeLeftEstimater(vTotalWorkUnits, pProgressMonitor);
		aCanceller = pFileSetCanceller;
	}
	
	/**
	 * Each file gets its own monitor that caps its reported work at its own file size before
	 * passing it on to the shared monitor.
	 */
	ProgressMonitor createDownloaderProgressMonitor(long pFileLength) {
		return new ParallelProgressMonitor(pFileLength);
	}
	
	void addDownloadWorkerToWatch(FileDownloadWorker pDownloadThread, boolean pIsFromOtherMonitor) {
		if (pIsFromOtherMonitor) {
			aFilesFromOtherDownloadWorkers.add(pDownloadThread);
		}
		aRunningWorkers.add(pDownloadThread);
	}
	
	/**
	 * The first real failure becomes the DownloadFileException; an abort, or any failure after the
	 * first, only records a cancellation, and waitForCompletion throws the failure in preference.
	 */
	void processResult(FileDownloadWorker pWorker) {
		DownloadWorkDoneCallback.DownloadResultType vResult = pWorker.getDownloadResult();
		if (vResult != DownloadWorkDoneCallback.DownloadResultType.DOWNLOAD_SUCCESS) {
			aLogger.warn(CoreErrorCodes.EC_A3_039, "Failed to download file: " + pWorker.getFileId() + " due to: " + vResult);
			
			if (vResult != DownloadWorkDoneCallback.DownloadResultType.DOWNLOAD_ABORTED
					&& aDownloadException == null) {
				aDownloadException = new DownloadFileException("Failed to download file: " + vResult, pWorker.getFileId());
			} else {
				// aborted, or a download failure has already been recorded
				aCanceledException = new UserCanceledException("The file download was cancelled.");
			}
		}
	}

	void updateTaskName() {
		String vTaskName = aDownloadTaskName;
		if (!aFilesFromOtherDownloadWorkers.isEmpty()) {
			vTaskName += " " + DownloadMessages.WaitingOnDownload;
		}
		aProgressMonitor.setTaskName(vTaskName);
	}
	
	/**
	 * Polls every 150 ms until every worker has terminated, then throws the stored failure or
	 * cancellation; the time estimator is stopped on every exit path.
	 */
	public void waitForCompletion() throws UserCanceledException, DownloadFileException {
		updateTaskName();
		List<FileDownloadWorker> vTerminatedWorkers = new ArrayList<>();
		
		try {
			while (!aRunningWorkers.isEmpty()) {
				
				// Terminated workers are only collected here, because removing them while
				// iterating the list would break the iteration.
				for (FileDownloadWorker vWorker : aRunningWorkers) {
					if (vWorker.isTerminated()) {
						//add terminated threads to list to remove all at the same time
						vTerminatedWorkers.add(vWorker);
					}
				}
				
				//process all terminated threads and extract download result 
				for (FileDownloadWorker vDownloadWorker : vTerminatedWorkers) {
					synchronized (this) {
						aRunningWorkers.remove(vDownloadWorker);
						aFilesFromOtherDownloadWorkers.remove(vDownloadWorker);
					}
					processResult(vDownloadWorker);
				}
				
				//if a download thread has terminated perform update of names
				if (!vTerminatedWorkers.isEmpty()) {
					updateTaskName();
					vTerminatedWorkers.clear();
				}
				
				// An interrupt only shortens this sleep; the loop keeps waiting until all workers
				// end.
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					//no worries if sleep is not perfect
				}
			}
			if (aDownloadException != null) {
				throw aDownloadException;
			} else if (aCanceledException != null) {
				throw aCanceledException;
			}
		} finally {
			// make sure to cancel the time thread in case of unexpected errors
			aTimeEstimater.stop();
		}
	}
	
	public void stop() {
		aTimeEstimater.stop();
	}

	/**
	 * Synchronized because several download threads report progress to the same monitor.
	 */
	synchronized void increaseProgress(int pDownloadedBytes) {
		aProgressMonitor.worked(pDownloadedBytes);
	}
	
	synchronized void attemptToCancelDownloads() {
		if (!aHasPerformedCancel) {
			List<FileContentId> vIds = new LinkedList<>();
			
			// Ids from the running list and the other-monitor set are both sent; a worker in both
			// is listed only once.
			for (FileDownloadWorker vWorker : aRunningWorkers) {
				String vFileName = vWorker.getFileId();
				FileContentId vContentId = FileContentId.parseFromFileName(vFileName);
				vIds.add(vContentId);
			}
			
			for (FileDownloadWorker vWorker : aFilesFromOtherDownloadWorkers) {
				if (!aRunningWorkers.contains(vWorker)) {
					String vFileName = vWorker.getFileId();
					FileContentId vContentId = FileContentId.parseFromFileName(vFileName);
					vIds.add(vContentId);
				}
			}
			
			aCanceller.cancel(vIds);
			aHasPerformedCancel = true;
		}
	}
	
	class ParallelProgressMonitor implements ProgressMonitor {

		private final int aTotalWork;
		private int aReported;
		private boolean aIsCanceled;
		private List<ProgressMonitor> aOtherMonitors;

		ParallelProgressMonitor(long pFileSize) {
			aOtherMonitors = new ArrayList<>();
			int vWork = BytesToProgress.bytesToWorkUnits(pFileSize);
			aTotalWork = vWork;
			aReported = 0;
			aIsCanceled = false;
		}
		
		public void setCancelable(boolean pCancelable) {
			/* do nothing for setCancelable */
		}

		/** {@inheritDoc} */
		@Override
		public void beginTask(String pName, int pTotalWork, boolean pIsCancelable) {
			/* do nothing for beginTask */
		}
		
		/** {@inheritDoc} */
		@Override
		public void timeLeft(int pSecondsLeft) {
			/* do nothing for timeLeft */
		}

		/** {@inheritDoc} */
		@Override
		public void setWorkRemaining(int pRemainingWork) {
			/* do nothing for setWorkRemaining */
		}

		/** {@inheritDoc} */
		@Override
		public void setTaskName(String pName) {
			/* do nothing for setTaskName */
		}
		
		public void subTask(String pName) {
			/* do nothing for subTask */
		}

		/** {@inheritDoc} */
		@Override
		public void done() {
			/* do nothing for done */
		}

		/** {@inheritDoc} */
		@Override
		public void worked(int pWork) {
			// Counting continues past the file total, but only the part up to the total reaches
			// the shared monitor. Example: total 100, reported 90, then 20 arrive; 10 are
			// forwarded.
			aReported += pWork;
			
			//Only add to tracker if the reported amount of work is less than the total.
			//Otherwise, only add part of what was reported.
			if (aReported <= aTotalWork) {
				// always update both. The internal estimator does not track
				// last/longest thread.
				// It uses timeLeft callback from the progress monitor
				aTimeEstimater.worked(pWork);
				increaseProgress(pWork);
			} else {
				//add what is missing
				int vUnreported = aTotalWork - (aReported - pWork);
				if (vUnreported > 0) {
					// always update both. The internal estimator does not track
					// last/longest thread.
					// It uses timeLeft callback from the progress monitor
					aTimeEstimater.worked(vUnreported);
					increaseProgress(vUnreported);
				}
			}
			
			// Other monitors always receive the full amount, without the cap.
			aOtherMonitors.stream().forEach(pMonitor -> pMonitor.worked(pWork));
		}

		/** {@inheritDoc} */
		@Override
		public boolean isCanceled() {
			// if our main monitor is cancelled (by the user)
			if (aProgressMonitor.isCanceled()) {
				// cancel all download threads,
				// even those who are from other monitors
				attemptToCancelDownloads();
				// Once the main monitor is canceled this stays true, even if the main monitor
				// later reports otherwise.
				aIsCanceled = true;
			}
			return aIsCanceled;
		}

		/** {@inheritDoc} */
		@Override
		public void setCanceled(boolean pIsCancelled) {
			aIsCanceled = pIsCancelled;
		}

		/** {@inheritDoc} */
		@Override
		public boolean isCancelable() {
			return aProgressMonitor.isCancelable();
		}

		public int getTotalWorked() {
			return aReported;
		}
		
		public int getTotalWork() {
			return aTotalWork;
		}

		/**
		 * A monitor added later is first sent the work done so far, so it starts in step with this
		 * one.
		 */
		public void addProgressMonitor(ProgressMonitor pDownloadMonitor) {
			//make sure that the new monitor tracks the amount worked so far
			pDownloadMonitor.worked(getTotalWorked());
			//add it to the list of monitors
			aOtherMonitors.add(pDownloadMonitor);
		}
		
	}
}
