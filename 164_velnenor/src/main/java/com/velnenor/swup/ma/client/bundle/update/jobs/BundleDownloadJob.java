package com.velnenor.swup.ma.client.bundle.update.jobs;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.NullProgressMonitor;
import com.velnenor.cs.ma.client.api.ManifestService;
import com.velnenor.cs.ma.fc.domain.filedownload.factory.HttpFileDownloaderFactory;
import com.velnenor.swup.ma.client.bundle.repo.RepoBundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Path;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Downloads the artifact associated with the bundle.
 * Retries every 1000 ms if the download fails, up to 3 times.
 */
public class BundleDownloadJob extends Job {

	private LoggerInterface aLogger = LoggingHandler.createLogger();
	private final RepoBundle aRepoBundle;
	private final ManifestService aManifestService;
	private File aDest;
	private int aRetries;
	private boolean aDownloadFailed;
	/**
	 * A failed attempt is retried up to RETRIES times, so there are at most 4 attempts, each retry
	 * after a WAIT_MILLIS pause.
	 */
	private static final int RETRIES = 3;
	private static final int WAIT_MILLIS = 1000;
	private final boolean aIsLegacy;
	private final Set<Path> aPublicKeyPaths;

	/**
	 *
	 * @param manifestService
	 * 		instance of manifest service
	 * @param pPublicKeyPaths
	 *      Sha verification public keys
	 * @param repoBundle
	 * 		with the value objects
	 * @param dest
	 *        The directory that this Job will save the downloaded bundle to.
	 */
	public BundleDownloadJob(ManifestService manifestService, Set<Path> pPublicKeyPaths, RepoBundle repoBundle, File dest) {
		super("BundleDownloaderJob");
		// Only an existing non-directory is rejected; a destination that does not exist yet is
		// accepted.
		if (dest.exists() && !dest.isDirectory()) {
			throw new IllegalArgumentException("Destination must be a directory");
		}
		aRepoBundle = repoBundle;
		aDest = dest;
		aManifestService = manifestService;
		// Fixed once here; getDestination() relies on it to choose between the two path layouts.
		aIsLegacy = isBundleLegacy(aRepoBundle);
		aPublicKeyPaths = pPublicKeyPaths;
	}

	/**
	 * @return the file that was downloaded, or null if the download failed.
	 */
	public File getDestination() {
		if (aDownloadFailed) {
			return null;
		}
		if(aIsLegacy) {
			URL artifactURL = aRepoBundle.getArtifactURL();
			// Keeps the text after the last slash of the URL file part, e.g.
			// "/repo/lib/foo-1.0.jar" gives "foo-1.0.jar".
			String filename = artifactURL.getFile().substring(artifactURL.getFile().lastIndexOf('/') + 1);
			return new File(aDest, filename);
		}
		else {
			// Non-legacy files are resolved against the parent of aDest, e.g. aDest "/app/bundles"
			// and install path "plugins/x.jar" give "/app/plugins/x.jar".
			return new File(aDest.getParentFile(), aRepoBundle.getRelativeInstallPath().get());
		}

	}

