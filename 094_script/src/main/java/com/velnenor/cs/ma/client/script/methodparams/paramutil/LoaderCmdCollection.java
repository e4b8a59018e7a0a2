/*
 * Decides which loader commands a device I/O classification offers and which data values each
 * command accepts. A classification string is resolved through a static map to a
 * ProtocolSupportInterface, falling back to OldProtocolsProtocolSupport when the string is not a
 * key. Each command name is then mapped to one or more COMMAND flags that the protocol is asked
 * about. getLoaderCommands filters the fixed command array this way, and getEligableDataValues
 * builds the value choices, where null means no data, {""} means free text and anything else is a
 * fixed list. The map is filled once in the static initializer and the code here never changes it
 * afterwards.
 */
package com.velnenor.cs.ma.client.script.methodparams.paramutil;

import com.velnenor.cs.ma.client.script.protocolsupport.A2ProtocolSupport;
import com.velnenor.cs.ma.client.script.protocolsupport.BHQProtocolSupport;
import com.velnenor.cs.ma.client.script.protocolsupport.CalypsoArimaProtocolSupport;
import com.velnenor.cs.ma.client.script.protocolsupport.CalypsoFoxconnProtocolSupport;
import com.velnenor.cs.ma.client.script.protocolsupport.ICProtocolSupport;
import com.velnenor.cs.ma.client.script.protocolsupport.OldProtocolsProtocolSupport;
import com.velnenor.cs.ma.client.script.protocolsupport.ProtocolSupportInterface;
import com.velnenor.cs.ma.client.script.protocolsupport.ProtocolSupportInterface.COMMAND;
import com.velnenor.cs.ma.client.script.protocolsupport.ProtromProtocolSupport;
import com.velnenor.cs.ma.client.script.protocolsupport.S1ProtocolSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Convenience methods regarding loader commands and the parameters they accept.
 */
public class LoaderCmdCollection {

    /**
     * Keyed by exact lowercase strings; HashMap lookups are case-sensitive, so "S1" is not found
     * and gets the old-protocol fallback. One instance per key is shared by every caller.
     */
    private static final Map<String, ProtocolSupportInterface> aPlatformCapabilities = new HashMap<>();
    static {
        // The seven keys registered here are exactly what getIOClassificationTypes returns, so
        // adding an entry makes it selectable there.
        aPlatformCapabilities.put("ic", new ICProtocolSupport());
        aPlatformCapabilities.put("a2protrom", new ProtromProtocolSupport());
        aPlatformCapabilities.put("a2application", new A2ProtocolSupport());
        aPlatformCapabilities.put("s1", new S1ProtocolSupport());
        aPlatformCapabilities.put("calypsofoxconn", new CalypsoFoxconnProtocolSupport());
        aPlatformCapabilities.put("calypsoarima", new CalypsoArimaProtocolSupport());
        aPlatformCapabilities.put("bhq1", new BHQProtocolSupport());
    }

    /** List of all loadercommands. */
    private static final String[] ALL_LOADER_COMMANDS = new String[]{
        "startfs",
        "startup",
        "shutdown",
        "reset",
        "getmemoryproperty",
        "readandstoreallgdfs",
        "storetelemetricdata",
        "calcdynamicsignature",
        "getflashstatistics",
        "handshake",
        "password",
        "biterrorscan",
        "setECCmode",
        "phonelockreset",
        "readOTP",
        "irmaprep",
        "startgdfs",
        "closegdfs",
        "getfreemem",
        "readcertcolor",
        "readcertCID",
        "readcertversion",
        "btprep",
        "setflashprops",
        "forcestartfs",
        "forcestartgdfs",
        "readgdfs",
        "writegdfs",
        "readgdfsall",
        "geteromversion",
        "setflafla",
        "flashcomplete",
        "formatMS",
        "readytoreceive",
        "readinformation",
        "gets1simlockstatus",
        "setbootloaderflag",
        "setmemorycardid",
        "getmemorycardid",
        "setmemorycardversion",
        "getmemorycardversion",
        "getcameradrvversion",
        "phonereset",
        "bindtohw",
        "dumpflash",
        "restoreflash",
        "resetcounters",
        "getdrmstatus",
        "enableUSBhighspeed"
    };

