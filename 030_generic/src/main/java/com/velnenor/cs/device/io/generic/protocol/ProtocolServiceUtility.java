package com.velnenor.cs.device.io.generic.protocol;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * Utility for getting/registering an GenericProtocol as a service.
 *
 */
public class ProtocolServiceUtility {

    private static final String PROTOCOL = "PROTOCOL";
    private BundleContext aContext;

    public ProtocolServiceUtility(BundleContext pContext) {
        aContext = pContext;
    }

    /**
     * Registers an instances of ProtocolFactory as a service.
     *
     * @param pProtocolKey the protocol key to identify the service return.
     * @param pProtocolFactory the factory implementation.
     */
    public ServiceRegistration<?> addProtocolService(String pProtocolKey,
                                                     GenericProtocolFactory pProtocolFactory) {
        Dictionary<String, String> vProtocolProperties = new Hashtable<>();
        vProtocolProperties.put(PROTOCOL, pProtocolKey);
        // The PROTOCOL property set here is the one matched by getProtocolService's filter.
        return aContext.registerService(GenericProtocolFactory.class.getName(),
                                                   pProtocolFactory,
                                                   vProtocolProperties);
    }

    /**
     * Get Protocol service.
     * <p>
     * Use {@link #addProtocolService(String, GenericProtocolFactory)} to register a service.
     *
     * @param pProtocolKey unique key to identify the right implementation.
     * @param pType of service
     * @return a new protocol instance, or null if no service is registered for the key.
     */
    public <T> T getProtocolService(String pProtocolKey, Class<T> pType) {
        try {
            // The key is put into the filter unescaped, the same as in
            // IdentificationServiceUtility.
            ServiceReference[] vServiceReferences =
                aContext.getServiceReferences(GenericProtocolFactory.class.getName(),
                                              '(' + PROTOCOL + '=' + pProtocolKey + ')');
            if (vServiceReferences == null || vServiceReferences.length <= 0) {
                return null;
            }
            // When several match, the first reference is used, and the service is never released.
            GenericProtocolFactory vProtocolFactory = (GenericProtocolFactory) aContext.getService(vServiceReferences[0]);
            // A ClassCastException is thrown when the new protocol does not implement pType.
            return pType.cast(vProtocolFactory.getNewInstance());
        } catch (InvalidSyntaxException pEx) {
            throw new RuntimeException(pEx);
        }
    }

}
