package com.velnenor.cs.ma.client.api.updateapplicationprotocol;

/**
 * Entity describing all parts of an update file and their actions,
 * DOWNLOAD/DELETE, regarding an {@link ApplicationFile}.
 */
public class UpdateFileAction {

	/**
	 * Neither field is checked for null, so either getter can return null.
	 */
	private final ApplicationFile aApplicationFile;
	private final FileAction aFileAction;

	/**
	 * States which action that should be made for an application file.
	 */
	public enum FileAction {
		/**
		 * Only these two actions exist, so a file is either downloaded or deleted.
		 */
		DELETE_FILE, DOWNLOAD_FILE;
	}

	/**
	 * Creates a new Entity class with all mandatory parameters.
	 *
	 * @param pApplicationFile
	 *            An {@link ApplicationFile}.
	 * @param pFileAction
	 *            A {@link FileAction}.
	 */
	public UpdateFileAction(ApplicationFile pApplicationFile, FileAction pFileAction) {
		aApplicationFile = pApplicationFile;
		aFileAction = pFileAction;
	}

	/**
	 * The application file set when this entity was created.
	 *
	 * @return The applicationFile or null if one is not set.
	 */
	public ApplicationFile getApplicationFile() {
		return aApplicationFile;
	}

	/**
	 * The action for the set application file.
	 *
	 * @return The action for the file of interest.
	 */
	public FileAction getFileAction() {
		return aFileAction;
	}
}
