package com.velnenor.cs.ma.localstorage.service;

import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;

import java.util.Date;
import java.util.List;

/**
 * An extension to {@link EssService} including file- and kind of service-specific data.
 * <p>
 * This is a local service representation suitable for storage in local storage.
 */
public interface LocalEssService extends EssService {

	/**
	 * Gets all file information objects for the service.
	 *
	 * @return Service file info objects.
	 */
	List<ServiceFileInfo> getFileInfos();

	/**
	 * Get date of synchronization with cloud.
	 *
	 * @return The ESS synchronization date.
	 */
	Date getSynchronizationDate();

	/**
	 * Replaces one service file info object with another.
	 *
	 * @param old File info to replace.
	 * @param replacement File info to use.
	 */
	void replace(ServiceFileInfo old, ServiceFileInfo replacement);

	/**
	 * Is the local service complete or not, based on its incomplete files.
	 *
	 * @return true if the service has no incomplete files and else false
	 */
	boolean isComplete();

	/**
	 * Gets the list of incomplete file versions of this ESS Service.
	 *
	 * @return a list of file versions that are incomplete
	 */
	List<String> getIncompleteFiles();

	/**
	 * Redeclared here so that local services must supply their own security state type key.
	 */
	@Override
	String getSecurityStateTypeKey();

}