    /**
     * True whenever getEligableDataValues returns non-null, which includes free-text {""} results
     * and an empty array from readOTP or readinformation when the protocol supports none of the
     * info commands. A null cmdName gives false.
     */
    public static boolean mustHaveData(final String ioClassification, final String cmdName) {
        return getEligableDataValues(ioClassification, cmdName) != null;
    }

    /**
     * Copies the key set into a new list, so sorting or editing the result never touches the map.
     */
    public static List<String> getIOClassificationTypes() {
        final List<String> types = new ArrayList<>(aPlatformCapabilities.keySet());
        // HashMap iteration order is unspecified, so the keys are sorted case-insensitively for a
        // repeatable order: a2application, a2protrom, bhq1, calypsoarima, calypsofoxconn, ic, s1.
        Collections.sort(types, new Comparator<String>() {
            @Override
            public int compare(final String type1, final String type2) {
                return type1.compareToIgnoreCase(type2);
            }
        });
        return types;
    }

    /**
     * Resolves the protocol once, keeps each fixed name it supports, and returns them sorted. The
     * result is an empty array when nothing is supported; an unknown classification is judged
     * against the old protocols.
     */
    public static String[] getLoaderCommands(final String aIOClassification) {
        final ProtocolSupportInterface protocol = getProtocolCapabilitesForIoClassification(aIOClassification);
        final List<String> commands = new ArrayList<>();
        // A name with no branch in isLoaderCommandSupported is reported unsupported and so never
        // appears here.
        for (int i = 0; i < ALL_LOADER_COMMANDS.length; i++) {
            final String cmdName = ALL_LOADER_COMMANDS[i];
            if (isLoaderCommandSupported(cmdName, protocol)) {
                commands.add(cmdName);
            }
        }
        // Case-insensitive order puts "readcertCID" before "readcertcolor", since "cid" compares
        // below "col" at the third letter.
        Collections.sort(commands, new Comparator<String>() {
            @Override
            public int compare(final String cmd1, final String cmd2) {
                return cmd1.compareToIgnoreCase(cmd2);
            }
        });
        // Copies into an exactly sized array, so the caller gets a plain array detached from the
        // list.
        String[] commandsArr = new String[commands.size()];
        commands.toArray(commandsArr);
        return commandsArr;
    }

