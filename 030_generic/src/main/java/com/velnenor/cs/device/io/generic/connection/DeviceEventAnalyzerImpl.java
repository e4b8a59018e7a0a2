package com.velnenor.cs.device.io.generic.connection;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.connection.device.DeviceFactory;
import com.velnenor.cs.device.io.generic.connection.device.DeviceListener;
import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.device.io.generic.connection.guardian.DeviceGuardian;
import com.velnenor.cs.device.io.generic.connection.guardian.DeviceGuardianStore;
import com.velnenor.cs.device.io.generic.connection.location.PhysicalLocation;
import com.velnenor.cs.device.io.generic.connection.location.PhysicalLocationFactory;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.NotValidDeviceConnectedEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ValidDeviceConnectedEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.YubiKeyEvent;
import com.velnenor.cs.ma.fc.device.channel.DeviceInfo;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.osdeviceservice.api.DeviceEventAnalyzer;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.cs.osdeviceservice.api.DeviceNodeEvent;
import com.velnenor.cs.osdeviceservice.api.OSDeviceService;
import com.velnenor.cs.osdeviceservice.api.USBLocation;
import com.velnenor.cs.osdeviceservice.api.UniqueDeviceId;

import java.io.IOException;
import java.util.Optional;
import java.util.UUID;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 *<pre>
 * Analyzer of device events. Responsible for handling connected and
 * disconnected devices. In other words calling device add and remove apis of
 * the device. Additionally this analyzer adds and removes
 * guards to the devices.
 * </pre>
 */
public class DeviceEventAnalyzerImpl implements DeviceEventAnalyzer
{
    /**Logger*/
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**Manufacturer Id of supported Xperia devices*/
    private static final String MANUFACTOR_ID = "Sony";

    /** Service for handling USB devices */
    private OSDeviceService aOSDeviceService;

    /** Instance responsible for creating devices */
    private final DeviceFactory aDeviceFactory;

    /** Instance responsible for storing devices and device guardians */
    private final DeviceGuardianStore aDeviceGuardianStore;

    /** Instance responsible for registering and unregistering devices to protocol controller service */
    private final DeviceListener aDeviceListener;


    /**
     * Constructor.
     *
     * @param pOSDeviceService       OSDeviceService used to get more data about the device
     * @param pDeviceFactory         Factory to create devices
     * @param pDeviceGuardianStore   Store for devices and their guards
     * @param pDeviceTracker         Instance responsible for registering and unregistering
     *                               devices to protocol controller service
     */
    public DeviceEventAnalyzerImpl(OSDeviceService pOSDeviceService,
        DeviceFactory pDeviceFactory,
        DeviceGuardianStore pDeviceGuardianStore, DeviceListener pDeviceTracker)
    {
        aOSDeviceService = pOSDeviceService;
        aDeviceFactory = pDeviceFactory;
        aDeviceGuardianStore = pDeviceGuardianStore;
        aDeviceListener = pDeviceTracker;
    }

    @Override
    public synchronized void analyze( DeviceNodeEvent pEvent )
    {
        aLogger.debug( "Analyzing Device Event: " + pEvent.getType() );
        try
        {
            DeviceNode vDeviceNode = pEvent.getDeviceNode();
            if ( pEvent.getType() == DeviceNodeEvent.EventType.DEVICE_ADDED )
            {
                // A fresh random session id tags all log lines for this connection and goes with
                // the device to the listener.
                deviceAdded( vDeviceNode, UUID.randomUUID().toString() );
            }
            else
            {
                deviceRemoved( vDeviceNode );
            }
        }
        catch ( Exception pException )
        {
            // All failures are logged and swallowed so one bad event does not stop later events
            // from being analyzed.
            aLogger.error( ConnectionErrorCodes.EC_A3_201,
                "Exception while processing device event: ", pException );
        }
    }


