package com.velnenor.cs.ess.server.api;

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
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface ESSFacade {
    /**
     * Get the a list of file chunk representations.
     * @param aChunksLink the link from the link from file representation.
     * @return a list of chunks, one for each element in the original file sorted on it's position.
     * @throws EntityNotFoundException if no file exists at {@code aChunksLink}.
     * @throws IOException if IO related error occurs.
     * @throws BadRequestException if aChunksLink is not on a valid format.
     */
    List<FileChunkRepresentation> getFileChunkList(Link aChunksLink) throws EntityNotFoundException, IOException, BadRequestException;

    /**
     * Get the content input stream from the content representation.
     * @param aContentLink the link to the content
     * @return a {@link java.io.InputStream} for the content in {@code aContentLink}
     * @throws EntityNotFoundException if the content link didn't point to a valid content
     * @throws IOException if an IO error occurred
     */
    InputStream getContent(Link aContentLink) throws EntityNotFoundException, IOException, BadRequestException;

    /**
     * Lists the software service. The link needs to have rel="software-service"
     *
     * @param aDeveloperId the acting developer
     * @param aLink the link on the product.
     * @return the software service representation
     * @throws com.velnenor.cs.ess.server.api.EntityNotFoundException if the software service wasn't found.
     * @throws IOException if an IO error occurs
     * @throws BadRequestException if aLink is not on a valid format.
     */
    SoftwareDeviceServiceRepresentation listSoftwareService(String aDeveloperId, Link aLink)
        throws EntityNotFoundException, IOException, BadRequestException;

    /**
     * Lists the product service. The Link needs to have rel="product-service"
     *
     * @param aDeveloperId the acting developer
     * @param aLink the link to the product service
     * @return the product service representation
     * @throws EntityNotFoundException if the product service wasn't found
     * @throws IOException if IO is related error occurs
     * @throws BadRequestException if aLink is not on a valid format.
     */
    ProductDeviceServiceRepresentation listProductService(String aDeveloperId, Link aLink)
        throws EntityNotFoundException, IOException, BadRequestException;

    /**
     * Get matching services based on a wanted device configuration.
     *
     * @param aWantedDeviceConfiguration a key-value map of capability and version, on the NameValuePair format (e.g. com.sonyericsson.multimedia/version=4.8&com.somethingelse/version=3.2)
     * @return a list of {@link AbstractDeviceServiceInfoRepresentation}, each describing a single service
     * @throws IOException if an IO error occurs
     * @throws BadRequestException if aWantedDeviceConfiguration is not on a valid format.
     */
    List<AbstractDeviceServiceInfoRepresentation> match(Map<String, String> aWantedDeviceConfiguration)
            throws IOException, BadRequestException;

    /**
     * Searches for services, using a free text search.
     * @param aSearchString the string to search for.
     * @param aCategory the category to search within.
     * @return the services found.
     * @throws IOException if an IO error occurs
     * @throws BadRequestException if aCategory is not on a valid format.
     * @throws IllegalArgumentException if aSearchString is null.
     */
    List<AbstractDeviceServiceInfoRepresentation> searchServices(String aSearchString, String aCategory)
            throws IOException, BadRequestException, IllegalArgumentException;

    /**
    * Lists all the products in the configured path under "restrictedPath"
    *
    * @return a list of {@link com.velnenor.cs.ess.dist.representation.product.ProductInfoRepresentation}, one for each Product in ESS
    * @throws IOException if an IO error occurs
    */
    List<ProductInfoRepresentation> listProducts() throws IOException;

    /**
     * Gets the product with the given ID.
     * @param productId the ID of the Product
     * @return the product, wrapped in a ProductRepresentation
     * @throws EntityNotFoundException if the product wasn't found
     * @throws IOException if IO related error occurs
     * @throws BadRequestException if productId is not on a valid format.
     */
    ProductRepresentation getProduct(String productId)
        throws EntityNotFoundException, IOException, BadRequestException;

    /**
     * Gets a list of products from a collection of product IDs.
     *
     * @param aProductIds a list of ids for requested products
     * @return a list of requested product representations
     * @throws com.velnenor.cs.ess.server.api.EntityNotFoundException
     * if a requested product wasn't found
     * @throws IOException if IO related error occurs
     * @throws BadRequestException if aProductIds is not on a valid format.
     */
    ProductListRepresentation getProducts(List<String> aProductIds)
        throws EntityNotFoundException, IOException, BadRequestException;

    /**
     * Verifies that we can connect to the server
     *
     * @throws AuthenticationException if username/password wasn't accepted
     * @throws IOException if IO related error occurs
     */
    void verifyConnection() throws AuthenticationException, IOException;

    /**
     * Signals that the facade isn't going to be in use anymore. This way, any blocking operations
     * can be terminated, usually meaning a delayed throwing of an exception.
     */
    void shutdown();

    /**
     * Checks if the server is alive. If not, an IOException will be thrown.
     *
     * @throws java.io.IOException if server is unavailable
     */
    void isAlive() throws IOException;

    /**
     * Returns information about the emma server such as version, etc.
     *
     * @return information about the emma server
     * @throws java.io.IOException if IO related error occurs
     * @throws com.velnenor.cs.ess.server.api.EntityNotFoundException if resource is not found
     */
    ServerInfoRepresentation getEnviromentInfo()
        throws IOException, EntityNotFoundException, BadRequestException;
}
