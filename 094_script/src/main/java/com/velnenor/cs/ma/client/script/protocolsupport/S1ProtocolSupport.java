/*
 * Answers whether the S1 protocol handles a given command by checking it against a fixed list of
 * command constants. It holds no state, so every instance gives the same answer for the same
 * command.
 */
package com.velnenor.cs.ma.client.script.protocolsupport;

/**
 * The S1 protocol supports the set of commands determined by this class.
 */
public class S1ProtocolSupport implements ProtocolSupportInterface {

    /**
     * See {@link ProtocolSupportInterface#isCommandSupported(ProtocolSupportInterface.COMMAND)}
     */
    @Override
    public boolean isCommandSupported(COMMAND command) {
        // A null command makes this enum switch throw a NullPointerException instead of returning
        // false.
        switch(command) {
            case GETMANID:
            case GETDEVID:
            case GETPUBLICKEYHASH:
            case GETEROMROOT:
            case GETHWCONFROOT:
            case GETSIMLOCKROOT:
            case GETLOADERROOT:
            case GETSWROOT:
            case GETCUSTROOT:
            case BINDTOHARDWARE:
            case GETVERSIONRESPONSE:
            case GETS1SIMLOCKSTATUS:
            case GETPROTOCOLVERSION:
            case GETSINVERSION:
            case GETCUSTOMIZATIONAID:
            case SETBAUDRATE:
            case PART96AUTHENTICATION:
            case SHUTDOWN:
            case CLOSETA:
            case WRITETA:
            case READENTIRETA:
            case READTA:
            case FORCESTARTTA:
            case AUTOSTARTTA:
            case GETSOFTWAREAID:
            case GETEROMAID:
            case GETLOADERAID:
            case GETEROMVERSION:
            case GETLOADERVERSION:
            case GETIMEI:
                // Every case above falls through to here, so each listed command yields true;
                // supporting another command means adding its case to this group.
                return true;
            default:
                // Any constant not listed, including ones added to the enum later, is reported as
                // unsupported.
                return false;
        }
    }

}