    /**
     * Handles added devices. Two cases.<br>
     * <ul>
     *     <li>New devices
     *     <li>Restarting devices
     * </ul>
     *
     * @param pDeviceNode Node of recently connected device
     * @param pSessionID  The session id of this device
     */
    @SuppressWarnings( "PMD.AvoidCatchingGenericException" )
    private void deviceAdded( DeviceNode pDeviceNode, String pSessionID )
    {
        String vUSBPath = null;
        USBLocation vUSBLocation;
        PhysicalLocation vPhysicalLocation;
        DeviceGuardian vDeviceGuardian = null;

        try
        {
            aLogger.bindToSession( pSessionID );

            DeviceConfig vDeviceConfig = getDeviceConfig( pDeviceNode );

            if ( vDeviceConfig == null )
            {
                // A YubiKey has no DeviceConfig; it is reported as an event instead of being
                // handled as unsupported.
                if ( pDeviceNode.getVidPid().isValidOTPYubiKey() )
                {
                    aLogger.debug( "YubiKey added: " + pDeviceNode );
                    sendEvent( new YubiKeyEvent( true ) );
                }
                else
                {
                    aLogger.debug( "DeviceConfig null for device node: " + pDeviceNode );
                    aDeviceFactory.handleUnsupportedDevice( pDeviceNode );
                }
            }
            else if ( !vDeviceConfig.getChannel().isValid() )
            {
                sendEvent( new NotValidDeviceConnectedEvent( pDeviceNode.getFriendlyName() ) );
                aLogger.debug( "DeviceChannel was invalid for node: " + pDeviceNode );
                aDeviceFactory.handleUnsupportedDevice( pDeviceNode );
            }
            else if ( !aDeviceFactory.checkDeviceFilter( pDeviceNode, vDeviceConfig) )
            {
                aLogger.debug( "Device filter stopped device node: " + pDeviceNode );
                aDeviceFactory.handleUnsupportedDevice( pDeviceNode );
            }
            else
            {
                // May throw IOException when the OS lookup fails; the outer catch then drops the
                // device.
                vUSBLocation = getUSBLocation( pDeviceNode );

                aLogger.debug( "Accepting device node:\n" + pDeviceNode );
                sendEvent( new ValidDeviceConnectedEvent( pSessionID ) );

                // Fallback order is OS location, then MTP device info, then the unique device id
                // text.
                if ( vUSBLocation == null )
                {
                    aLogger.warn( ConnectionErrorCodes.EC_A3_202,
                            "USBLocation==null, Checking if this is an MTP channel" );
                    vUSBLocation = getUSBLocationFromDeviceInfo( vDeviceConfig );
                }

                try
                {
                    if ( vUSBLocation == null && pDeviceNode.getUniqueDeviceId() != null )
                    {
                        vUSBPath = pDeviceNode.getUniqueDeviceId().getUniqueDeviceId();
                        // The port is the text after the last '&'. With no '&', lastIndexOf gives
                        // -1, the index becomes 0 and the whole id is taken, so the check below
                        // always passes.
                        int vIndex = vUSBPath.lastIndexOf( '&' ) + 1;
                        if ( vIndex != -1 )
                        {
                            String vUSBPort = vUSBPath.substring( vIndex, vUSBPath.length() );
                            aLogger.warn( ConnectionErrorCodes.EC_A3_202,
                                    String.format( "USBLocation==null, using fallback and setting " +
                                            "USBpath to %s and port to %s", vUSBPath, vUSBPort ) );
                            long vUSBPortNumber;
                            try
                            {
                                vUSBPortNumber = Long.parseLong( vUSBPort );
                            }
                            catch ( NumberFormatException vEx )
                            {
                                // A non-numeric tail such as "ABC" gives port 0 instead of
                                // rejecting the device.
                                vUSBPortNumber = 0;
                                aLogger.warn( ConnectionErrorCodes.EC_A3_202,
                                        String.format( "USBLocation==null, Failed to parse " +
                                            "port number. Setting it to %d", vUSBPortNumber ) );
                            }
                            vUSBLocation = new USBLocation( pDeviceNode.getUniqueDeviceId()
                                    .getUniqueDeviceId(), vUSBPortNumber,
                                    new String[]{ }, new long[]{ }, "Unknown Speed" );
                        }
                    }
                }
                catch ( Exception vEx )
                {
                    aLogger.error( ConnectionErrorCodes.EC_A3_202,
                            "Ignoring, USBLocation null: " + pDeviceNode, vEx );
                    // Returns without adding the device; the finally block still clears the
                    // session binding.
                    return;
                }

                if ( vUSBLocation != null )
                {
                    pDeviceNode.setUSBLocation( vUSBLocation );
                    vPhysicalLocation = PhysicalLocationFactory.create( vUSBLocation );
                    // The guardian store is keyed by physical location, so a device coming back on
                    // the same port finds its guardian.
                    vDeviceGuardian = aDeviceGuardianStore.get( vPhysicalLocation );

                    if ( vDeviceGuardian == null )
                    {
                        aLogger.debug( "Adding a fresh device:\n" + pDeviceNode );

                        addDeviceToGuardianStore( vDeviceConfig, vPhysicalLocation );
                        // Read back from the store so the guardian that is opened is the stored
                        // one.
                        vDeviceGuardian = aDeviceGuardianStore.get( vPhysicalLocation );
                        vDeviceGuardian.openChannel();

                        USBDevice vDevice = vDeviceGuardian.getDevice();
                        // The listener is told only after the channel opens; if opening throws,
                        // the catch removes the guardian and no add is reported.
                        aDeviceListener.deviceAdded( vDevice, pSessionID );
                    }
                    else if ( vDeviceGuardian.isRestarting() )
                    {
                        aLogger.debug( "Adding a restarting device: " + pDeviceNode );

                        GenericChannel vChannel = vDeviceConfig.getChannel();

                        // The guardian is removed before its channel is swapped and re-added
                        // afterwards, so the store re-indexes it under the new channel's identity.
                        vDeviceGuardian.closeChannel();
                        aDeviceGuardianStore.remove( vDeviceGuardian );

                        vDeviceGuardian.updateDeviceChannel( vChannel );
                        vDeviceGuardian.openChannel();
                        vDeviceGuardian.finilizeRestartingDevice();

                        aDeviceGuardianStore.add( vDeviceGuardian );
                    }
                    else
                    {
                        // A second add for a guardian that is connected and not restarting is
                        // ignored, keeping one guardian per location.
                        aLogger.info( "Ignoring already connected device: " + pDeviceNode );
                    }
                }
                else
                {
                    aLogger.error( ConnectionErrorCodes.EC_A3_202,
                            "Ignoring, USBLocation null: " + pDeviceNode );
                }
            }
        }
        catch ( Exception pEx )
        {
            aLogger.info( "Supressing exception when adding and opening channel: "
                    + pEx.getMessage() );
            aLogger.debug( "Device node: " + pDeviceNode + " will be removed from guardian store" );
            aLogger.trace( pEx );

            // Only set once a guardian was looked up, so failures before that point leave the
            // store untouched.
            if ( vDeviceGuardian != null )
            {
                vDeviceGuardian.closeChannel();
                aDeviceGuardianStore.remove( vDeviceGuardian );
            }
        }
        finally
        {
            // Always runs so session ids from one device do not leak into logs for the next event.
            aLogger.removeSessionBindings();
        }
    }


