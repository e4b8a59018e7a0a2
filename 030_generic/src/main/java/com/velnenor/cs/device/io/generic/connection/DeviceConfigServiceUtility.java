package com.velnenor.cs.device.io.generic.connection;

import com.velnenor.cs.ma.fc.device.config.NetworkDeviceData;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.cs.osdeviceservice.api.VidPid;

import java.io.IOException;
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

/**
 * Utility class that handles storing and fetching of DeviceConfig OSGi services.
 * DeviceConfig services are stored either based on a certain VidPid string or
 * with a string identifying a device type. In the later case, there must be a matching
 * filter registered with this utility class.
 */
public class DeviceConfigServiceUtility
{
    /**Metatype for DeviceConfig OSGi services storing on Vid Pid value*/
    private static final String DEVICECONFIG_VIDPID = "DEVICECONFIG_VIDPID";

    /**Metatype for DeviceConfig OSGi services storing on product type*/
    private static final String DEVICECONFIG_TYPE = "DEVICECONFIG_TYPE";

    /**Current bundle context*/
    private BundleContext aContext;

    /**Store filters that are intended to matching for device configs that impact on many devices*/
    private static List<Function<VidPid, String>> aVidPidFilters = new ArrayList<>();


    /**
     * Constructor
     *
     * @param pContext BundleContext
     */
    public DeviceConfigServiceUtility( BundleContext pContext )
    {
        aContext = pContext;
    }


    /**
     * Get a DeviceConfig object that matches the Vid Pid of the DeviceNode in pDeviceNode.
     * Will fetch DeviceConfig OSGi service registered by either Vid Pid value or in case a matching
     * filter is found it will fetch any service matching the type of the device.
     * The fetched DeviceConfig object will also bind to pDeviceNode by creating and storing a
     * channel (DeviceConfig.resetChannel needs to be invoked).
     *
     * @param pDeviceNode Represents any connected device
     * @return DeviceConfig object that matches device and have a channel for communication with it
     * @throws IOException Failed to fetch and create channel for device
     */
    public synchronized DeviceConfig getDeviceConfigService( DeviceNode pDeviceNode ) throws IOException
    {
        // Returns null when no service matches or the bound config fails isValid; callers treat
        // null as an unsupported device.
        DeviceConfig vReturn = null;

        VidPid vVidPid = pDeviceNode.getVidPid();
        List< ServiceReference< ? > > vServiceReferences = getServiceReferences( vVidPid );
        if ( !vServiceReferences.isEmpty() )
        {
            // When several services match, the first wins: VidPid registrations are listed before
            // type matches, so an exact VidPid overrides a type config.
            DeviceConfig vDeviceConfig = ( DeviceConfig ) aContext.getService(
                    vServiceReferences.get( 0 ) );

            // Bind the device config to the connected device
            vReturn = vDeviceConfig.clone( vVidPid );
            vReturn.resetChannel( pDeviceNode );

            if ( !vReturn.isValid() )
            {
                vReturn = null;
            }
        }

        return vReturn;
    }


    /**
     * Add a DeviceConfig object that is registered by the Vid Pid of that device.
     *
     * @param pVidPid Vid and Pid of the device that pDeviceConfig references to
     * @param pDeviceConfig Configuration set for the device
     */
    public void addDeviceConfigService( VidPid pVidPid, DeviceConfig pDeviceConfig )
    {
        // Keys are upper-cased in addService and at lookup, so VidPid text matches regardless of
        // case.
        addService( pDeviceConfig, DEVICECONFIG_VIDPID, pVidPid.toString() );
    }


    /**
     * Add a DeviceConfig object that is registered by a certain string to
     * identify the device (for example "LYNX"). Will also register a filter for this
     * type through a filter.
     *
     * @param pType Name of the type
     * @param pDeviceConfig Configuration set for the device
     * @param pVidPidFilter Filter that returns a type String for a given VidPid
     */
    public synchronized void addDeviceConfigService( String pType, DeviceConfig pDeviceConfig,
            Function< VidPid, String > pVidPidFilter )
    {
        // The filter is added before the service is registered
        aVidPidFilters.add( pVidPidFilter );

        // The filter list is static, so filters added here apply to every instance of this
        // utility.
        addService( pDeviceConfig, DEVICECONFIG_TYPE, pType );
    }


    /**
     * Register a DeviceConfig object as OSGi service.
     *
     * @param pDeviceConfig DeviceConfig object
     * @param pKey Meta property name used when registering OSGi service
     * @param pValue Meta property value
     */
    private void addService( DeviceConfig pDeviceConfig, String pKey, String pValue )
    {
        Dictionary< String, String > vProperties =  new Hashtable<>();
        // Locale.ENGLISH keeps upper-casing independent of the platform locale.
        String vUpperCaseValue = pValue.toUpperCase( Locale.ENGLISH );
        vProperties.put( pKey, vUpperCaseValue );
        aContext.registerService( DeviceConfig.class.getName(), pDeviceConfig, vProperties );
    }


