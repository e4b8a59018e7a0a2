/*
 * Serves product, product-synch and icon calls locally, without the authenticated servlet path, by
 * reading two JSON lists from URLs built by the UrlBuilder and decoded by the Objectifier. Each
 * list is fetched on first need and then cached in a field for the life of the instance, and every
 * call is answered from those caches. handleCalls picks a handler by call type, and each handler
 * builds the matching response object and passes it to the call's handleResponse. Icon lookups
 * depend on the product list because icons are read from its icon info list.
 */
package com.velnenor.cs.ma.download.product;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.objectifiers.Objectifier;
import com.sonyericsson.cs.ma3.common.communication.objectifiers.UrlCall;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetIconResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetProductResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetProductSynchListResponse;
import com.sonyericsson.cs.ma3.common.data.ng.IconInfo;
import com.sonyericsson.cs.ma3.common.data.ng.ProductInfoList;
import com.sonyericsson.cs.ma3.common.data.ng.ProductSynchInfo;
import com.sonyericsson.cs.ma3.common.data.ng.ProductSynchInfoList;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIcon;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProduct;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProductSynch;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.download.communication.GetIconCall;
import com.velnenor.cs.ma.download.communication.GetProductSynchListCall;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.UrlBuilder;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.ServerCall_ServiceClient;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Mock/generated implementation of the product getter
 */
public class GeneratedProductGetter implements ProductGetter {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private final UrlBuilder aUrlBuilder;

    /**
     * Cached synch list, null until the first successful fetch and never reset afterwards; a
     * failed fetch leaves it null, so the next request tries the URL again.
     */
    private ProductSynchInfoList aProductSynchInfoList;

    /**
     * Cached product list, filled lazily the same way; it is the source for both product and icon
     * answers.
     */
    private ProductInfoList aProductInfoList;

    private final Objectifier aObjectifier;

    /**
     * Constructor
     * 
     * @param pUrlBuilder
     *            to be used
     * @param pObjectifier
     *            objectifier for json strings
     */
    public GeneratedProductGetter(final UrlBuilder pUrlBuilder, final Objectifier pObjectifier) {
        aUrlBuilder = pUrlBuilder;
        aObjectifier = pObjectifier;
    }

    /**
     * Create product synch URL
     * 
     * @return product synch URL
     */
    String buildProductSynchUrl() {
        return aUrlBuilder.buildProductSynchUrl(aObjectifier);
    }

    /**
     * Create product URL
     * 
     * @return product URL
     */
    private String buildProductUrl() {
        return aUrlBuilder.buildProductUrl(aObjectifier);
    }

    /**
     * Get ProductSynch info from the product synch url
     * 
     * @return the product synch info list
     * @throws Exception
     *             if any exception occurs
     */
    private ProductSynchInfoList getRemoteProductSynchInfo() throws Exception {
        URL url = new URL(buildProductSynchUrl());

        // The fetched JSON is decoded into the given class by the shared Objectifier.
        UrlCall<ProductSynchInfoList> urlCall = new UrlCall<ProductSynchInfoList>(url, aObjectifier, ProductSynchInfoList.class, true);

        aLogger.debug("Fetching remote ProductSynch data from url <" + url + ">");

        return urlCall.call();
    }

    /**
     * Get ProductInfo from the product url
     * 
     * @return the product info list
     * @throws Exception
     *             if any exception occurs
     */
    private ProductInfoList getRemoteProductInfo() throws Exception {
        URL url = new URL(buildProductUrl());

        UrlCall<ProductInfoList> urlCall = new UrlCall<ProductInfoList>(url, aObjectifier, ProductInfoList.class, true);

        aLogger.debug("Fetching remote ProductSynch data from url <" + url + ">");

        return urlCall.call();
    }

    @Override
    public void handleCalls(final ServerCall_ServiceClient[] pCalls, final ProgressMonitor pMonitor) throws Ma3ServerException, UserCanceledException {
        aLogger.debug("generated impl of handle call.");

        // Progress advances by one unit per call handled, and there is no cancellation check in
        // this loop, so the UserCanceledException in the signature is never thrown here.
        for (ServerCall_ServiceClient call : pCalls) {
            if (call instanceof GetIconCall) {
                handleGetIconCall((GetIconCall) call);
            } else if (call instanceof GetProductCall) {
                handleGetProductCall((GetProductCall) call);
            } else if (call instanceof GetProductSynchListCall) {
                // handleGetProductSynchListCall reads the cached list without a null check, so the
                // cache is filled first; the array returned here is not used.
                if (aProductSynchInfoList == null) {
                    getProductSynchResults();
                }
                handleGetProductSynchListCall((GetProductSynchListCall) call);
            } else {
                // Any other call type stops the whole batch, and calls after it in the array are
                // not handled.
                throw new RuntimeException("Can not handle calls of type " + call.getClass().getName());
            }

            pMonitor.worked(1);
        }

    }

