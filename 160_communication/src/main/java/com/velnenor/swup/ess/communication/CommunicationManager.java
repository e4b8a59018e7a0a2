package com.velnenor.swup.ess.communication;

import com.velnenor.cs.ess.AuthenticationException;
import com.velnenor.cs.ess.BadRequestException;
import com.velnenor.cs.ess.EntityNotFoundException;
import com.velnenor.cs.ess.EssServerConfiguration;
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
 * This interface is responsible for handling EMMA Server communication.
 */
public interface CommunicationManager {

    /**
     * Creates a new ESSFacade with the supplied configuration.
     *
     * Whether a new server facade is created depends on the restricted path of the
     * configuration.
     *
     * @param serverConfiguration A prepared EssServer configuration instance which will be used
     *            to initiate the communication.
     * @throws IOException
     * @throws AuthenticationException
     */
    public void createServerFacade(EssServerConfiguration serverConfiguration) throws AuthenticationException,
            IOException;

    /**
     * Returns the configuration last passed to createServerFacade, or null if it has never been
     * called. It is stored before the facade is created, so after a failed creation it still
     * reports the configuration that was tried. Host, port, web service path and connect timeout
     * in it are overwritten from preferences at creation time, so they show the stored preference
     * values rather than what the caller first set.
     */
    public EssServerConfiguration getCurrentConfiguration();

    /**
     * Gets a List of FileChunkRepresentation representing the
     * file when seen as a "logical file", i.e. not a physical file but rather the
     * chunks you would get if you downloaded the file from the server.
     *
     * @param restrictedLoader
     * @return A List of FileChunkRepresentation representing the file.
     * @throws IOException
     * @throws BadRequestException
     * @throws EntityNotFoundException
     */
    public List<FileChunkRepresentation> getFileChunkList(Link restrictedLoader)
            throws EntityNotFoundException, BadRequestException, IOException;

    /**
     * Retrieves a device service.
     *
     * @param deviceServiceId The name of a device service to get.
     * @param link to the service
     * @return A SoftwareDeviceServiceRepresentation with the
     *         representation of a device service.
     * @throws EntityNotFoundException
     * @throws IOException
     * @throws BadRequestException
     */
    public SoftwareDeviceServiceRepresentation listSoftwareService(String deviceServiceId, Link link)
            throws EntityNotFoundException, IOException, BadRequestException;

    /**
     * Retrieves a device service.
     *
     * @param deviceServiceName The name of a device service to get.
     * @param link to the service
     * @return A ProductDeviceServiceRepresentation with the representation of a device service.
     * @throws EntityNotFoundException
     * @throws IOException
     * @throws BadRequestException
     */
    public ProductDeviceServiceRepresentation listProductService(String deviceServiceName, Link link)
            throws EntityNotFoundException, IOException, BadRequestException;


    /**
     * Finds the best match and the list above it based on version match.
     *
     * @param params
     * @return The software service representation found based on the match parameters.
     * @throws IOException
     * @throws BadRequestException
     */
    public List<AbstractDeviceServiceInfoRepresentation> match(Map<String, String> params)
            throws IOException, BadRequestException;


    /**
     * @see #match(Map).
     * @param product
     * @param version
     * @return The software service representation found based on the match parameters.
     * @throws IOException
     * @throws BadRequestException
     */

    public List<AbstractDeviceServiceInfoRepresentation> searchServices(String product, String version)
            throws IOException, BadRequestException, IllegalArgumentException;


    /**
     * Lists products.
     *
     * @return A list of products that exists on the environment.
     * @throws IOException
     */
    public List<ProductInfoRepresentation> listProducts()
            throws IOException;


    /**
     * From the given productId retrieves the ProductRepresentation.
     *
     * @param productId The id of the product of which to retrieve the representation.
     * @return ProductRepresentation containing all of the representation.
     * @throws EntityNotFoundException
     * @throws IOException
     * @throws BadRequestException
     */
    public ProductRepresentation getProduct(String productId)
            throws EntityNotFoundException, IOException, BadRequestException;


    /**
     * Get information about a list of products.
     *
     * @param productIds id:s for products which exist on the environment.
     * @return ProductListRepresentation including products as ProductRepresentation.
     * @throws EntityNotFoundException
     * @throws BadRequestException
     * @throws IOException
     */
    public ProductListRepresentation getProducts(List<String> productIds)
            throws EntityNotFoundException, IOException, BadRequestException;


    /**
     * Gets the environmentinfo.
     *
     * @return ServerInfoRepresentation with all information about the server.
     * @throws IOException
     * @throws BadRequestException
     * @throws EntityNotFoundException
     */
    public ServerInfoRepresentation getEnvironmentInfo()
            throws IOException, EntityNotFoundException, BadRequestException;


    /**
     * Shuts down all active connection to the current active ESS facade
     */
    public void shutdown();


    /**
     * @return Returns true if an active facade exists, authentication has not failed and the
     *         facade is alive.
     */
    public boolean isValid();
}