    /**
     * Get the Vid Pids of all DeviceConfig OSGi services registered by Vid Pid value; these are
     * the devices whose stale instances device cleanup removes.
     *
     * @return Vid Pid of each such service, in the order the framework gives them
     */
    public List< VidPid > getAllCleanUpDevices()
    {
        List< VidPid > vVidPids = new ArrayList<>();
        for ( ServiceReference< ? > vReference : getAllServiceReferences( DeviceConfig.class.getName() ) )
        {
            // The property holds VidPid.toString() upper-cased, e.g. "VID_0FCE&PID_ADDE"; type
            // registrations have none, and a zero Vid Pid gives the empty string.
            String vValue = ( String ) vReference.getProperty( DEVICECONFIG_VIDPID );
            if ( vValue != null && !vValue.isEmpty() )
            {
                String[] vParts = vValue.split( "&" );
                vVidPids.add( new VidPid( vParts[0].substring( "VID_".length() ),
                        vParts[1].substring( "PID_".length() ) ) );
            }
        }
        return vVidPids;
    }


    /**
     * Get the network devices that device cleanup removes: every NetworkDeviceData OSGi service.
     *
     * @return The registered network device data
     */
    public List< NetworkDeviceData > getDeviceCleanupNetworkDevices()
    {
        List< NetworkDeviceData > vNetworkDevices = new ArrayList<>();
        for ( ServiceReference< ? > vReference : getAllServiceReferences( NetworkDeviceData.class.getName() ) )
        {
            vNetworkDevices.add( ( NetworkDeviceData ) aContext.getService( vReference ) );
        }
        return vNetworkDevices;
    }


    /**
     * Get all references of the services registered under a class name.
     *
     * @param pClassName Name of the service class
     * @return The references, empty if there are none
     */
    private List< ServiceReference< ? > > getAllServiceReferences( String pClassName )
    {
        try
        {
            ServiceReference< ? >[] vReferences = aContext.getServiceReferences( pClassName, null );
            return vReferences == null ? new ArrayList<>() : Arrays.asList( vReferences );
        }
        catch ( InvalidSyntaxException pEx )
        {
            // No filter is given, so this cannot happen.
            throw new RuntimeException( pEx );
        }
    }


    /**
     * Get list of all serviceReferences stored that match a certain VidPid value.
     * Both DeviceConfig OSGi services registered by pVidPID and services registered by
     * a certain string will be returned. For the later service, the filter set will be applied
     * to VidPid to fetch that string.
     *
     * @param pVidPid Vid Pid instance
     * @return List of all ServiceReference objects that match pVidPid
     */
    private List< ServiceReference< ? > > getServiceReferences( VidPid pVidPid )
    {
        try
        {
            List< ServiceReference< ? > > vServiceReferences = new ArrayList<>();

            // The same upper-casing as addService; without it, registration and lookup could
            // disagree on case.
            String vMatch = pVidPid.toString().toUpperCase( Locale.ENGLISH );
            ServiceReference<?>[] vVidPidServiceReferences = aContext.getServiceReferences(
                    DeviceConfig.class.getName(),
                    "(" + DEVICECONFIG_VIDPID + "=" + vMatch + ")" );
            if ( vVidPidServiceReferences != null )
            {
                vServiceReferences.addAll( Arrays.asList( vVidPidServiceReferences ) );
            }

            // Every registered filter is consulted in insertion order, and each non-null result
            // adds its type matches to the list.
            for ( Function< VidPid, String > vFilter : aVidPidFilters )
            {
                // A filter returns null when the VidPid is not of its type; that filter is then
                // skipped.
                vMatch = vFilter.apply( pVidPid );
                if ( vMatch != null )
                {
                    ServiceReference<?>[] vTypeServiceReferences = aContext.getServiceReferences(
                            DeviceConfig.class.getName(),
                            "(" + DEVICECONFIG_TYPE + "=" + vMatch.toUpperCase( Locale.ENGLISH ) + ")" );
                    if ( vTypeServiceReferences != null )
                    {
                        vServiceReferences.addAll( Arrays.asList( vTypeServiceReferences ) );
                    }
                }
            }

            return vServiceReferences;
        }
        catch ( InvalidSyntaxException pEx )
        {
            // A malformed filter string is a programming error here, so it surfaces unchecked
            // instead of as IOException.
            throw new RuntimeException( pEx );
        }
    }
}
