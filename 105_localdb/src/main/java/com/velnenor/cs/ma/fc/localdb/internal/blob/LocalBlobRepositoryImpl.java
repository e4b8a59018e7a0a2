/*
 * Tracks which file content ids have a blob file in one folder, using an in-memory set filled from
 * the folder listing when the object is built. hasLocalFile and getFile answer only from that set,
 * which addLocalFile and deleteLocalFile change under the instance lock. A new blob is written to
 * the path from getNewFilePath, and addLocalFile must be called before the lookups see it.
 * getBlobAsStream skips the set and checks the disk by name.
 */
package com.velnenor.cs.ma.fc.localdb.internal.blob;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.domain.blob.LocalBlobRepository;
import com.velnenor.cs.ma.fc.localdb.internal.LocalDBErrorCodes;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Simple blob repo backed by the file system.
 */
public class LocalBlobRepositoryImpl implements LocalBlobRepository
{
	private static LoggerInterface aLogger = LoggingHandler.createLogger();
	private final File aBlobFolder;
	private final Set<FileContentId> aAvailableBlobs;

	public LocalBlobRepositoryImpl(final File aBlobFolder) throws IOException
	{
		this.aAvailableBlobs = new HashSet<FileContentId>();
		this.aBlobFolder = aBlobFolder;
		initBlobs();
	}

	/**
	 * Creates the folder when it is absent, throwing IOException if mkdirs fails, then registers
	 * each file name that FileContentId.parseFromFileName turns into a non-null id; other names
	 * are ignored.
	 */
	private void initBlobs() throws IOException
	{
		aAvailableBlobs.clear();
		aLogger.debug("Initializing blob repo at:"+aBlobFolder);
		if(aBlobFolder.exists()==false)
		{
			aLogger.info("No FS blob directory exists, creating it");
			if(aBlobFolder.mkdirs()==false)
			{
				final String errorMessage = "Failed creating BlobFs dir: " + aBlobFolder.getAbsolutePath();
				aLogger.warn(LocalDBErrorCodes.EC_B4_00B, "About to throw exception: " + errorMessage);
				throw new IOException(errorMessage);
			}
		}
		final String[] fileNames = aBlobFolder.list();
		for (final String fileName : fileNames)
		{
			final FileContentId id = FileContentId.parseFromFileName(fileName);
			if(id!=null)
			{
				aAvailableBlobs.add(id);
			}
		}
		aLogger.debug("Mapped "+aAvailableBlobs.size()+" local blobs.");
	}

	public synchronized boolean hasLocalFile(final FileContentId id)
	{
		if(id != null)
		{
			return aAvailableBlobs.contains(id);
		}
		return false;
	}

	/**
	 * Takes a raw file name, not an id, and never consults the set; a missing path or a directory
	 * gives IOException, and the caller must close the returned stream.
	 */
	public BufferedInputStream getBlobAsStream(final String fileContentId) throws IOException
	{
		aLogger.trace("Getblob start stream");
		final File file = new File(aBlobFolder,fileContentId);
		if(file.exists() && file.isFile())
		{
			final FileInputStream fileInputStream = new FileInputStream(file);
			return new BufferedInputStream(fileInputStream);
		}
		else
		{
			final String errorMessage = "File is not available: "+file.getAbsolutePath();
			aLogger.warn(LocalDBErrorCodes.EC_B4_00C, "About to throw exception: " + errorMessage);
			throw new IOException(errorMessage);
		}
	}

	@Override
	public File getFile(final FileContentId id)
	{
		// Stays null, including for a null id, unless the id is registered, even if its file
		// exists on disk.
		File mappedFile = null;
		if (hasLocalFile(id))
		{
			final String fileName = id.toFileName();
			mappedFile = new File(aBlobFolder,fileName);
		}
		return mappedFile;
	}

	public synchronized void addLocalFile(final FileContentId id)
	{
		aAvailableBlobs.add(id);
	}

	@Override
	public boolean deleteLocalFile(final FileContentId id)
	{
		// The id leaves the set before the delete, so lookups stop returning it even if deletion
		// fails; true means no file remains, including when none existed.
		synchronized (this)
		{
			aAvailableBlobs.remove(id);
		}
		final File file = new File(aBlobFolder, id.toFileName());
		file.delete(); // NB: This is an non atomic operation, other code could possibly be using the file. We don't handle that currently.
		return !file.exists();
	}

	public File getNewFilePath(final FileContentId id)
	{
		return new File(aBlobFolder, id.toFileName());
	}
}
