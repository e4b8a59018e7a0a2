/*
 * Forwards every ProductMetadataService call to the implementation currently registered in the
 * OSGi service registry, found through the BundleContext given at construction. Each method looks
 * the service up, and when none is registered it logs an error and returns null (the setter simply
 * does nothing). Nothing is cached, so callers see whichever service is registered at the moment
 * of the call.
 */
package com.velnenor.cs.ma.client.api.util;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.InstructionState;
import com.velnenor.cs.ma.client.api.ProductMetadataService;
import com.velnenor.cs.ma.client.api.product.HardwareVariant;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.product.ProductRepository;

import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * This class Simplifies usage of the {@link ProductMetadataService}.
 */
public class ProductMetadataServiceUtil implements ProductMetadataService {
    /**
     * Used for every service lookup; holding the context rather than a service instance lets a
     * later-registered or replaced service be picked up.
     */
    private BundleContext aContext;

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The constructor with BundleContext.
     *
     * @param pContext The BundleContext used to look up the service
     */
    public ProductMetadataServiceUtil(BundleContext pContext) {
        aContext = pContext;
    }

    @Override
    public byte[] getImageBytes(Product pProduct, Model pModel) {
        // When the service is present, the registry is queried twice, once for the null check and
        // once for the call itself.
        return getService() == null ? null : getService().getImageBytes(pProduct, pModel);
    }

    @Override
    public Map<InstructionState, List<String>> getInstructions(Product pProduct) {
        if (getService() != null) {
            return getService().getInstructions(pProduct);
        } else {
            return null;
        }
    }

    /**
     * Per the OSGi registry rules, when several services are registered, getServiceReference picks
     * the one with the highest ranking, then the lowest service id.
     */
    private ProductMetadataService getService() {
        ServiceReference<ProductMetadataService> vServiceReference =
            aContext.getServiceReference(ProductMetadataService.class);
        if (vServiceReference != null) {
            return aContext.getService(vServiceReference);
        } else {
            // Each failed lookup logs again, so repeated calls while the bundle is down produce
            // one error per call.
            aLogger.error(ApiErrorCodes.EC_C5_100, "Service bundle ProductMetadataService not started");
            return null;
        }
    }

    @Override
    public ProductRepository getCurrentProductRepository() {
        if (getService() != null) {
            return getService().getCurrentProductRepository();
        } else {
            return null;
        }
    }

    @Override
    public void setCurrentProductRepository(ProductRepository pProductRepository) {
        // Without a registered service the repository is silently not stored, and the caller is
        // not told.
        if (getService() != null) {
            getService().setCurrentProductRepository(pProductRepository);
        }
    }

    @Override
    public Model getModelByID(String pModelID) {
        return getService() == null ? null : getService().getModelByID(pModelID);
    }

    @Override
    public HardwareVariant getHardwareVariant(Model pModel) {
        return getService() == null ? null : getService().getHardwareVariant(pModel);
    }

    @Override
    public Product getProductByModel(Model pModel) {
        return getService() == null ? null : getService().getProductByModel(pModel);
    }

}
