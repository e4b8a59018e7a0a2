package com.velnenor.cs.device.io.generic.protocol.filesystem;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Directory listing and change operations act on the current remote directory, so the order of
 * changeCurrentDir calls matters.
 */
public interface FileCreatingProtocol {

	/**
	 * Check if a file or directory exists in the specified path
	 * @param pChannel the channel to use
	 * @param pDirectoryName the path to the file.
	 * @return true if the file/directory exists, otherwise false
	 * @throws IOException An IO error occurred during transmission
	 */

	public boolean fileOrDirectoryExists(GenericChannel pChannel, String pDirectoryName) throws IOException;


	/**
	 * Create a directory
	 * @param pChannel the channel to use
	 * @param pDirectoryName the directory to create
	 * @throws IOException
	 * @throws ChannelException
	 */
	public void createDirectory(GenericChannel pChannel, String pDirectoryName) throws ChannelException, IOException;

	/**
	 * Put a file
	 * @param pChannel the channel to use
	 * @param pFileName the file to put
	 * @param pFileAccessRights the access rights of the file
	 * @param pFileSize the size of the file
	 * @param pInputStream the inputstream containing the file to put
	 * @throws RemoteErrorException An error occurred on the remote end which is represented by this exception.
	 * @throws LocalIoException An error occurred on the local end which is represented by this exception
	 * @throws ChannelException In case the channel was stale and this was detected
	 * @throws IOException if communication or timeout failed for another reason not specifically intercepted by {@link ChannelException}
	 */
	public void putFile(GenericChannel pChannel, String pFileName, FileSystemAccessRights pFileAccessRights, long pFileSize, InputStream pInputStream) throws RemoteErrorException, LocalIoException, ChannelException, IOException;

	/**
	 * List the files in the current directory
	 * @param pChannel the channel to use
	 * @return a string array with filenames.
	 * @throws IOException The IO error occured during transmission
	 */
	public String[] listFiles(GenericChannel pChannel) throws IOException;


	/**
	 * List the directories in the current directory
	 * @param pChannel the channel to use
	 * @return a string array with filenames.
	 * @throws IOException The IO error occured during transmission
	 */
	public String[] listDirectories(GenericChannel pChannel) throws IOException;

	/**
	 * Change the current directory to the supplied one.
	 * @param pChannel the channel to use
	 * @param pDirectoryName the name of the new directory
	 * @throws IOException on IO error
	 */
	public void changeCurrentDir(GenericChannel pChannel, String pDirectoryName) throws IOException;

	/**
	 * Delete a file
	 * @param pChannel the channel to use
	 * @param pFileName the filename to delete
	 * @throws IOException on IO error
	 */
	public void deleteFile(GenericChannel pChannel, String pFileName) throws IOException;

	/**
	 * Get the file from the device as an array of bytes.
	 *
	 * @param pChannel the channel to use
	 * @param pFileName The name of the file on the PHONE
	 * @return the array of bytes read from the phone
	 * @throws IOException
	 */
	public byte[] getFile(GenericChannel pChannel, String pFileName) throws IOException;
}
