package com.velnenor.cs.ess;

import com.velnenor.cs.ess.dist.representation.Link;
import com.velnenor.cs.ess.dist.representation.deviceservice.AbstractDeviceServiceInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.ProductDeviceServiceRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.SoftwareDeviceServiceRepresentation;
import com.velnenor.cs.ess.dist.representation.file.FileChunkRepresentation;
import com.velnenor.cs.ess.dist.representation.product.ProductInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.product.ProductListRepresentation;
import com.velnenor.cs.ess.dist.representation.product.ProductRepresentation;
import com.velnenor.cs.ess.dist.representation.serverinfo.ServerInfoRepresentation;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Facade for the web service.
 * <p>
 * This class encapsulates the communication to the Environment Service Server
 * web service.
 * </p>
 */
public interface ESSFacade {
    /**
     * Gets a list of file chunks for a resource.
     *
     * @param resourceFileDownloaderLink Link to acquire file chunk list.
     * @return File list resource.
     * @throws EntityNotFoundException When resource doesn't exist.
     * @throws IOException On communication failure.
     * @throws BadRequestException When an unknown error occurred.
     */
    List<FileChunkRepresentation> getFileChunkList(Link resourceFileDownloaderLink)
            throws EntityNotFoundException, IOException, BadRequestException;

    /**
     * Gets a software service.
     *
     * @param id Service id.
     * @param selfLink Self link provided from parent service.
     * @return SoftwareDeviceServiceRepresentation Representation of
     *         a software device service.
     * @throws EntityNotFoundException When the device service with the
     *             supplied id doesn't exist.
     * @throws IOException On communication failure.
     * @throws BadRequestException When an unknown error occurred.
     */
    SoftwareDeviceServiceRepresentation listSoftwareService(
        String id, Link selfLink) throws EntityNotFoundException, IOException, BadRequestException;

    /**
     * Gets a product service.
     *
     * @param id Service id.
     * @param selfLink Self link provided from parent service.
     * @return ProductDeviceServiceRepresentation Representation of
     *         a product device service.
     * @throws EntityNotFoundException When the device service with the
     *             supplied id doesn't exist.
     * @throws IOException On communication failure.
     * @throws BadRequestException When an unknown error occurred.
     */
    ProductDeviceServiceRepresentation listProductService(
        String id, Link selfLink) throws EntityNotFoundException, IOException, BadRequestException;

    /**
     * List services in an identified group with metadata fulfilling the
     * criteria.
     * <p>
     * The qualities requested can be described by user-friendly metadata such
     * as <code>vendor</code> and <code>type</code>, in addition to the legacy
     * IMD descriptor key/values that can be used to describe qualities such as
     * software flags. It is important to understand that the mapping between
     * descriptive metadata property and IMD descriptor key/value is static, so
     * for each property there is only one descriptor key/value that can be
     * matched.
     * </p>
     * <p>
     * In addition to this, if the metadata property resulting in the descriptor
     * key/value provided references something (such as a part object), the
     * value of the parameter must be equal to the referenced object's
     * identification.
     * </p>
     *
     * @param criteria The map of criteria against which the query should match.
     *      The map keys should be the metadata property names, and the map
     *      values the values of those properties that the device service should
     *      posses for it's value to match the criteria. The criteria are used
     *      as an AND statement, so the entity/object that is matched must
     *      possess metadata that fulfills <i>all</i> criteria in order to be
     *      included in the result.
     * @return A list of {@link AbstractDeviceServiceInfoRepresentation}
     *      subclasses that have metadata matching the searched values.
     * @throws IOException On connection error.
     * @throws BadRequestException If the criteria are malformed, for example
     *      if descriptor keys that are unavailable are provided.
     */
    List<AbstractDeviceServiceInfoRepresentation> match(Map<String, String> criteria)
            throws IOException, BadRequestException;

    /**
     * Searches for services by free text search on metadata.
     *
     * @param query The search query to search by.
     * @param parentResourceFileDownloader Link to resource file downloader service.
     * @return A list of matching services with all indexed metadata provided.
     * @throws IOException On communication error.
     * @throws BadRequestException If the criteria are malformed, for example
     *      if descriptor keys that are unavailable are provided.
     * @throws IllegalArgumentException If services of mixed types have been requested.
     */
    List<AbstractDeviceServiceInfoRepresentation> searchServices(
            String query, String parentResourceFileDownloader) throws IOException, BadRequestException,
            IllegalArgumentException;

    /**
     * Gets a list of product overviews visible to the caller of this call.
     *
     * @return List of products the current user is allowed to see.
     * @throws IOException On communication failure.
     */
    List<ProductInfoRepresentation> listProducts() throws IOException;

    /**
     * Get product with the specified id.
     *
     * @param id The product id.
     * @return Full product info, plus data for sub-resources(e.g.: device services).
     * @throws EntityNotFoundException When the product with the supplied id doesn't exist.
     * @throws IOException On communication failure.
     * @throws BadRequestException When an unknown error occurred.
     */
    ProductRepresentation getProduct(String id)
            throws EntityNotFoundException, IOException, BadRequestException;

    /**
     * Get products with the specified ids.
     *
     * @param identities The product ids.
     * @return Full products info, plus data for sub-resources(e.g.: device services).
     * @throws EntityNotFoundException When the product with the supplied id doesn't exist.
     * @throws IOException On communication failure.
     * @throws BadRequestException When an unknown error occurred.
     */
    ProductListRepresentation getProducts(List<String> identities)
            throws EntityNotFoundException, IOException, BadRequestException;

    /**
     * Gets basic environment service information.
     *
     * @return Server info resource.
     * @throws IOException On communication failure.
     * @throws EntityNotFoundException When resource doesn't exist.
     * @throws BadRequestException When an unknown error occurred.
     */
    ServerInfoRepresentation getEnvironmentInfo()
            throws IOException, EntityNotFoundException, BadRequestException;

    /**
     * Get restricted path information from the server environment.
     *
     * @return The name of the restricted path.
     */
    String getRestrictedPath();

    /**
     * Verifies that we can establish a connection to the server.
     *
     * @throws AuthenticationException If authentication is invalid.
     * @throws IOException On communication issues.
     */
    void verifyConnection() throws AuthenticationException, IOException;

    /**
     * Shut down the ESS facade and its connection resources.
     */
    void shutdown();

    /**
     * Checks whether the facade is still usable.
     *
     * @return If the facade is alive and not shut down.
     */
    boolean isAlive();
}
