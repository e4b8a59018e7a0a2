/*
 * Answers whether an older device protocol accepts a command: one switch returns true for a fixed
 * list of COMMAND constants and false for all others, so calls hold no state and depend only on
 * the argument.
 */
package com.velnenor.cs.ma.client.script.protocolsupport;

/**
 * Protocol support for older protocols.
 */
public class OldProtocolsProtocolSupport implements ProtocolSupportInterface {
    @Override
    public boolean isCommandSupported(ProtocolSupportInterface.COMMAND command) {
        // Switching on a null command throws a NullPointerException before any case is reached, so
        // callers must pass a constant.
        switch (command) {
            // The following commands are supported by the old protocols:
            case FORMATMEMORYSTICK:
            case STARTUP:
            case GETFREEFILESYSTEMSPACE:
            case IRMAPREP:
            case BTPREP:
            case FLASHCOMPLETE:
            case SETFLASHPROPERTIES:
            case GETCAMERADRVVERSION:
            case GETOTPLOCKSTATUS:
            case GETIMEI:
            case GETCERTIFICATEVERSION:
            case GETCERTIFICATECOLOR:
            case GETCERTIFICATECID:
            case GETEROMVERSION:
            case GETPAF:
            case GETLOADERVERSION:
            case GETCID:
            case RESET:
            case SHUTDOWN:
            case FORCESTARTFS:
            case AUTOSTARTFS:
            case FORCESTARTGDFS:
            case AUTOSTARTGDFS:
            case READGDFS:
            case READENTIREGDFS:
            case WRITEGDFS:
            case SETSTARTUPINSERVICEMODE:
            case PHONELOCKRESET:
                return true;

            // Commands such as HANDSHAKE or READTA land here. Any constant later added to COMMAND
            // also lands here until it is listed above.
            default:
                // All other commands are considered unsupported in the old protocols.
                return false;
        }
    }
}
