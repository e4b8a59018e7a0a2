/*
 * Answers whether BHQ products handle a given command by checking it against a fixed list of
 * seventeen commands.
 */
package com.velnenor.cs.ma.client.script.protocolsupport;

/**
 * ProtocolSupport interface implementation for BHQ products
 */
public class BHQProtocolSupport implements ProtocolSupportInterface {

    @Override
    public boolean isCommandSupported(COMMAND command) {
        // The listed cases fall through to one shared return true; a null command makes the enum
        // switch throw a NullPointerException.
        switch (command) {
            case GETCUSTOMIZATIONVARIANT:
            case GETCUSTOMIZATIONVERSION:
            case GETCUSTOMIZATIONID:
            case GETSOFTWAREVERSION:
            case GETSOFTWAREID:
            case GETPHONENAME:
            case GETSIMLOCKSTATUS:
            case STARTUP:
            case RESET:
            case SHUTDOWN:
            case WRITEGDFS:
            case READGDFS:
            case GETLOADERVERSION:
            case GETIMEI:
            case GETSECMODE:
            case RESETCOUNTERS:
            case GETDRMSTATUS: {
                return true;
            }
            // Any COMMAND constant not listed above is reported as unsupported.
            default:
                return false;
        }
    }

}
