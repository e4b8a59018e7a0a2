package com.velnenor.cs.ma.localstorage.service;

import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.fc.domain.service.EssService;

import java.io.IOException;
import java.util.Collection;

/**
 * Persistent storage for services and related data.
 */
public interface LocalServiceStorage {

	/**
	 * Name of the file storing all ESS Services as Json.
	 */
	String SERVICE_INFO_FILE_NAME = "services.json";

	/**
	 * Perform initialization of the local service storage.
	 *
	 * @throws IOException If an I/O problem occurs.
	 */
	void load() throws IOException;

	/**
	 * Perform saving of data in the local service storage.
	 *
	 * @throws IOException If an I/O problem occurs.
	 */
	void save() throws IOException;

	/**
	 * Shuts down the local service storage.
	 *
	 * @throws IOException If an I/O problem occurs.
	 */
	void shutdown() throws IOException;

	/**
	 * Adds a service to the storage.
	 *
	 * @param service The new service.
	 */
	void add(EssService service);

	/**
	 * Gets a service from the storage.
	 *
	 * @param id Service id.
	 * @return The service, or null if service was not present.
	 */
	EssService get(ServiceId id);

	/**
	 * Gets all services from the storage.
	 *
	 * @return All services.
	 */
	Collection<EssService> getAll();

	/**
	 * Removes a service from the storage.
	 *
	 * @param id Service id.
	 */
	void remove(ServiceId id);

	/**
	 * Gets the file storage used by this service storage.
	 *
	 * @return The file storage used by this service storage.
	 */
	FileStorage getLocalFileStorage();

	/**
	 * Clears the list of services.
	 */
	void clear();

	/**
	 * Set the time for how long the storage will keep content that is still incomplete.
	 *
	 * @param minutes time to keep an ESS Service since retrieval from cloud, in minutes.
	 */
	void setKeepIncompleteTime(final Long minutes);

}
