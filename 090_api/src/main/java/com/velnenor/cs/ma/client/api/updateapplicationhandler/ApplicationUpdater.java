package com.velnenor.cs.ma.client.api.updateapplicationhandler;

import com.velnenor.cs.generic.os.UnsupportedOsException;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.security.InvalidSignatureException;

import java.io.IOException;

/**
 * Interface which defines the methods exposed from an updater. The interface defined which side the
 * communications is having with an implementer. For instance an implementer shall not ask the
 * handler for an client instance to execute, but rather the opposite.
 */
public interface ApplicationUpdater {

	/**
	 * Checks if for a specific application if their is a new version available inside the update
	 * system.
	 *
	 * @param pNames
	 *            Optional names to, in a ranked order, use for finding installed applications to
	 *            check for new versions. All matching applications will be check for a new
	 *            version.
	 * @return A new UpdateStatus object which includes the details of a potential update.
	 */
	UpdateStatus checkForNewVersion(String... pNames);

	/**
	 * Method which tells if a specific updater is busy.
	 *
	 * @return <b>true</b> if the updater is busy, <b>false</b> if not.
	 */
	boolean isBusy();

	/**
	 * Before this is called, a check must be done that the client has its process destroyed and
	 * that the client instance (shortcut application) can be updated.
	 *
	 * 1. Check with the update website if there is a new version of the application a internet
	 *    connection is need here!
	 * 2. Downloads the new version and verifies it with received md5 and sha256 signature
	 * 3. Removes any instances of the current version on the local disk
	 * 4. Unpacks all received files for the application
	 * 5. Copies the files to the application folder
	 *
	 * @param pExecutionController
	 *            An instance handler which implements ApplicationExecutionController and is used to
	 *            gain access across update boundaries.
	 * @param pMonitor
	 *            An instance of ProgressMonitor or with it a sub type.
	 * @param pName
	 *            The name of the application which shall be checked.
	 * @return <b>true</b> if an update has been made, <b>false</b> if not.
	 * @throws IOException
	 *             If something goes wrong with the updating.
	 * @throws UnsupportedOsException
	 *             if the operating system is not supported by the update system.
	 * @throws InvalidSignatureException
	 *             if the signature for the downloaded file was not the same as the one posted.
	 */
	boolean update(ApplicationExecutionController pExecutionController, ProgressMonitor pMonitor,
	 String pName) throws IOException, UnsupportedOsException, InvalidSignatureException;
}
