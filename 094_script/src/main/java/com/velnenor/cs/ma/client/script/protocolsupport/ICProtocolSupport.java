/*
 * Answers whether a given script command is supported, returning true for a fixed set of reset,
 * GDFS read and certificate, identity or lock-status queries and false for every other command.
 */
package com.velnenor.cs.ma.client.script.protocolsupport;

/**
 * The Class ICProtocolSupport.
 */
public class ICProtocolSupport implements ProtocolSupportInterface {

    /*
     * (non-Javadoc)
     *
     * @see
     * com.velnenor.cs.ma.client.script.protocolsupport.ProtocolSupportInterface
     * #isCommandSupported
     * (com.velnenor.cs.ma.client.script.protocolsupport.ProtocolSupportInterface
     * .COMMAND)
     */
    @Override
    public boolean isCommandSupported(final COMMAND cmd) {
        boolean retval;
        switch (cmd) {
        // These labels fall through to one shared assignment, so supporting another command only
        // needs another case label here.
        case RESET:
        case READENTIREGDFS:
        case READGDFS:
        case GETCERTIFICATEVERSION:
        case GETCERTIFICATECID:
        case GETCERTIFICATECOLOR:
        case GETMEDOMAIN:
        case GETIMEI:
        case GETPAF:
        case GETCID:
        case GETOTPLOCKSTATUS:
            retval = true;
            break;

        // Any unlisted constant lands here, while a null cmd throws NullPointerException at the
        // switch instead.
        default:
            retval = false;
            break;
        }
        return retval;

    }
}
