/*
 * Tells scripts which COMMAND values the A2 protocol accepts by checking them against a fixed list
 * of supported commands.
 */
package com.velnenor.cs.ma.client.script.protocolsupport;

public class A2ProtocolSupport implements ProtocolSupportInterface {


    /**
     * Holds no state, so any instance gives the same answers.
     */
    public A2ProtocolSupport()
    {

    }

    @Override
    public boolean isCommandSupported(COMMAND cmd) {
        // A null cmd makes this switch throw NullPointerException rather than return false.
        switch(cmd) {
            // These cases fall through to one shared return, so each listed command yields true.
            case RESET:
            case SHUTDOWN:
            case GETIMEI:
            case GETMEDOMAIN:
            case PHONELOCKRESET:
            case FORCESTARTTA:
            case FORCESTARTGDFS:
            case FORCESTARTFS:
            case GETOTPLOCKSTATUS:
            case GETPAF:
            case AUTOSTARTGDFS:
            case AUTOSTARTTA:
            case AUTOSTARTFS:
            case PART22AUTHENTICATION:
            case GETLOADERVERSION:
            case GETCID:
            case READYTORECEIVELOADER:
            case GETFLASHSTATISTICS:
            case SETECCMODE:
            case ENABLEUSBHIGHSPEED:
            case CALCDYNAMICCRC:
            case BITERRORSCAN:
            case GETMEMORYPROPERTY:
            case STORETELEMETRICDATA:
            case READANDSTOREALLGDFS:
            case DUMPFLASH:
            case RESTOREFLASH:
            case CLOSETA:
            case WRITETA:
            case READTA:
            case READENTIRETA:
            case WRITEGDFS:
            case READGDFS:
                return true;
            // Any COMMAND constant not named above, including new ones, counts as unsupported.
            default:
                return false;
        }
    }
}