    /**
     * Used to get the USB location from the manufacturer and serial number using
     * Android MTP channel in case the USBLocation is not exposed in the Windows OS
     *
     * @param pDeviceConfig Device configuration of the connected device
     * @return USBLocation built from the device info, or null if none could be made
     */
    private static USBLocation getUSBLocationFromDeviceInfo( DeviceConfig pDeviceConfig )
    {
        USBLocation vResult = null;
        GenericChannel vChannel = pDeviceConfig.getChannel();
        try
        {
            try
            {
                vChannel.open();
            }
            catch ( IOException pException )
            {
                // for some unknown reason the first open fails. Will try once more.
                aLogger.trace( "For some unknown reason the first open fails. Will try once more.",
                        pException );
                // A second open failure propagates to the outer catch, which logs it and returns
                // null.
                vChannel.open();
            }
            DeviceInfo vDeviceInfo = vChannel.getDeviceInfo();
            if ( ( vDeviceInfo != null ) && ( vDeviceInfo.getManufacturer() != null ) )
            {
                // Only Sony devices get a location; its port field is the serial's hash, so the
                // same serial maps to the same location each time.
                if ( vDeviceInfo.getManufacturer().trim().equalsIgnoreCase( MANUFACTOR_ID ) )
                {
                    // A null serial number throws here and is caught below, giving null.
                    vResult = new USBLocation( vDeviceInfo.getManufacturer(),
                            vDeviceInfo.getSerialNumber().hashCode(),
                            new String[]{ }, new long[]{ }, "Unknown Speed" );
                }
                else
                {
                    aLogger.debug( "Not a Sony device, Manufacturer: "
                            + vDeviceInfo.getManufacturer() );
                }
            }
        }
        catch ( Exception pEx )
        {
            aLogger.warn( ConnectionErrorCodes.EC_A3_202, "No device info", pEx );
        }
        finally
        {
            try
            {
                // The channel is closed on every path, so deviceAdded later opens it again through
                // the guardian.
                vChannel.close();
            }
            catch ( IOException pEx )
            {
                aLogger.warn( ConnectionErrorCodes.EC_A3_202, "Failed to close channel", pEx );
            }
        }
        return vResult;
    }


    /**
     * Get a device config object that matches the connected device.
     * This will iterate through all registered DeviceConfig OSGi services
     * and query its VidPid. If any match, return that device config.
     *
     * @param pDeviceNode The information about the connected device
     * @return DeviceConfig that matches the Vid Pid of the connected device or null if none exists
     * @throws IOException Failed to find a matching DeviceConfig
     */
    private DeviceConfig getDeviceConfig( DeviceNode pDeviceNode ) throws IOException
    {
        aLogger.debug( "Fetching a device config for connected device" );
        // A new utility is built per call from this bundle's context; its filters are static and
        // so are shared.
        BundleContext vBundleContext = FrameworkUtil.getBundle( this.getClass() ).getBundleContext();
        DeviceConfigServiceUtility vDeviceConfigServiceUtility =
                new DeviceConfigServiceUtility( vBundleContext );
        return vDeviceConfigServiceUtility.getDeviceConfigService( pDeviceNode );
    }


