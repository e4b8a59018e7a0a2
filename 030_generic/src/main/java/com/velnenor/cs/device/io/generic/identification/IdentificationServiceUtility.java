package com.velnenor.cs.device.io.generic.identification;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * Utility for getting/registering an IdentificationRunner as a service.
 *
 */
public class IdentificationServiceUtility {

    public static final String IDENTIFICATION = "IDENTIFICATION";
    private BundleContext aContext;

    public IdentificationServiceUtility(BundleContext pContext) {
        aContext = pContext;
    }

    /**
     * Get Identification service.
     *
     * @param pIdentificationKey unique key to identify the right implementation.
     * @return a new identification runner, or null if no service is registered for the key.
     */
    public IdentificationRunner getIdentificationService(String pIdentificationKey) {
        try {
            // The key is placed in an LDAP-style filter unescaped. A key holding parentheses or
            // '*' changes the filter or makes it invalid.
            ServiceReference[] vServiceReferences =
                aContext.getServiceReferences(GenericIdentificationFactory.class.getName(),
                                              '(' + IDENTIFICATION + '=' + pIdentificationKey + ')');
            // A null or empty array means no factory is registered for the key, and callers must
            // handle the null return.
            if (vServiceReferences == null || vServiceReferences.length <= 0) {
                return null;
            }
            // When several factories match, the first reference returned by the framework is used.
            // The service is never released with ungetService.
            GenericIdentificationFactory vIdentification = (GenericIdentificationFactory) aContext.getService(vServiceReferences[0]);
            // Each call asks the factory for a new runner, so runners are not shared between
            // callers.
            return vIdentification.getNewInstance();
        } catch (InvalidSyntaxException pEx) {
            // A bad filter can only come from the key's content, so it is rethrown unchecked.
            throw new RuntimeException(pEx);
        }
    }

    /**
     * Registers an instances of IdentificationFactory as a service.
     *
     * @param pIdentificationKey the protocol identification to identify the service return.
     * @param pIdentificationFactory the factory implementation.
     */
    public ServiceRegistration<?> addIdentificationService(String pIdentificationKey,
        GenericIdentificationFactory pIdentificationFactory) {
        Dictionary<String, String> vIdentificationProperties = new Hashtable<>();
        vIdentificationProperties.put(IDENTIFICATION, pIdentificationKey);
        // Callers keep the returned registration and use it to unregister the factory.
        return aContext.registerService(GenericIdentificationFactory.class.getName(),
                                                   pIdentificationFactory,
                                                   vIdentificationProperties);
    }
}
