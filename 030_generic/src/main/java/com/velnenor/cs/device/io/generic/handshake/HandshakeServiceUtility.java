package com.velnenor.cs.device.io.generic.handshake;

import com.velnenor.cs.osdeviceservice.api.VidPid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * Utility class for retrieving and adding Handshake services (without having to use service trackers).
 */
public class HandshakeServiceUtility {

    private static final String HANDSHAKE_VIDPID = "HANDSHAKE_VIDPID";
    private static final String HANDSHAKE_TYPE = "HANDSHAKE_TYPE";
    private static final String HANDSHAKE_BYTE = "HANDSHAKE_BYTE";
    private BundleContext aContext;

    /**
     * Static list, so filters added through any instance are shared by all instances. It only
     * grows, and each type registration adds one more filter.
     */
    private static List<Function<VidPid, String>> aVidPidFilters = new ArrayList<>();

    /**
     * Constructor
     *
     * @param pContext
     *            this bundles bundle context
     */
    public HandshakeServiceUtility(BundleContext pContext) {
        aContext = pContext;
    }

    /**
     * Retrieve a Handshake service based on a VidPid argument
     *
     * @param pVidPid
     * @return <code>GenericHandshake</code> if there is a matching one
     *         <code>null</code> if not.
     */
    public GenericHandshake getHandshakeVidPidService(VidPid pVidPid) {
        final List<ServiceReference<?>> vServiceReferences = getVidPidServiceReferences(pVidPid);

        // Exact VidPid matches are listed before type-filter matches, so an exact registration
        // always takes priority.
        if (!vServiceReferences.isEmpty()) {
            // The service is taken with getService and never released with ungetService.
            final GenericHandshakeFactory vHandshake = (GenericHandshakeFactory)aContext.getService(vServiceReferences.get(0));
            return vHandshake.getNewInstance();
        }

        return null;
    }

    private List<ServiceReference<?>> getVidPidServiceReferences(VidPid pVidPid) {
        try {
            List<ServiceReference<?>> vServiceReferences = new ArrayList<>();

            // Upper-cased with a fixed locale to match the registration side, which upper-cases
            // its values the same way.
            String vMatch = pVidPid.toString().toUpperCase(Locale.ENGLISH);
            ServiceReference<?>[] vVidPidServiceReferences = aContext.getServiceReferences(
                    GenericHandshakeFactory.class.getName(), "(" + HANDSHAKE_VIDPID + "=" + vMatch + ")");
            if (vVidPidServiceReferences != null) {
                vServiceReferences.addAll(Arrays.asList(vVidPidServiceReferences));
            }

            for (Function<VidPid, String> vFilter : aVidPidFilters) {
                // Each filter maps the VidPid to a device type, or to null when that filter does
                // not apply.
                vMatch = vFilter.apply(pVidPid);
                if (vMatch == null) {
                    continue;
                }
                vMatch = vMatch.toUpperCase(Locale.ENGLISH);
                ServiceReference<?>[] vTypeServiceReferences = aContext.getServiceReferences(
                        GenericHandshakeFactory.class.getName(), "(" + HANDSHAKE_TYPE + "=" + vMatch + ")");
                if (vTypeServiceReferences != null) {
                    vServiceReferences.addAll(Arrays.asList(vTypeServiceReferences));
                }
            }

            return vServiceReferences;
        } catch (InvalidSyntaxException pEx) {
            // Wraps the filter syntax error unchecked. It can only happen if a value contains LDAP
            // filter characters.
            throw new RuntimeException(pEx);
        }
    }

    /**
     * Retrieve a Handshake service based on a Byte argument
     *
     * @param pByte
     * @return <code>GenericHandshake</code> if there is a matching one
     *         <code>null</code> if not.
     */
    GenericHandshake getHandshakeByteService(Byte pByte) {
        try {
            if (pByte == null) {
                return null;
            }

            // Byte.toString gives a decimal value, for example 0x7E becomes "126". Upper-casing it
            // changes nothing but mirrors the registration.
            String vMatch = pByte.toString().toUpperCase(Locale.ENGLISH);

            ServiceReference<?>[] vServiceReferences = aContext.getServiceReferences(
                    GenericHandshakeFactory.class.getName(), "(" + HANDSHAKE_BYTE + "=" + vMatch + ")");
            if (vServiceReferences != null && vServiceReferences.length > 0) {
                final GenericHandshakeFactory vHandshake = (GenericHandshakeFactory)aContext.getService(vServiceReferences[0]);
                return vHandshake.getNewInstance();
            } else {
                return null;
            }
        } catch (InvalidSyntaxException pEx) {
            throw new RuntimeException(pEx);
        }
    }

    /**
     * Adds a Handshake service to the OSGi runtime with the specified VidPid.
     *
     * @param pVidPid
     * @param pHandshakeImpl Handshake service to add
     */
    public void addHandshakeVidPidService(VidPid pVidPid, GenericHandshakeFactory pHandshakeImpl) {
        addHandshakeService(pHandshakeImpl, HANDSHAKE_VIDPID, pVidPid.toString());
    }

    /**
     * Adds a Handshake service to the OSGi runtime with the specified Device type.
     *
     * @param pType
     * @param pHandshakeFactory
     * @param pVidPidFilter maps a VidPid to a device type, or null if it does not match
     */
    public synchronized void addHandshakeTypeService(String pType, GenericHandshakeFactory pHandshakeFactory, Function<VidPid, String> pVidPidFilter) {
        // The filter is added before the service is registered, and synchronized only guards this
        // instance against concurrent adds.
        aVidPidFilters.add(pVidPidFilter);
        addHandshakeService(pHandshakeFactory, HANDSHAKE_TYPE, pType);
    }

    private void addHandshakeService(GenericHandshakeFactory pHandshakeFactory, String pKey, String pValue) {
        Dictionary<String, String> vProperties = new Hashtable<>();
        // All stored values are upper-cased, so lookups must upper-case their match strings too.
        String vUpperCaseValue = pValue.toUpperCase(Locale.ENGLISH);
        vProperties.put(pKey, vUpperCaseValue);

        aContext.registerService(GenericHandshakeFactory.class.getName(), pHandshakeFactory, vProperties);
    }

    /**
     * Adds a Handshake service to the OSGi runtime with the specified initial byte.
     *
     * @param pByte
     * @param pHandshakeImpl Handshake service to add
     * @return the service registration of the handshaker service
     */
    public ServiceRegistration<?> addHandshakeByteService(Byte pByte, GenericHandshakeFactory pHandshakeImpl) {
        // Registered as decimal text, the same way getHandshakeByteService builds its match, so
        // both sides must keep the same format.
        String vMatch = pByte.toString().toUpperCase(Locale.ENGLISH);

        Dictionary<String, String> vProperties = new Hashtable<>();
        vProperties.put(HANDSHAKE_BYTE, vMatch);
        return aContext.registerService(GenericHandshakeFactory.class.getName(), pHandshakeImpl, vProperties);
    }

}