    /**
     * Handles removed devices. Two cases.<br>
     * <ul>
     *     <li>Regular disconnect
     *     <li>Device that will restart
     * </ul>
     *
     * @param pDeviceNode Node of recently disconnected device
     */
    private void deviceRemoved( DeviceNode pDeviceNode )
    {
        UniqueDeviceId vUniqueDeviceId = pDeviceNode.getUniqueDeviceId();
        // Lookup is by unique device id, so removal does not depend on having a USB location.
        DeviceGuardian vDeviceGuardian = aDeviceGuardianStore.get( vUniqueDeviceId );
        if ( vDeviceGuardian != null )
        {
            aLogger.debug( LoggerInterface.EmmaMarker.DEVICE_REMOVED, "Removing device:\n"
                + pDeviceNode );
            // The channel is closed even for restarting devices; their guardian stays stored so
            // the next add can reuse it.
            vDeviceGuardian.closeChannel();

            if ( !vDeviceGuardian.isRestarting() )
            {
                USBDevice vDevice = vDeviceGuardian.getDevice();
                aDeviceListener.deviceRemoved( vDevice );
                // The listener is told before the guardian leaves the store.
                aDeviceGuardianStore.remove( vDeviceGuardian );
                aLogger.debug( "Device was completely removed" );
            }
        }
        else if ( pDeviceNode.getVidPid().isValidOTPYubiKey() )
        {
            aLogger.debug( "YubiKey removed: " + pDeviceNode );
            sendEvent( new YubiKeyEvent( false ) );
        }
    }


    /**
     * Add a new devices with its guardian to storage dedicated for Android devices.
     * Used when devices officially connects to the protocol controller.
     *
     * @param pDeviceConfig Information about the connected device
     * @param pLocation USB location of device
     */
    private void addDeviceToGuardianStore( DeviceConfig pDeviceConfig, PhysicalLocation pLocation )
    {
        USBDevice vDevice = aDeviceFactory.createDevice( pDeviceConfig, pLocation );
        DeviceGuardian vDeviceGuardian = new DeviceGuardian( vDevice );
        aDeviceGuardianStore.add( vDeviceGuardian );
    }


    /**
     * Tries to maintain the USBLocation for an android device
     *
     * @param pDeviceInfo DeviceNode from which to read the USBLocationn
     * @return USBLocation information for the device originating from pDeviceInfo
     * @throws IOException in case getting the USBLocation information fails
     */
    private USBLocation getUSBLocation( DeviceNode pDeviceInfo ) throws IOException
    {
        try
        {
            UniqueDeviceId vDeviceID = pDeviceInfo.getUniqueDeviceId();
            USBLocation vLocation = aOSDeviceService.getUSBLocation( vDeviceID );
            if ( vLocation == null )
            {
                // Some devices expose a location only on their parent node, so that is tried
                // second.
                vDeviceID = pDeviceInfo.getParentUniqueDeviceId();
                vLocation = aOSDeviceService.getUSBLocation( vDeviceID );
            }
            if ( vLocation == null )
            {
                return null;
            }
            pDeviceInfo.setUSBLocation( vLocation );
            return vLocation;
        }
        catch ( IllegalArgumentException pEx )
        {
            String vMessage = "No device USB location  found for device, removing device: "
                    + pDeviceInfo;
            aLogger.error( ConnectionErrorCodes.EC_A3_202, vMessage, pEx );
            // Both failure kinds become IOException with the same message; only the logged error
            // code differs.
            throw new IOException( vMessage );
        }
        catch ( IOException pEx )
        {
            String vMessage = "No device USB location  found for device, removing device: "
                + pDeviceInfo;
            aLogger.error( ConnectionErrorCodes.EC_A3_203, vMessage, pEx );
            throw new IOException( vMessage );
        }
    }

    /**
     * Sends given event to the event service if available against the current bundle context
     * @param pEvent
     *  The event to send
     */
    private void sendEvent( Event pEvent )
    {
        // If no EventService is registered, the event is silently dropped.
        getEventService().ifPresent( pEventService -> pEventService.postEvent( pEvent ) );
    }

    /**
     * Gets the event service if available against the current bundle context
     * @return
     *  An optional with the event service or empty if not present
     */
    private Optional< EventService > getEventService()
    {
        return Optional.ofNullable(
                LookupServices.getServiceFromBundle( this.getClass(),
                EventService.class ) );
    }
}
