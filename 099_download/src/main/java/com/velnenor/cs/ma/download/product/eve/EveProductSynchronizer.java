package com.velnenor.cs.ma.download.product.eve;

import com.google.common.base.Preconditions;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.BadRequestException;
import com.velnenor.cs.ess.EntityNotFoundException;
import com.velnenor.cs.ess.dist.representation.product.ProductInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.product.ProductRepresentation;
import com.velnenor.cs.ma.download.internal.DownloadErrorCodes;
import com.velnenor.cs.ma.fc.domain.product.Product;
import com.velnenor.cs.ma.fc.domain.product.ProductMetadata;
import com.velnenor.cs.ma.localstorage.product.ProductStorage;
import com.velnenor.swup.ess.communication.CommunicationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Synchronize the list of products, obtains them from the EVE server, and saves them to the local DB using a
 * {@link ProductStorage}.
 */
public class EveProductSynchronizer
{

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private final CommunicationManager aESSCommunicationManager;
    private final ProductStorage aProductStorage;

    public EveProductSynchronizer(CommunicationManager communicationManager, ProductStorage productStorage)
    {
        aESSCommunicationManager = Preconditions.checkNotNull(communicationManager);
        aProductStorage = Preconditions.checkNotNull(productStorage);
    }

    /**
     * Synchronizes all EVE products from the list of products on the EVE server.
     */
    public void synchronizeProducts()
    {
        // Local products are read before the remote call, so an aborted sync leaves storage
        // untouched.
        Collection<Product> newProducts = Collections.emptyList();
        Collection<Product> oldProducts = aProductStorage.getAll();
        Map<String, Product> existingProducts = createIdToProductMap(oldProducts);
        List<ProductInfoRepresentation> remoteProducts = null;
        
        try
        {
            remoteProducts = aESSCommunicationManager.listProducts();
        }
        catch (IOException e)
        {
            aLogger.error(
                DownloadErrorCodes.EC_A6_007,
                "Got no remote products from EVE server, aborting synchronization.");
            // Nothing is written on a listing failure; local products stay as they were.
            return;
        }
        
        List<Product> updatedLocalProducts = new ArrayList<Product>();
        List<String> updatedRemoteProductIDs = new ArrayList<String>();
        // Each remote id is sorted into either "keep local copy" or "fetch from server"; ids
        // absent remotely fall into neither and are dropped by setProducts below.
        for (ProductInfoRepresentation productInfoRep : remoteProducts)
        {
            String productId = productInfoRep.getId();
            Product localProduct = existingProducts.get(productId);
            if (null != localProduct)
            {
                /* Check version. */
                ProductMetadata metaData = localProduct.getMetadata();
                // Versions are compared with ==; a product without metadata is always refetched.
                if ((null != metaData) && (metaData.getVersion() == productInfoRep.getVersion()))
                {
                    /* Same version, add product to list that should be kept. */
                    updatedLocalProducts.add(localProduct);
                }
                else
                {
                    /* New version of product, add product id for update. */
                    updatedRemoteProductIDs.add(productId);
                }
            }
            else
            {
                /* New product, add product id for update. */
                updatedRemoteProductIDs.add(productId);
            }
        }
        
        try
        {
            // Skips the server round trip when every local product is current.
            if (!updatedRemoteProductIDs.isEmpty())
            {
                List<Product> newRemoteProducts = getRemoteProducts(updatedRemoteProductIDs);
                updatedLocalProducts.addAll(newRemoteProducts);
            }
            
            /* The update will make sure to remove the old ones, as they should not be part of the
             * list. */
            aProductStorage.setProducts(updatedLocalProducts);
            
            aLogger.debug("Updated information for " + updatedRemoteProductIDs.size() + " products");
        }
        catch (IOException e)
        {
            // A fetch failure aborts before setProducts, so storage keeps its previous contents.
            aLogger.error(
                DownloadErrorCodes.EC_A6_008,
                "Failed to update EVE product information: " + e.getMessage(),
                e);
        }
    }

    /**
     * Create a map of Products with ESS product ID as key.
     * 
     * @param products the products to map.
     * @return the products by ESS product ID; products without metadata are left out.
     */
    static Map<String, Product> createIdToProductMap(Collection<Product> products)
    {
        Map<String, Product> map = new HashMap<String, Product>();
        for (Product product : products)
        {
            ProductMetadata metaData = product.getMetadata();
            if (metaData != null)
            {
                // Products sharing an ESS id overwrite each other; the last one iterated wins.
                map.put(metaData.getEssProductId(), product);
            }
        }
        return map;
    }

    /**
     * Get products from the EVE server in one batch. If a concurrent server update is detected, the
     * products are fetched one at a time instead.
     * 
     * @param productIds the products that should be updated.
     * @return the fetched products.
     * @throws IOException
     */
    public List<Product> getRemoteProducts(List<String> productIds)
        throws IOException
    {
        List<Product> products = new ArrayList<Product>();
        try
        {
            // The double cast goes through a raw List to convert the list's element type; elements
            // that are not ProductRepresentation would fail only when read in the loop.
            List<ProductRepresentation> productListFromServer =
                (List<ProductRepresentation>) (List) aESSCommunicationManager.getProducts(productIds).getRepresentations();

            for (ProductRepresentation productRep : productListFromServer)
            {
                String essProductId = productRep.getId();
                Product product = EveProductFactory.createProduct(productRep);
                
                if (product != null)
                {
                    products.add(product);
                }
            }
            
        }
        catch (BadRequestException e)
        {
            // A batch rejected because a product was removed or became disallowed is retried one
            // id at a time, so the remaining products can still be fetched.
            products = handleConcurrentProductUpdate(productIds);
        }
        catch (EntityNotFoundException e)
        {
            products = handleConcurrentProductUpdate(productIds);
        }

        return products;
    }
    
    /**
     * Handle concurrent server update, it will try to fetch all products or as many as possible in
     * a loop and not in batch.
     * 
     * @param productIds the product ids for the update.
     * @return the fetched products.
     * @throws IOException
     */
    List<Product> handleConcurrentProductUpdate(List<String> productIds)
        throws IOException
    {
        // One server call per id; other IOExceptions still propagate and abort the whole fetch.
        aLogger.info("Concurrent product update detected - handling each product in sequence instead of batch");
        
        List<Product> products = new ArrayList<Product>();
        for (String productId : productIds)
        {
            try
            {
                ProductRepresentation productRep = aESSCommunicationManager.getProduct(productId);
                Product product = EveProductFactory.createProduct(productRep);
                if (product != null)
                {
                    products.add(product);
                }
            }
            catch (BadRequestException e)
            {
                // A single failing id is logged and skipped, so the result may hold fewer products
                // than were requested.
                aLogger.info("Product removed, id: " + productId + " is not allowed anymore.");
            }
            catch (EntityNotFoundException e)
            {
                aLogger.info("Product removed, id: " + productId + " doesn't exist anymore.");
            }
        }
        return products;
    }

    /**
     * Create a map of product versions. This will map the ESS product id to a version number.
     * 
     * @param products the products to map.
     * @return Map of product versions by ESS product ID, or an empty map if products is empty.
     */
    static Map<String, Long> getIdToVersionMap(Collection<Product> products)
    {
        HashMap<String, Long> map = new HashMap<String, Long>();
        for (Product product : products)
        {
            ProductMetadata metaData = product.getMetadata();
            if (metaData != null)
            {
                // Products without metadata are left out; duplicate ids keep the last version
                // seen.
                map.put(metaData.getEssProductId(), metaData.getVersion());
            }
        }
        return map;
    }
}
