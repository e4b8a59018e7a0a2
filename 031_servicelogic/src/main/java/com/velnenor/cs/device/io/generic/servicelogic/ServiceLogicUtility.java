package com.velnenor.cs.device.io.generic.servicelogic;

import com.velnenor.cs.ma.domain.service.ServiceType;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Optional;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * Utility class for registering and looking up service logics and platform identificators in OSGi.
 */
public class ServiceLogicUtility {
    // constants for bundle properties/filters
    private static final String SERVICE_LOGIC = "SERVICE_LOGIC";
    private static final String PLATFORM_IDENTIFICATOR = "PLATFORM_IDENTIFICATOR";

    /**
     * Registration and lookup must build the same "hwPlatform@serviceType" key, for example
     * "P1@FLASH", or lookups find nothing.
     */
    private static final String SERVICE_LOGIC_KEY_DELIMITER = "@";

    private BundleContext aContext;

    public ServiceLogicUtility(BundleContext context) {
        aContext = context;
    }

    /**
     * Method to get a specific Service Logic object.
     *
     * The service logic object is registered in OSGi by its related HW platform and service type.
     * This method tries to find a previously registered service and if not able to find
     * a service, returns null.
     *
     * @param hwPlatform
     *            HWPlatform for which we need to obtain the Service
     * @param serviceType
     *            ServiceType for which we need to obtain the Service
     * @return Service Logic registered by its related HW platform and service type,
     *         otherwise null.
     */
    public GenericServiceLogic getServiceLogic(String hwPlatform, ServiceType serviceType) {
        try {
            // creating a filter name which consist of hwPlatform and serviceType.
            StringBuilder filter = new StringBuilder();
            // Values are inserted into the LDAP filter unescaped, so characters such as
            // parentheses or '*' in the platform name change the filter's meaning.
            filter.append(hwPlatform).append(SERVICE_LOGIC_KEY_DELIMITER).append(serviceType);

            // This uses the class's own bundle context rather than the one passed to the
            // constructor, which is used only for registration.
            BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();

            // creating a LDAP filter for obtaining the service registration with the
            // ldap filter.
            ServiceReference[] refs =
                    context.getServiceReferences(GenericServiceLogicFactory.class.getName(),
                            "(" + SERVICE_LOGIC + "=" + filter.toString() + ")");

            // With several matches only the first reference is used; a fresh instance comes from
            // the factory on every call.
            if (refs != null && refs.length > 0) {
                GenericServiceLogicFactory serviceLogicfactory =
                        (GenericServiceLogicFactory) context.getService(refs[0]);
                return serviceLogicfactory.getNewInstance();
            }
        } catch (InvalidSyntaxException e) {
            // A malformed filter becomes an unchecked exception; if nothing matches, null is
            // returned.
            throw new RuntimeException(e);
        }

        return null;
    }

    /**
     * Method to get a specific PlatformIdentificator object.
     *
     * The PlatformIdentificator object is registered in OSGi by its related HW platform.
     *
     * @param hwPlatform
     *            HWPlatform for which we need to obtain the Service
     * @return PlatformIdentificator registered for the desired HW Platform.
     */
    public Optional<PlatformIdentificator> getPlatformIdentificator(String hwPlatform) throws PlatformIdentificationException
    {
        try {
            BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();

            // creating a LDAP filter for obtaining the service registration with the
            // ldap filter.
            ServiceReference[] refs =
                    context.getServiceReferences(PlatformIdentificator.class.getName(),
                            "(" + PLATFORM_IDENTIFICATOR + "=" + hwPlatform + ")");

            if (refs != null && refs.length > 0)
            {
                PlatformIdentificator platformIdentificator = (PlatformIdentificator) context.getService(refs[0]);
                // getService can return null if the service went away after lookup, hence
                // ofNullable.
                return Optional.ofNullable(platformIdentificator);
            }
        } catch (InvalidSyntaxException e) {
            throw new PlatformIdentificationException("Failed to get platform identificator for HW Platform: " + hwPlatform, e);
        }

        return Optional.empty();
    }

    /**
     * Register service logic in OSGi. The service object is registered with OSGi
     * property SERVICE_LOGIC with value of hwPlatform along with service type appended
     * with @ for differentiation. They can later be retrieved in a LDAP filter search.
     *
     * @param hwPlatform
     *              HW platform name for which this service logic will be registered
     * @param serviceType
     *              The service type for registration
     * @param serviceLogicFactory
     *              Actual service logic object that will be registered for this
     *              hwPlatform and serviceType.
     * @return the registration of the service
     */
    public ServiceRegistration<?> addServiceLogic(String hwPlatform, ServiceType serviceType,
            GenericServiceLogicFactory serviceLogicFactory) {

        // The key format must stay identical to the one built in getServiceLogic.
        Dictionary<String, String> properties = new Hashtable<String, String>();
        StringBuilder filter = new StringBuilder();
        filter.append(hwPlatform).append(SERVICE_LOGIC_KEY_DELIMITER).append(serviceType);
        properties.put(SERVICE_LOGIC, filter.toString());

        ServiceRegistration<?> registeredService =
                aContext.registerService(GenericServiceLogicFactory.class.getName(), serviceLogicFactory, properties);

        return registeredService;
    }

    /**
     * Register PlatformIdentificator in OSGi. The service object is registered with OSGi
     * property PLATFORM_IDENTIFICATOR with value of hwPlatform.
     * They can later be retrieved in a LDAP filter search.
     *
     * @param hwPlatform
     *              HW platform name for which this service logic will be registered
     * @param platformIdentificator
     *              PlatformIdentificator object that will be registered for this
     *              hwPlatform.
     * @return the registration of the service
     */
    public ServiceRegistration<?> addPlatformSpecificIdentificator(String hwPlatform, PlatformIdentificator platformIdentificator)
    {
        Dictionary<String, String> properties = new Hashtable<String, String>();
        properties.put(PLATFORM_IDENTIFICATOR, hwPlatform);

        return aContext.registerService(PlatformIdentificator.class.getName(), platformIdentificator, properties);
    }
}
