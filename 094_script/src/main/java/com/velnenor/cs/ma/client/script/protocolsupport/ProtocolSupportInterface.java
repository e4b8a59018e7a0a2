/*
 * Declares the contract for asking a protocol whether it accepts a command. The commands are a
 * nested enum, so every implementation checks against the same closed set of constants.
 * OldProtocolsProtocolSupport implements it with a switch whose listed cases return true and whose
 * default returns false, so support there is opt-in per constant.
 */
package com.velnenor.cs.ma.client.script.protocolsupport;

public interface ProtocolSupportInterface {

    /**
     * Check if the specified command is supported by this protocol.
     * @param command  Command to check
     * @return True if supported, false if not
     */
    public boolean isCommandSupported(COMMAND command);

    /**
     * Commands whose support is checked per protocol.
     */
    public static enum COMMAND {
        /**
         * The nested enum is implicitly static. Its ordinal() and values() follow the order of
         * these declarations, so inserting or reordering constants shifts those values for any
         * code that relies on them.
         */
        GETMEMORYCARDID ,
        SETMEMORYCARDID ,
        SETBOOTLOADERFLAG ,
        GETFLASHSTATISTICS ,
        SETECCMODE ,
        GETCUSTOMIZATIONVARIANT ,
        GETCUSTOMIZATIONVERSION ,
        GETCUSTOMIZATIONID ,
        GETSOFTWAREVERSION ,
        GETSOFTWAREID ,
        ENABLEUSBHIGHSPEED ,
        GETMANID ,
        GETDEVID ,
        GETPUBLICKEYHASH ,
        GETEROMROOT ,
        GETHWCONFROOT ,
        GETSIMLOCKROOT ,
        GETLOADERROOT ,
        GETSWROOT ,
        GETCUSTROOT ,
        PASSWORD ,
        GETENGINEERID ,
        GETPHONENAME ,
        HANDSHAKE ,
        CALCDYNAMICCRC ,
        BITERRORSCAN ,
        GETMEMORYPROPERTY ,
        RESTOREFLASH ,
        DUMPFLASH ,
        BINDTOHARDWARE ,
        GETVERSIONRESPONSE,
        GETSIMLOCKSTATUS ,
        GETS1SIMLOCKSTATUS ,
        PHONERESET ,
        GETPROTOCOLVERSION ,
        GETSINVERSION ,
        GETCUSTOMIZATIONAID ,
        SETBAUDRATE ,
        GETCAMERADRVVERSION ,
        SETFLASHPROPERTIES ,
        FLASHCOMPLETE ,
        BTPREP ,
        IRMAPREP ,
        GETFREEFILESYSTEMSPACE ,
        STARTUP ,
        FORMATMEMORYSTICK ,
        PART96AUTHENTICATION ,
        PART22AUTHENTICATION ,
        SETSTARTUPINSERVICEMODE,
        READYTORECEIVELOADER,
        PHONELOCKRESET,
        RESET,
        SHUTDOWN, /* Shut down the phone*/
        CLOSETA,
        WRITETA,
        READENTIRETA,
        READTA,
        FORCESTARTTA,
        AUTOSTARTTA,
        WRITEGDFS,
        READENTIREGDFS,
        READGDFS,
        FORCESTARTGDFS,
        AUTOSTARTGDFS,
        FORCESTARTFS,
        AUTOSTARTFS,
        GETSOFTWAREAID,
        GETEROMAID,
        GETLOADERAID,
        GETCERTIFICATEVERSION,
        GETCERTIFICATECID,
        GETCERTIFICATECOLOR,
        GETEROMVERSION,
        GETLOADERVERSION,
        GETMODELID,
        GETROMSERIALNUMBER,
        GETSKUID,
        GETROMCEVERSION,
        GETROMVERSION,
        GETMEDOMAIN,
        GETIMEI,
        GETPAF,
        GETCID,
        GETOTPLOCKSTATUS,
        GETMEMORYCARDVERSION,
        SETMEMORYCARDVERSION,
        GETSECMODE,
        RESETCOUNTERS,
        GETDRMSTATUS,
        READANDSTOREALLGDFS,
        /**
         * A constant appended here is reported as unsupported by OldProtocolsProtocolSupport until
         * it gets its own case there, because that class's default branch returns false.
         */
        STORETELEMETRICDATA
     };

}
