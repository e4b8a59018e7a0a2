package com.velnenor.cs.ess.server.api;

import com.velnenor.cs.ess.dist.representation.Link;
import com.velnenor.cs.ess.dist.representation.deviceservice.AbstractDeviceServiceInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.ProductDeviceServiceRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.SoftwareDeviceServiceRepresentation;
import com.velnenor.cs.ess.dist.representation.file.FileChunkRepresentation;
import com.velnenor.cs.ess.dist.representation.product.ProductInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.product.ProductListRepresentation;
import com.velnenor.cs.ess.dist.representation.product.ProductRepresentation;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Interface towards the emma server.
 */
public interface EmmaServer {

	/**
	 * Returns file input stream for given file.
	 *
	 * @param link The link to the file.
	 * @return The input stream.
	 * @throws EntityNotFoundException Thrown if the file is not found on the server.
	 * @throws IOException Thrown if communication error with server occurs.
	 * @throws BadRequestException Thrown if request was badly formatted.
	 */
	InputStream getContent(Link link) throws EntityNotFoundException, IOException, BadRequestException;


	/**
	 * Retrieves file chunk of the given file.
	 *
	 * @param link The link to the file.
	 * @throws EntityNotFoundException Thrown if the file is not found on the server.
	 * @throws IOException Thrown if communication error with server occurs.
	 * @throws BadRequestException Thrown if request was badly formatted.
	 * @return List of file chunks.
	 */
	List<FileChunkRepresentation> getFileChunkList(Link link) throws EntityNotFoundException, IOException, BadRequestException;


	/**
	 * List information about existing software device service.
	 *
	 * @param name The software device service name.
	 * @param link The link or null.
	 * @return Representation containing information about the given device service.
	 * @throws EntityNotFoundException Thrown if the service does not match any device service on the server.
	 * @throws IOException Thrown if communication error with server occurs.
	 * @throws BadRequestException Thrown if request was badly formatted.
	 */
	SoftwareDeviceServiceRepresentation listSoftwareService(String name, Link link) throws EntityNotFoundException, IOException, BadRequestException;


	/**
	 * List information about existing product device service.
	 *
	 * @param name The product device service name.
	 * @param link The link or null.
	 * @return Representation containing information about the given device service.
	 * @throws EntityNotFoundException Thrown if the service does not match any device service on the server.
	 * @throws IOException Thrown if communication error with server occurs.
	 * @throws BadRequestException Thrown if request was badly formatted.
	 */
	ProductDeviceServiceRepresentation listProductService(String name, Link link) throws EntityNotFoundException, IOException, BadRequestException;


	/**
	 * Search server for device services matching criteria and return results.
	 *
	 * @param criteria The criteria to match.
	 * @return List of service info representations.
	 * @throws IOException Thrown if communication error with server occurs.
	 * @throws BadRequestException Thrown if request was badly formatted.
	 */
	List<AbstractDeviceServiceInfoRepresentation> match(Map<String, String> criteria) throws IOException, BadRequestException;


	/**
	 * Fetch a list of all found device services matching the given query and type.
	 *
	 * @param query Query to match the device services.
	 * @param deviceServiceType The type of device services to search for.
	 * @return List of services matching the query.
	 * @throws IOException Thrown if communication error with server occurs
	 */
	List<AbstractDeviceServiceInfoRepresentation> searchServices(String query, String deviceServiceType) throws IOException, BadRequestException, IllegalArgumentException;


	/**
	 * List information about existing products.
	 *
	 * @return Representation list containing information about the products.
	 * @throws IOException Thrown if communication error with server occurs.
	 */
	List<ProductInfoRepresentation> listProducts() throws IOException;


	/**
	 * Fetches one product by its id. Like the other lookups, it separates three failures: the id
	 * matches nothing on the server (EntityNotFoundException), the server cannot be reached or the
	 * exchange breaks (IOException), or the request is rejected as badly formatted
	 * (BadRequestException). Callers that treat "not found" as a normal outcome should catch
	 * EntityNotFoundException on its own rather than letting it fall into the IOException
	 * handling.
	 */
	ProductRepresentation getProduct(String productId) throws EntityNotFoundException, IOException, BadRequestException;


	/**
	 * Fetches several products in one call, given a list of product ids. The result is a single
	 * ProductListRepresentation wrapping them, not a java.util.List, so callers must unwrap it. It
	 * declares the same three failures as getProduct. Nothing in this signature says how an empty
	 * or duplicate id list is treated, so callers should not rely on either.
	 */
	ProductListRepresentation getProducts(List<String> products) throws EntityNotFoundException, IOException, BadRequestException;


	/**
	 * Log in to the server.
	 *
	 * @param username The username to autheniticate agains the server.
	 * @param password The password to autheniticate agains the server.
	 * @throws IOException Thrown if communication error with server occurs.
	 * @throws AuthenticationException Thrown if authentication fails.
	 */
	void login(String username, String password) throws AuthenticationException, IOException;


	/**
	 * Log out from the server.
	 */
	void logout();


	/**
	 * Ends use of this server interface. It is declared separately from logout, which only ends
	 * the login session. It declares no checked exceptions, so it can be called from cleanup code
	 * without a try block.
	 */
	void shutdown();


	/**
	 * Configure and prepare server communication interface.
	 *
	 * @param emmaUrl The url and port for the emma server.
	 * @param downloadThreads The number of download threads.
	 * @param downloadDir The download directory.
	 */
	void configure(String emmaUrl, int downloadThreads, String downloadDir);
}