	@Override
	protected IStatus run(IProgressMonitor pIProgressMonitor) {

		URL artifactURL = aRepoBundle.getArtifactURL();
		aLogger.info("Download from " + artifactURL.toExternalForm() + " to " +
				aDest.getAbsolutePath());
		File destination = getDestination();

		try {

			// Same five checks as isBundleLegacy; the managed download is used only when all five
			// values are present.
			boolean isLegacyMode = !aRepoBundle.getMD5Checksum().isPresent()
					|| ! aRepoBundle.getSizeInBytes().isPresent()
					|| ! aRepoBundle.getRelativeDownloadURL().isPresent()
					|| ! aRepoBundle.getSha256Signature().isPresent()
					|| ! aRepoBundle.getRelativeInstallPath().isPresent();

			if(isLegacyMode) {
				aLogger.debug("Downloading " + destination.getName() + " using legacy");

				return legacyDownload(pIProgressMonitor, destination);

			} else {
				aLogger.debug("Downloading " + destination.getName());


				// Only the file name part of the install path is passed as the name, while the
				// full destination comes from getDestination().
				aManifestService.downloadFile(new HttpFileDownloaderFactory(),
						getFilename(aRepoBundle.getRelativeInstallPath().get()),
						artifactURL, aRepoBundle.getSizeInBytes().get(),
						getDestination(), aRepoBundle.getMD5Checksum().get(),
						aRepoBundle.getSha256Signature().get(), aPublicKeyPaths, new NullProgressMonitor());

			}

			// clean up after failed tries
			if (aDownloadFailed) {
				if (destination.delete()) {
					aLogger.debug("Deleting downloaded file as it was not downloaded correctly: " + destination.getPath());
				}
			}
		} catch (IOException e) {
			aLogger.info("Unable to download file: " + destination.getAbsolutePath() + " Error: " + e.getMessage());
			aLogger.trace(e);
			// Each retry re-enters run() recursively, and aRetries is never reset, so the limit
			// spans the whole life of this job.
			if (aRetries < RETRIES) {
				aRetries++;
				waitMillis(WAIT_MILLIS, destination.getName());
				return run(pIProgressMonitor);
			} else {
				// The job still returns OK after the last failure; callers learn of it only
				// through getDestination() returning null.
				aDownloadFailed = true;
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Returns the filename only.
	 * @param pString a path that may contain slashes.
	 * @return the part after the last slash, or the whole string if it has no slash.
	 */
	private String getFilename(String pString) {
		int wLastIndexOfSlash = pString.lastIndexOf("/");
		if(wLastIndexOfSlash == -1){
			return pString;
		}
		return pString.substring(wLastIndexOfSlash + 1);
	}

	/**
	 * Old Download method based on legacy mode.
	 * @param pIProgressMonitor the progress monitor used.
	 * @param pDestination the destination.
	 * @return the okay status.
	 * @throws IOException if something is goes wrong with the channel etc.
	 */
	private IStatus legacyDownload(IProgressMonitor pIProgressMonitor, File pDestination) throws IOException {
		ReadableByteChannel rbc = null;
		FileChannel fOut = null;

		try{
			URL artifactURL = aRepoBundle.getArtifactURL();
			rbc = Channels.newChannel(artifactURL.openStream());
			FileOutputStream fos = new FileOutputStream(pDestination);
			fOut = fos.getChannel();
			long position = 0;
			long transferred;
			// Copies at most 16 * 1024 * 1024 = 16,777,216 bytes per call and loops until a call
			// transfers nothing.
			while ((transferred = fOut.transferFrom(rbc, position, 16*1024*1024)) > 0) {
				position += transferred;
			}
			rbc.close();
			fOut.close();

			aLogger.debug("Finished download: " + artifactURL.toExternalForm());
		}
		finally {
			// Also runs when the copy throws, so both channels are closed before the IOException
			// reaches the retry logic in run().
			closeChannels(rbc, fOut);
		}

		// clean up after failed tries
		if (aDownloadFailed) {
			if (pDestination.delete()) {
				aLogger.debug("Deleting downloaded file as it was not downloaded correctly: " + pDestination.getPath());
			}
		}

		return Status.OK_STATUS;
	}

	/**
	 * Closes the channels nicely
	 * @param rbc the source channel, may be null
	 * @param fOut the file channel, may be null
	 */
	private void closeChannels(ReadableByteChannel rbc, FileChannel fOut) {
		try {
			if(rbc != null){
				rbc.close();
			}
			if(fOut != null) {
				fOut.close();
			}
		}
		catch (IOException e) {
			aLogger.error("Could not close channels", e);
		}
	}

	/**
	 * Causes the currently executing thread to cease for the given number of millis.
	 * If the thread is interrupted while waiting it catches the exception and debugs to Logger interface
	 * @param millis the time to wait in milliseconds
	 * @param name file name to be printed out as debug text
	 */
	private void waitMillis(long millis, String name) {
		try {
			// An interrupt only shortens the pause; the next download attempt still follows.
			Thread.sleep(millis);
		}
		catch (InterruptedException e) {
			aLogger.debug("Interrupted before full wait until new download try of: " + name);
		}
	}

	/**
	 * Determines whether the download should be in legacy mode.
	 * If any of the values is not specified we return true.
	 * @param pRepoBundle is the bundle to determine legacy mode from.
	 * @return true if the repo bundle is set in legacy mode otherwise false.
	 */
	private boolean isBundleLegacy(RepoBundle pRepoBundle) {
		// Reads the field, not the parameter, so the constructor must assign aRepoBundle before
		// calling this.
		boolean isLegacyMode = !aRepoBundle.getMD5Checksum().isPresent()
				|| ! aRepoBundle.getSizeInBytes().isPresent()
				|| ! aRepoBundle.getRelativeDownloadURL().isPresent()
				|| ! aRepoBundle.getSha256Signature().isPresent()
				|| ! aRepoBundle.getRelativeInstallPath().isPresent();
		return isLegacyMode;
	}

}