    /**
     * @param pCall
     *            GetProductSynchListCall to handle
     */
    void handleGetProductSynchListCall(final GetProductSynchListCall pCall) {
        List<DataProductSynch> resultList = new ArrayList<DataProductSynch>();

        for (ProductSynchInfo synchInfo : aProductSynchInfoList.getList()) {
            // Each ProductSynchInfo is added as a DataProductSynch, so the response holds the
            // cached entries themselves.
            resultList.add(synchInfo);
        }

        aLogger.debug("Returning handled call with <" + resultList.size() + "> DataProductSynchs");

        // Passing a zero-length array lets toArray allocate one of the right size, for example
        // three entries give an array of length three.
        GetProductSynchListResponse resp = new GetProductSynchListResponse(resultList.toArray(new DataProductSynch[0]));
        pCall.handleResponse(resp);

    }

    /**
     * @param pCall
     *            GetIconCall to handle
     * @throws Ma3ServerException
     *             if error
     */
    void handleGetIconCall(final GetIconCall pCall) throws Ma3ServerException {
        long iconId = pCall.getIconId();

        DataIcon icon = getDataIcon(iconId);

        GetIconResponse resp = new GetIconResponse(icon);

        pCall.handleResponse(resp);
    }

    /**
     * @param pCall
     *            GetProductCall to handle
     * @throws Ma3ServerException
     *             if error
     */
    void handleGetProductCall(final GetProductCall pCall) throws Ma3ServerException {
        // Every cached product is returned; the keys held by the call are not consulted, so the
        // response is the same for any GetProductCall.
        DataProduct[] products = getProductResults();

        aLogger.debug("Returning handled call with <" + products.length + "> DataProducts");

        GetProductResponse resp = new GetProductResponse(products);
        pCall.handleResponse(resp);
    }

    /**
     * Finds corresponding DataIcon with given icon id.
     * 
     * @param pIconId
     *            to find
     * @return DataIcon, or null if none matches
     * @throws Ma3ServerException
     *             if error
     */
    private DataIcon getDataIcon(final long pIconId) throws Ma3ServerException {
        // Icons come from the product info list, so the products are fetched here if no product
        // call has been handled yet.
        if (aProductInfoList == null) {
            getProductResults();
        }

        List<IconInfo> iconInfoList = aProductInfoList.getIconInfoList();

        for (IconInfo iconInfo : iconInfoList) {
            // A linear scan in which the first entry with a matching id wins, so with duplicate
            // ids any later entries are never returned.
            if (pIconId == iconInfo.getIcon().aIconId) {
                return iconInfo.getIcon();
            }
        }

        aLogger.info("Did not find any matching DataIcon object with icon id " + pIconId + " when searching " + "in cached id product info.");

        // A null result is still wrapped into a GetIconResponse by handleGetIconCall and handed to
        // the call.
        return null;
    }

    @Override
    public DataProductSynch[] getProductSynchResults() throws Ma3ServerException {
        if (aProductSynchInfoList == null) {
            try {
                aProductSynchInfoList = getRemoteProductSynchInfo();
            } catch (Exception e) {
                // Any failure, including a malformed URL or a decoding error, is reported as one
                // server exception with code -1, and the message from the cause is appended.
                throw new Ma3ServerException("Could not fetch remote product synch:" + e.getMessage(), -1);
            }
        }

        // A fresh array sized to the cached list is built on each call, so changes to that array
        // do not alter the cache.
        return aProductSynchInfoList.getList().toArray(new DataProductSynch[aProductSynchInfoList.getList().size()]);
    }

    /**
     * @return array of data products
     * @throws Ma3ServerException
     *             if error occur
     */
    DataProduct[] getProductResults() throws Ma3ServerException {
        if (aProductInfoList == null) {
            try {
                aProductInfoList = getRemoteProductInfo();
            } catch (Exception e) {
                // Failures follow the same rule as the synch fetch: code -1, and the cache stays
                // null so a later call retries.
                throw new Ma3ServerException("Could not fetch remote products:" + e.getMessage(), -1);
            }
        }

        return aProductInfoList.getList().toArray(new DataProduct[aProductInfoList.getList().size()]);
    }
}