    /**
     * Null means the command takes no data, {""} means a free-text value, and any other array is
     * the fixed set of choices. A null command returns null before the protocol is looked up.
     */
    public static String[] getEligableDataValues(final String aIOClassification, final String aCommand) {
        if (aCommand != null) {
            // Looked up before branching even though some branches never consult it; a null
            // classification is not a map key and so yields the old-protocol fallback.
            final ProtocolSupportInterface protocol = getProtocolCapabilitesForIoClassification(aIOClassification);
            // Both commands share one option list: each GET capability the protocol reports adds
            // one display label. For a protocol supporting only GETIMEI and GETCID the result is
            // {"CID", "IMEI"}. If none is supported the result is an empty array, not null. The
            // labels here cover more capabilities than the check in isLoaderCommandSupported, so
            // some labels can appear only alongside one of the capabilities that check accepts.
            if (aCommand.equals("readOTP") || aCommand.equals("readinformation")) {
                final List<String> optTypes = new ArrayList<>();
                if (protocol.isCommandSupported(COMMAND.GETEROMVERSION)) {
                    optTypes.add("EROM VER");
                }
                if (protocol.isCommandSupported(COMMAND.GETLOADERVERSION)) {
                    optTypes.add("LoaderVersion");
                }
                if (protocol.isCommandSupported(COMMAND.GETOTPLOCKSTATUS)) {
                    optTypes.add("locked");
                }
                if (protocol.isCommandSupported(COMMAND.GETCID)) {
                    optTypes.add("CID");
                }
                if (protocol.isCommandSupported(COMMAND.GETPAF)) {
                    optTypes.add("PAF");
                }
                if (protocol.isCommandSupported(COMMAND.GETIMEI)) {
                    optTypes.add("IMEI");
                }
                if (protocol.isCommandSupported(COMMAND.GETROMCEVERSION)) {
                    optTypes.add("ROMCEVersion");
                }
                if (protocol.isCommandSupported(COMMAND.GETSKUID)) {
                    optTypes.add("SKUId");
                }
                if (protocol.isCommandSupported(COMMAND.GETROMSERIALNUMBER)) {
                    optTypes.add("ROMSerialNumber");
                }
                if (protocol.isCommandSupported(COMMAND.GETROMVERSION)) {
                    optTypes.add("ROMVersion");
                }
                if (protocol.isCommandSupported(COMMAND.GETMODELID)) {
                    optTypes.add("ModelId");
                }
                if (protocol.isCommandSupported(COMMAND.GETENGINEERID)) {
                    optTypes.add("EngineerId");
                }
                if (protocol.isCommandSupported(COMMAND.GETSOFTWAREID)) {
                    optTypes.add("SoftwareId");
                }
                if (protocol.isCommandSupported(COMMAND.GETSOFTWAREVERSION)) {
                    optTypes.add("SoftwareVersion");
                }
                if (protocol.isCommandSupported(COMMAND.GETCUSTOMIZATIONID)) {
                    optTypes.add("CustomizationId");
                }
                if (protocol.isCommandSupported(COMMAND.GETCUSTOMIZATIONVERSION)) {
                    optTypes.add("CustomizationVersion");
                }
                if (protocol.isCommandSupported(COMMAND.GETCUSTOMIZATIONVARIANT)) {
                    optTypes.add("CustomizationVariant");
                }
                if (protocol.isCommandSupported(COMMAND.GETPHONENAME)) {
                    optTypes.add("PhoneName");
                }
                if (protocol.isCommandSupported(COMMAND.GETLOADERAID)) {
                    optTypes.add("loader AID");
                }
                if (protocol.isCommandSupported(COMMAND.GETEROMAID)) {
                    optTypes.add("EROM AID");
                }
                if (protocol.isCommandSupported(COMMAND.GETSOFTWAREAID)) {
                    optTypes.add("SW AID");
                }
                if (protocol.isCommandSupported(COMMAND.GETCUSTOMIZATIONAID)) {
                    optTypes.add("CUST AID");
                }
                if (protocol.isCommandSupported(COMMAND.GETSINVERSION)) {
                    optTypes.add("SIN VER");
                }
                if (protocol.isCommandSupported(COMMAND.GETPROTOCOLVERSION)) {
                    optTypes.add("ProtocolVersion");
                }
                if (protocol.isCommandSupported(COMMAND.GETMEDOMAIN)) {
                    optTypes.add("medomain");
                }
                if (protocol.isCommandSupported(COMMAND.GETSIMLOCKSTATUS)) {
                    optTypes.add("SimlockStatus");
                }
                if (protocol.isCommandSupported(COMMAND.GETPUBLICKEYHASH)) {
                    optTypes.add("HASH PUB KEY");
                }
                if (protocol.isCommandSupported(COMMAND.GETEROMROOT)) {
                    optTypes.add("EROM ROOT");
                }
                if (protocol.isCommandSupported(COMMAND.GETHWCONFROOT)) {
                    optTypes.add("HW CONF ROOT");
                }
                if (protocol.isCommandSupported(COMMAND.GETSIMLOCKROOT)) {
                    optTypes.add("SIMlock ROOT");
                }
                if (protocol.isCommandSupported(COMMAND.GETLOADERROOT)) {
                    optTypes.add("LOADER ROOT");
                }
                if (protocol.isCommandSupported(COMMAND.GETSWROOT)) {
                    optTypes.add("SW ROOT");
                }
                if (protocol.isCommandSupported(COMMAND.GETCUSTROOT)) {
                    optTypes.add("CUST ROOT");
                }
                if (protocol.isCommandSupported(COMMAND.GETSECMODE)) {
                    optTypes.add("SecMode");
                }
                if (protocol.isCommandSupported(COMMAND.GETDEVID)) {
                    optTypes.add("DEV ID");
                }
                if (protocol.isCommandSupported(COMMAND.GETMANID)) {
                    optTypes.add("MAN ID");
                }
                if (protocol.isCommandSupported(COMMAND.GETVERSIONRESPONSE)) {
                	optTypes.add("versionresponse");
                }
                // Sorting ignores case, so the loader labels come out as "loader AID", "LOADER
                // ROOT", "LoaderVersion", "locked"; the space sorts below letters, and "a" sorts
                // before "c".
                Collections.sort(optTypes, new Comparator<String>() {
                    @Override
                    public int compare(final String cmd1, final String cmd2) {
                        return cmd1.compareToIgnoreCase(cmd2);
                    }
                });
                // Presized copy, as in getLoaderCommands, so the returned array holds exactly the
                // collected labels.
                String[] typesArr = new String[optTypes.size()];
                optTypes.toArray(typesArr);
                return typesArr;
            } else if (aCommand.equals("password")) {
                // Returned without asking the protocol, so this single choice exists even where
                // the command is not listed.
                return new String[]{"Version1"};
            } else if (aCommand.equals("setflafla")) {
                // Offered without a protocol check; whether setflafla is listed at all is decided
                // separately, by SETSTARTUPINSERVICEMODE.
                return new String[]{"on", "off"};
            } else if (aCommand.equals("setbootloaderflag")) {
                // When the flag is unsupported this branch returns nothing and control falls
                // through to the final null, so the command then takes no data.
                if (protocol.isCommandSupported(COMMAND.SETBOOTLOADERFLAG)) {
                    return new String[]{"on", "off"};
                }
            } else if (aCommand.equals("phonereset")) {
                // The choices depend on the classification string, not on the protocol:
                // calypsofoxconn gets four reset kinds and calypsoarima three. The classification
                // must be non-null here, since equals is called on it.
                if (aIOClassification.equals("calypsofoxconn")) {
                    return new String[]{
                                "PhoneBookReset",
                                "PhoneLockReset",
                                "ResetTotalCallTime",
                                "SmsReset"};
                } else if (aIOClassification.equals("calypsoarima")) {
                    // Shares PhoneLockReset and ResetTotalCallTime with the foxconn list but adds
                    // ClearUserContent in place of the phonebook and SMS resets.
                    return new String[]{
                                "PhoneLockReset",
                                "ResetTotalCallTime",
                                "ClearUserContent"};
                } else {
                    // Every other classification takes a free-text value for phonereset.
                    return new String[]{""};
                }
            } else if (aCommand.equals("formatMS")) {
                // Offers the 23 drive letters D through Z.
                return new String[]{"D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
            } else if (aCommand.equals("writegdfs")) {
                // This accepts WRITEGDFS or WRITETA, matching isLoaderCommandSupported.
                if (protocol.isCommandSupported(COMMAND.WRITEGDFS) || protocol.isCommandSupported(COMMAND.WRITETA)) {
                    // Free text value
                    return new String[]{""};
                }
            } else if (aCommand.equals("setmemorycardid") || aCommand.equals("setmemorycardversion")) {
                // Free text value
                return new String[]{""};
            } else if (aCommand.equals("bindtohw")) {
                // Free text only when binding is supported; otherwise the final null applies.
                if (protocol.isCommandSupported(COMMAND.BINDTOHARDWARE)) {
                    return new String[]{""};
                }
            } else if (aCommand.equals("setECCmode")) {
                // Three numeric mode choices, offered only when SETECCMODE is supported.
                if (protocol.isCommandSupported(COMMAND.SETECCMODE)) {
                    return new String[]{"0", "1", "2"};
                }
            } else if (aCommand.equals("shutdown")) {
            	// Calling equals on the literal keeps a null classification from throwing; null
            	// simply gets no shutdown data.
            	if("s1".equals(aIOClassification)){
            		return new String[] {"normal", "disconnect"};
            	}
            	return null; // Only S1 takes a shutdown argument
            }
        }
        // Reached for a null command, for a name with no branch, and for gated branches whose
        // capability is unsupported.
        return null; // null means the command takes no data
    }

    /**
     * Takes a protocol object directly rather than a classification string, and stops at the first
     * supported name, so the cost depends on how early a match occurs in the fixed array. An empty
     * match gives false.
     */
    public static boolean isAnyLoaderCommandSupported(final ProtocolSupportInterface aProt) {
        for (int i = 0; i < ALL_LOADER_COMMANDS.length; i++) {
            if (isLoaderCommandSupported(ALL_LOADER_COMMANDS[i], aProt)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks containsKey before get so an absent key falls back instead of returning null. The
     * fallback is a new instance on every call and is not stored in the map.
     */
    private static ProtocolSupportInterface getProtocolCapabilitesForIoClassification(final String aIOClassification) {
        if (aPlatformCapabilities.containsKey(aIOClassification)) {
            return aPlatformCapabilities.get(aIOClassification);
        } else {
            // Unknown classifications fall back to the old protocols
            return new OldProtocolsProtocolSupport();
        }
    }

    /**
     * Names must match exactly, including case ("readOTP", not "readotp"). Several names accept
     * either a GDFS or a TA capability; gets1simlockstatus needs two capabilities at once.
     */
    private static boolean isLoaderCommandSupported(final String aCommandName, final ProtocolSupportInterface aProt) {
        if (aCommandName.equals("startup")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.STARTUP);
        } else if (aCommandName.equals("startfs")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.AUTOSTARTFS);
        } else if (aCommandName.equals("startgdfs")) {
            // Either auto-start variant is enough.
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.AUTOSTARTGDFS) || aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.AUTOSTARTTA);
        } else if (aCommandName.equals("gets1simlockstatus")) {
            // Needs both the S1 simlock capability and READTA; one alone is not enough.
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.GETS1SIMLOCKSTATUS) && aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.READTA);
        } else if (aCommandName.equals("readOTP") || aCommandName.equals("readinformation")) {
            // Any one of these eleven info capabilities makes readOTP and readinformation
            // available.
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.GETOTPLOCKSTATUS)
                    || aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.GETCID)
                    || aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.GETPAF)
                    || aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.GETIMEI)
                    || aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.GETSIMLOCKSTATUS)
                    || aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.GETEROMVERSION)
                    || aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.GETLOADERVERSION)
                    || aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.GETCUSTOMIZATIONAID)
                    || aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.GETSINVERSION)
                    || aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.GETPROTOCOLVERSION)
                    || aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.GETMEDOMAIN);
        } else if (aCommandName.equals("setbootloaderflag")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.SETBOOTLOADERFLAG);
        } else if (aCommandName.equals("setmemorycardid")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.SETMEMORYCARDID);
        } else if (aCommandName.equals("getmemorycardid")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.GETMEMORYCARDID);
        } else if (aCommandName.equals("setmemorycardversion")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.SETMEMORYCARDVERSION);
        } else if (aCommandName.equals("getmemorycardversion")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.GETMEMORYCARDVERSION);
        } else if (aCommandName.equals("shutdown")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.SHUTDOWN);
        } else if (aCommandName.equals("reset")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.RESET);
        } else if (aCommandName.equals("phonelockreset")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.PHONELOCKRESET);
        } else if (aCommandName.equals("getfreemem")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.GETFREEFILESYSTEMSPACE);
        } else if (aCommandName.equals("irmaprep")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.IRMAPREP);
        } else if (aCommandName.equals("readcertcolor")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.GETCERTIFICATECOLOR);
        } else if (aCommandName.equals("readcertCID")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.GETCERTIFICATECID);
        } else if (aCommandName.equals("readcertversion")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.GETCERTIFICATEVERSION);
        } else if (aCommandName.equals("btprep")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.BTPREP);
        } else if (aCommandName.equals("setflashprops")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.SETFLASHPROPERTIES);
        } else if (aCommandName.equals("forcestartfs")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.FORCESTARTFS);
        } else if (aCommandName.equals("forcestartgdfs")) {
            // Either forced-start variant is enough, mirroring startgdfs.
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.FORCESTARTGDFS) || aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.FORCESTARTTA);
        } else if (aCommandName.equals("readgdfs")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.READGDFS) || aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.READTA);
        } else if (aCommandName.equals("readgdfsall")) {
            // Reading all entries accepts either the GDFS or the TA form.
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.READENTIREGDFS) || aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.READENTIRETA);
        } else if (aCommandName.equals("writegdfs")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.WRITEGDFS) || aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.WRITETA);
        } else if (aCommandName.equals("closegdfs")) {
            // Only the TA close capability is consulted; there is no GDFS alternative.
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.CLOSETA);
        } else if (aCommandName.equals("setflafla")) {
            // The command name and the capability differ: setflafla is governed by
            // SETSTARTUPINSERVICEMODE.
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.SETSTARTUPINSERVICEMODE);
        } else if (aCommandName.equals("geteromversion")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.GETEROMVERSION);
        } else if (aCommandName.equals("flashcomplete")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.FLASHCOMPLETE);
        } else if (aCommandName.equals("formatMS")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.FORMATMEMORYSTICK);
        } else if (aCommandName.equals("readytoreceive")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.READYTORECEIVELOADER);
        } else if (aCommandName.equals("getcameradrvversion")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.GETCAMERADRVVERSION);
        } else if (aCommandName.equals("phonereset")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.PHONERESET);
        } else if (aCommandName.equals("bindtohw")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.BINDTOHARDWARE);
        } else if (aCommandName.equals("dumpflash")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.DUMPFLASH);
        } else if (aCommandName.equals("restoreflash")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.RESTOREFLASH);
        } else if (aCommandName.equals("getdrmstatus")) {
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.GETDRMSTATUS);
        }
        else if (aCommandName.equals("getmemoryproperty")) {
            // Availability follows restoreflash support
            return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.RESTOREFLASH);
        }
        else if (aCommandName.equals("readandstoreallgdfs")){
        	return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.READANDSTOREALLGDFS);
        }
        else if (aCommandName.equals("storetelemetricdata")){
        	return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.STORETELEMETRICDATA);
        }
        else if (aCommandName.equals("biterrorscan")){
        	return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.BITERRORSCAN);
        }
        else if (aCommandName.equals("setECCmode")){
        	return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.SETECCMODE);
        }
        else if (aCommandName.equals("calcdynamicsignature")){
        	// calcdynamicsignature is governed by CALCDYNAMICCRC.
        	return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.CALCDYNAMICCRC);
        }
        else if (aCommandName.equals("getflashstatistics")){
        	return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.GETFLASHSTATISTICS);
        }
        else if (aCommandName.equals("handshake")){
        	return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.HANDSHAKE);
        }
        else if (aCommandName.equals("enableUSBhighspeed")){
        	return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.ENABLEUSBHIGHSPEED);
        }
        else if (aCommandName.equals("password")){
        	return aProt.isCommandSupported(ProtocolSupportInterface.COMMAND.PASSWORD);
        }

        // Any name not matched above, including one with different letter case, is treated as
        // unsupported.
        return false;
    }
}
