/*
 * Turns integer device-session result codes into fixed English descriptions for logs and server
 * reports. A static initializer fills a HashMap once when the class loads, then publishes it as an
 * unmodifiable map in DESCRIPTION_MAP. getTranslationMap hands out that same map, and
 * translateToServerDecription looks up one code and falls back to UNKNOWN when the code has no
 * entry. The class cannot be instantiated, and every member that uses the map is static.
 */
package com.velnenor.cs.ma.fc.core.adapter.devicesession.tracking;

import com.velnenor.cs.ma.fc.domain.devicesession.DeviceSessionResultCodes;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles translations of result codes to a descriptive and predefined text. Intended to be used in
 * reports to server. Thread safe.
 */
public final class DeviceSessionResultCodeTranslator implements DeviceSessionResultCodes
{

    /**
     * Gets the text "Unknown".
     */
    public static final String UNKNOWN = "Unknown";

    /**
     * Map containing descriptions of predefined result codes.
     */
    public static final Map<Integer, String> DESCRIPTION_MAP;

    /**
     * Runs once, when the class is initialized, so the map is fully populated before any static
     * method or field access can reach DESCRIPTION_MAP.
     */
    static
    {
        // Filled through a local variable that never escapes, so no outside code can change it
        // after it is wrapped. Because it is a HashMap, a later put with the same key silently
        // replaces the earlier description.
        final Map<Integer, String> vDescriptionMap = new HashMap<>();

        // Code 0 is the only success entry. The group headings below are not split by sign: the
        // Device group, for example, holds both 12 and -28.
        vDescriptionMap.put(0, "Service successful");

        // User
        vDescriptionMap.put(2, "No service selected");
        vDescriptionMap.put(3, "No matching services found");
        vDescriptionMap.put(4,
                "User closed application before use case completion");
        vDescriptionMap.put(5, "Already latest software");
        vDescriptionMap.put(6, "User cancelled service download");
        vDescriptionMap.put(9,
                "Service deleted or access revoked");
        // Service
        vDescriptionMap.put(-2, "Client database corrupted");
        vDescriptionMap.put(-3, "File(s) could not be downloaded");
        vDescriptionMap.put(-4, "Service synchronization failed");
        // This is a mapped description for code -9 and is a different string from UNKNOWN. Callers
        // can therefore tell an explicit -9 ("Unknown error") apart from an unmapped code
        // ("Unknown") and from -9999 ("Error unknown").
        vDescriptionMap.put(-9, "Unknown error");
        // Device
        vDescriptionMap.put(12, "Memory Card missing");
        vDescriptionMap.put(11, "The service is N/A for the connected device");
        vDescriptionMap.put(-28, "Device disconnected");
        vDescriptionMap.put(29, "Device management stopped, device not available");
        vDescriptionMap.put(-32, "Activation Dongle unavailable");
        vDescriptionMap.put(24, "The connected device has reached end of support");
        vDescriptionMap.put(-30, "Server or CDN communication error");
        vDescriptionMap.put(15, "The phone is already activated, no activation need");
        vDescriptionMap.put(25, "Detected boot loader relock (warranty void)");
        vDescriptionMap.put(26, "Detected locked boot loader (XFT)");
        vDescriptionMap.put(21, "Battery level below threshold");
        vDescriptionMap.put(27, "Insufficient disk space");
        vDescriptionMap.put(28, "Host IP not determined or network unreachable");
        vDescriptionMap.put(30, "The device is blocked.");

        // Misc
        vDescriptionMap.put(17, "User not authorized");
        // Code 20 is overwritten by the following entry.
        vDescriptionMap.put(20, "Application configuration error");
        // Because this put replaces the previous one, a lookup of 20 returns "Mismatch between
        // config and local json".
        vDescriptionMap.put(20, "Mismatch between config and local json");
        vDescriptionMap.put(16, "Modified secure software detected");
        vDescriptionMap.put(14, "Detected controlled rooting (warranty void)");
        vDescriptionMap.put(13, "User not allowed to use activation dongle");
        vDescriptionMap.put(-104, "Channel Communication Failed");
        vDescriptionMap.put(-105, "Device error report");
        vDescriptionMap.put(-106, "Protocol error");
        vDescriptionMap.put(-107, "Local IO error");
        vDescriptionMap.put(-108, "Protocol construction error");
        vDescriptionMap.put(-109, "Server post processing of file has failed");
        vDescriptionMap.put(-110,
                "Server post processing report mismatched file size");
        vDescriptionMap.put(-112,
                "Compression differs between service and metadata");
        vDescriptionMap.put(-113,
                "Local file missing (after starting flash)");
        vDescriptionMap.put(-114, "Service has a faulty configuration");
        vDescriptionMap.put(-36, "Handshake with device failed");
        vDescriptionMap.put(8, "Application forced to terminate");
        vDescriptionMap.put(7,
                "Offline without matching local service");
        vDescriptionMap.put(18,
                "Offline with matching local service");
        vDescriptionMap.put(19,
                "The device was disconnected while downloading");
        vDescriptionMap.put(-31, "An uncaught exception was encountered");
        vDescriptionMap.put(-10, "Internal error in client");
        vDescriptionMap.put(-33, "Hardware corrupt");
        vDescriptionMap.put(-34, "Phone memory has too many bad blocks");
        vDescriptionMap.put(-35,
                "Identification not configured for device");
        vDescriptionMap.put(-111, "Missing required device identifier");
        vDescriptionMap.put(-103, "Bundle logic missing");
        vDescriptionMap.put(-102, "Could not read/parse device id");

        // S1 codes
        vDescriptionMap.put(-300, "S1 back up of data area failed");
        vDescriptionMap.put(-301, "S1 restore of data area failed");
        vDescriptionMap.put(-302, "S1 bind to hardware failed");
        vDescriptionMap.put(-303, "S1 send TA file failed");
        vDescriptionMap.put(-304, "S1 send file failed (general)");
        vDescriptionMap.put(-305, "S1 send zip file failed");
        vDescriptionMap.put(-306, "S1 version information retrieval failed");
        vDescriptionMap.put(-307, "S1 set loader configuration failed");
        vDescriptionMap.put(-308, "S1 data area access failed");
        vDescriptionMap.put(-309, "S1 shutdown failed");
        vDescriptionMap.put(-310, "S1 read simlock failed");
        vDescriptionMap.put(-311, "S1 get partition list failed");
        vDescriptionMap.put(-312, "S1 get partition list version failed");
        vDescriptionMap.put(-313, "S1 read memory image failed");

        // DFU codes
        vDescriptionMap.put(-400, "DFU read phone info failed");
        vDescriptionMap.put(-401, "DFU send file failed");

        // Activation Dongle
        vDescriptionMap.put(23,
                "Activation dongle software not installed");

        // YubiKey
        vDescriptionMap.put(-800, "YubiKey not registered");
        vDescriptionMap.put(-801, "YubiKey dongle is not activated");
        vDescriptionMap.put(-802, "YubiKey token is invalid");
        vDescriptionMap.put(-803, "YubiKey token has expired");
        vDescriptionMap.put(-804, "YubiKey can't be validated");
        vDescriptionMap.put(-805, "Not authorized");
        vDescriptionMap.put(-806, "YubiKey used on other client");

        // SECS
        vDescriptionMap.put(-900, "SECS SIMLock signing failed");
        vDescriptionMap.put(-901, "SECS Remote Lock signing failed");
        vDescriptionMap.put(-902, "SECS SAKE Authentication failed");

        // Unspecified errors.
        vDescriptionMap.put(-9999, "Error unknown");

        // Wrapping makes put, remove and clear on DESCRIPTION_MAP or on the result of
        // getTranslationMap throw UnsupportedOperationException. Any new code must therefore be
        // added inside this block, before this line.
        DESCRIPTION_MAP = Collections.unmodifiableMap(vDescriptionMap);
    }

    /**
     * Private constructor, no instance creation allowed.
     */
    private DeviceSessionResultCodeTranslator()
    {
        // Nothing to do here.
    }

    /**
     * Gives the translation map.
     *
     * @return The translation map.
     */
    public static Map<Integer, String> getTranslationMap()
    {
        // Returns the same unmodifiable instance every time, not a copy, so callers can iterate
        // over it but cannot alter it.
        return DESCRIPTION_MAP;
    }

    /**
     * Translates input to a reasonable message to insert into logs and reports. Codes without a
     * predefined description are translated to "Unknown".
     *
     * @param pResultCode the source code to translate.
     * @return The readable message based on the integer.
     */
    public static String translateToServerDecription(final int pResultCode)
    {
        // An absent key is the only case that leads to the fallback, because every stored value is
        // a non-null literal. For example, 5 maps to "Already latest software", and 20 yields the
        // overriding entry.
        if (DESCRIPTION_MAP.containsKey(pResultCode))
        {
            return DESCRIPTION_MAP.get(pResultCode);
        }

        // Reached for any code without an entry, such as 1, 10 or -1, none of which is put in the
        // static block.
        return UNKNOWN;
    }

}
