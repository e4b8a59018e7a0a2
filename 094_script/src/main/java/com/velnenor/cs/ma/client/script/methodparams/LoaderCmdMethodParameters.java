/*
 * Holds and checks the parameters of one loader command in a script: a required command plus
 * optional store, block, unit, partition, address, offset, length, loader type, data and I/O
 * platform values, all kept as strings under the PARAM_KEY names in the inherited parameter table.
 * Instances come either from parsed row values or from createParams, which stores the strings and
 * then runs paramConsistencyCheck, so the cross-parameter rules hold before the object is handed
 * out. validate runs the superclass validation followed by
 * ParameterValidationUtils.loaderCmdValidation. The overridden hooks reject unknown parameter
 * names and check each value against lists from getEligibleValues. Those lists depend on the
 * stored command and I/O platform, so the command decides what the other parameters may hold.
 */
package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.ExpressionWarningException;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;
import com.velnenor.cs.ma.client.script.methodparams.paramutil.LoaderCmdCollection;

import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Method parameters of a loader command.
 * It contains a set of public constants for the parameter keys and values.
 * The parameter values are accessible using regular getters, for instance "getCommand" etc.
 */
public class LoaderCmdMethodParameters extends MethodParameters {

    /**
     * These eleven keys are the complete set of parameter names that checkIfParamValid accepts.
     * Any other name is rejected, so a new key must be added both here and to the chain and
     * message in that method. Only the command key is enforced as required, in
     * paramConsistencyCheck.
     */
    public static final String PARAM_KEY_COMMAND        = "command";      // Required = true
    public static final String PARAM_KEY_STORE          = "store";        // Required = false
    public static final String PARAM_KEY_BLOCK_NO       = "blockno";      // Required = false
    public static final String PARAM_KEY_UNIT_NO        = "unitno";       // Required = false
    public static final String PARAM_KEY_PARTITION       = "partition";    // Required = false
    public static final String PARAM_KEY_ADDRESS        = "address";      // Required = false
    public static final String PARAM_KEY_OFFSET         = "offset";       // Required = false
    public static final String PARAM_KEY_LENGTH         = "length";       // Required = false
    public static final String PARAM_KEY_LOADERTYPE     = "loadertype";   // Required = false
    public static final String PARAM_KEY_DATA           = "data";         // Required = false
    public static final String PARAM_KEY_IO_PLATFORM    = "ioplatform";   //Required false
    

    //-----------------------------------------------------
    // COMMAND VALUES   
    //-----------------------------------------------------
    public static final String COMMAND_STARTFS                  = "startfs";
    /**
     * Command values are compared against the stored command. paramConsistencyCheck compares them
     * case-insensitively, while checkIfParamValueValid and getEligibleValues use case-sensitive
     * equals, so mixed-case constants such as "setECCmode" or "readOTP" must be written exactly in
     * scripts to reach the value-specific branches.
     */
    public static final String COMMAND_STARTUP                  = "startup";
    public static final String COMMAND_SHUTDOWN                 = "shutdown";
    public static final String COMMAND_RESET                    = "reset";
    public static final String COMMAND_GETMEMORYPROPERTY        = "getmemoryproperty";
    public static final String COMMAND_READANDSTOREALLGDFS      = "readandstoreallgdfs";
    public static final String COMMAND_STORETELEMETRICDATA      = "storetelemetricdata";
    public static final String COMMAND_CALCDYNAMICSIGNATURE     = "calcdynamicsignature";
    public static final String COMMAND_GETFLASHSTATISTICS       = "getflashstatistics";
    public static final String COMMAND_HANDSHAKE                = "handshake";
    public static final String COMMAND_PASSWORD                 = "password";
    public static final String COMMAND_BITERRORSCAN             = "biterrorscan";
    public static final String COMMAND_SETECCMODE               = "setECCmode";
    public static final String COMMAND_PHONELOCKRESET           = "phonelockreset";
    public static final String COMMAND_READOTP                  = "readOTP";
    public static final String COMMAND_IRMAPREP                 = "irmaprep";

    /**
     * Commands such as startgdfs, readgdfs and writegdfs get their own loader-type lists in
     * getEligibleValues. readgdfs and writegdfs are the only commands besides gets1simlockstatus
     * that may take blockno and unitno.
     */
    public static final String COMMAND_STARTGDFS                = "startgdfs";
    public static final String COMMAND_CLOSEGDFS                = "closegdfs";
    public static final String COMMAND_GETFREEMEM               = "getfreemem";
    public static final String COMMAND_READCERTCOLOR            = "readcertcolor";
    public static final String COMMAND_READCERTCID              = "readcertCID";
    public static final String COMMAND_READCERTVERSION          = "readcertversion";
    public static final String COMMAND_BTPREP                   = "btprep";
    public static final String COMMAND_SETFLASHPROPS            = "setflashprops";
    public static final String COMMAND_FORCESTARTFS             = "forcestartfs";
    public static final String COMMAND_FORCESTARTGDFS           = "forcestartgdfs";
    public static final String COMMAND_READGDFS                 = "readgdfs";
    public static final String COMMAND_WRITEGDFS                = "writegdfs";
    public static final String COMMAND_READGDFSALL              = "readgdfsall";
    public static final String COMMAND_GETEROMVERSION           = "geteromversion";
    public static final String COMMAND_SETFLAFLA                = "setflafla";
    public static final String COMMAND_FLASH_COMPLETE           = "flashcomplete";
    public static final String COMMAND_FORMAT_MEMORY_STICK      = "formatMS";
    public static final String COMMAND_READY_TO_RECEIVE         = "readytoreceive";
    public static final String COMMAND_GET_CAMERA_DRV_VERSION   = "getcameradrvversion";

    /**
     * readinformation selects its store default in checkIfParamValueValid from the data value. The
     * memory card set and get commands require data or store respectively in
     * paramConsistencyCheck.
     */
    public static final String COMMAND_READINFORMATION          = "readinformation";
    public static final String COMMAND_SET_BOOTLOADER_FLAG      = "setbootloaderflag";
    public static final String COMMAND_SET_MEMROYCARD_ID        = "setmemorycardid";
    public static final String COMMAND_GET_MEMROYCARD_ID        = "getmemorycardid";
    public static final String COMMAND_SET_MEMROYCARD_VERSION   = "setmemorycardversion";
    public static final String COMMAND_GET_MEMROYCARD_VERSION   = "getmemorycardversion";
    public static final String COMMAND_PHONE_RESET              = "phonereset";
    public static final String COMMAND_BIND_TO_HW               = "bindtohw";
    public static final String COMMAND_DUMP_FLASH               = "dumpflash";
    public static final String COMMAND_RESTORE_FLASH            = "restoreflash";
    public static final String COMMAND_RESET_COUNTERS           = "resetcounters";
    public static final String COMMAND_GET_DRM_STATUS           = "getdrmstatus";
    public static final String COMMAND_GET_S1_SIMLOCK_STATUS    = "gets1simlockstatus";
    public static final String COMMAND_ENABLE_USB_HIGH_SPEED    = "enableUSBhighspeed";

    //-----------------------------------------------------
    // LOADERTYPE VALUES
    //-----------------------------------------------------
    public static final String LOADERTYPE_FLASH                 = "flash";
    /**
     * Loader type values offered by getEligibleValues. The "reset" command and several others
     * accept all four.
     */
    public static final String LOADERTYPE_CS                    = "cs";
    public static final String LOADERTYPE_BOOT                  = "boot";
    public static final String LOADERTYPE_IDLOADER              = "idloader";
    
    //Default loader types for different commands
    public static final String DEFAULT_SHUTDOWN_LOADERTYPE      = LOADERTYPE_FLASH;
    /**
     * Each default maps a command to one of the LOADERTYPE values above by referencing the
     * constant, so renaming a loader type string changes these defaults too.
     */
    public static final String DEFAULT_STARTGDFS_LOADERTYPE     = LOADERTYPE_CS;
    public static final String DEFAULT_READGDFS_LOADERTYPE      = LOADERTYPE_IDLOADER;
    public static final String DEFAULT_WRITEGDFS_LOADERTYPE     = LOADERTYPE_CS;
    public static final String DEFAULT_READGDFSALL_LOADERTYPE   = LOADERTYPE_IDLOADER;
    
    //-----------------------------------------------------
    // FLAFLA VALUES
    //-----------------------------------------------------
    public static final String FLAFLA_VALUE_ON = "on";
    /**
     * Values a script may pass for the setflafla command.
     */
    public static final String FLAFLA_VALUE_OFF = "off";

    //-----------------------------------------------------
    // SETBOOTLOADERFLAG VALUES
    //-----------------------------------------------------
    public static final String BOOTLOADER_FLAG_VALUE_ON     = "on";
    /**
     * Values a script may pass for the setbootloaderflag command.
     */
    public static final String BOOTLOADER_FLAG_VALUE_OFF    = "off";
    
    //-----------------------------------------------------
    // PASSWORD VALUES
    //-----------------------------------------------------
    public static final String PASSWORD_VERSION_1 = "Version1";
    
    //-----------------------------------------------------
    // PHONERESET VALUES
    //-----------------------------------------------------
    public static final String PHONE_RESET_PHONE_LOCK_RESET    	= "PhoneLockReset";  
    /**
     * Values for the phonereset command.
     */
    public static final String PHONE_RESET_RESET_TOTAL_CALL_TIME= "ResetTotalCallTime";
    public static final String PHONE_RESET_PHONE_BOOK_RESET   	= "PhoneBookReset";
    public static final String PHONE_RESET_SMS_RESET        	= "SmsReset";
    public static final String PHONE_RESET_CLEAR_USER_CONTENT 	= "ClearUserContent";
    
    //-----------------------------------------------------
    // READINFORMATION VALUES
    //-----------------------------------------------------
    public static final String READ_INFO_DATA_PARAM_VALUE_OTP_LOCKED					 = "locked";
    /**
     * Values for the data parameter of readinformation. Of these, only
     * READ_INFO_DATA_PARAM_VALUE_VERSION_RESPONSE is read in this class: it switches the store
     * default to an array in checkIfParamValueValid.
     */
    public static final String READ_INFO_DATA_PARAM_VALUE_CID						 = "CID";
    public static final String READ_INFO_DATA_PARAM_VALUE_PAF						 = "PAF";
    public static final String READ_INFO_DATA_PARAM_VALUE_IMEI						 = "IMEI";
    public static final String READ_INFO_DATA_PARAM_VALUE_ROM_CE_VERSION			 = "ROMCEVersion";
    public static final String READ_INFO_DATA_PARAM_VALUE_SKU_ID					 = "SKUId";	
    public static final String READ_INFO_DATA_PARAM_VALUE_ROM_SERIAL_NUMBER			 = "ROMSerialNumber"; 
    public static final String READ_INFO_DATA_PARAM_VALUE_ROM_VERSION				 = "ROMVersion";
    public static final String READ_INFO_DATA_PARAM_VALUE_MODEL_ID					 = "ModelId";
    public static final String READ_INFO_DATA_PARAM_VALUE_PHONE_NAME				 = "PhoneName";
    public static final String READ_INFO_DATA_PARAM_VALUE_ENGINEER_ID				 = "EngineerId";
    public static final String READ_INFO_DATA_PARAM_VALUE_SOFTWARE_ID				 = "SoftwareId";
    public static final String READ_INFO_DATA_PARAM_VALUE_SOFTWARE_VERSION			 = "SoftwareVersion";
    public static final String READ_INFO_DATA_PARAM_VALUE_CUSTOMIZATION_ID			 = "CustomizationId";
    public static final String READ_INFO_DATA_PARAM_VALUE_CUSTOMIZATION_VERSION		 = "CustomizationVersion";
    public static final String READ_INFO_DATA_PARAM_VALUE_CUSTOMIZATION_VARIANT		 = "CustomizationVariant";
    public static final String READ_INFO_DATA_PARAM_VALUE_LOADER_AID				 = "loader AID";
    public static final String READ_INFO_DATA_PARAM_VALUE_EROM_AID					 = "EROM AID";
    public static final String READ_INFO_DATA_PARAM_VALUE_SW_AID					 = "SW AID";
    public static final String READ_INFO_DATA_PARAM_VALUE_CUST_AID					 = "CUST AID";
    public static final String READ_INFO_DATA_PARAM_VALUE_PROT_VER					 = "ProtocolVersion";
    public static final String READ_INFO_DATA_PARAM_VALUE_SIN_VER					 = "SIN VER";
    public static final String READ_INFO_DATA_PARAM_VALUE_EROM_VERSION				 = "EROM VER";
    public static final String READ_INFO_DATA_PARAM_VALUE_LOADER_VERSION			 = "LoaderVersion";
    public static final String READ_INFO_DATA_PARAM_VALUE_ME_DOMAIN					 = "medomain";
    public static final String READ_INFO_DATA_PARAM_VALUE_VERSION_RESPONSE			 = "versionresponse";
    public static final String READ_INFO_DATA_PARAM_VALUE_SIMLOCK_STATUS			 = "SimlockStatus";  
    public static final String READ_INFO_DATA_PARAM_VALUE_HASH_PUB_KEY 				 = "HASH PUB KEY"; 
    public static final String READ_INFO_DATA_PARAM_VALUE_EROM_ROOT					 = "EROM ROOT";
    public static final String READ_INFO_DATA_PARAM_VALUE_SIMLOCK_ROOT   				 = "SIMlock ROOT";	 
    public static final String READ_INFO_DATA_PARAM_VALUE_HW_CONF_ROOT				 = "HW CONF ROOT";  
    public static final String READ_INFO_DATA_PARAM_VALUE_LOADER_ROOT   	   		     = "LOADER ROOT"; 
    public static final String READ_INFO_DATA_PARAM_VALUE_SW_ROOT		  	    		 = "SW ROOT";
    public static final String READ_INFO_DATA_PARAM_VALUE_CUST_ROOT   	     		     = "CUST ROOT";
    public static final String READ_INFO_DATA_PARAM_VALUE_SEC_MODE   	        		 = "SecMode";
    public static final String READ_INFO_DATA_PARAM_VALUE_DEV_ID   	        	 	 	 = "DEV ID";
    public static final String READ_INFO_DATA_PARAM_VALUE_MAN_ID   	        	     	 = "MAN ID";
    
    //-----------------------------------------------------
    // SHUTDOWN DATA VALUES
    //-----------------------------------------------------
    public static final String SHUTDOWN_DATA_MODE_NORMAL         = "normal";
    /**
     * Mode values for the data parameter of the shutdown command.
     */
    public static final String SHUTDOWN_DATA_MODE_DISCONNECT     = "disconnect";   
    
    /**
     * Creates an empty parameter set. It runs no consistency check, unlike createParams.
     */
    public LoaderCmdMethodParameters() {
    }
    
    //-----------------------------------------------------------------------
    /**
     * Constructor that takes all Method parameters as Strings.
     * 
     * @param aCommand command
     * @param aStore store
     * @param aBlockNo blockno
     * @param aUnitNo unitno
     * @param aPartition partition
     * @param aAddress address
     * @param aOffset offset
     * @param aLength length
     * @param aLoaderType loader type
     * @param aData data
     * @param aIOPlatform io platform
     * @param aEvalEnv Current evaluation environment
     */
    private LoaderCmdMethodParameters(final String aCommand, 
                                      final String aStore, 
                                      final String aBlockNo, 
                                      final String aUnitNo, 
                                      final String aPartition, 
                                      final String aAddress, 
                                      final String aOffset, 
                                      final String aLength, 
                                      final String aLoaderType, 
                                      final String aData,
                                      final String aIOPlatform,
                                      final EvalEnvironment aEvalEnv) {

        // Each argument is stored under its key, so every getter below reads back exactly what was
        // passed here, including null or blank strings. Blank strings are only treated as absent
        // later, inside paramConsistencyCheck.
        setParameterValue(PARAM_KEY_COMMAND, aCommand);
        setParameterValue(PARAM_KEY_STORE, aStore);
        setParameterValue(PARAM_KEY_BLOCK_NO, aBlockNo);
        setParameterValue(PARAM_KEY_UNIT_NO, aUnitNo);
        setParameterValue(PARAM_KEY_PARTITION, aPartition);
        setParameterValue(PARAM_KEY_ADDRESS, aAddress);
        setParameterValue(PARAM_KEY_OFFSET, aOffset);
        setParameterValue(PARAM_KEY_LENGTH, aLength);
        setParameterValue(PARAM_KEY_LOADERTYPE, aLoaderType);
        setParameterValue(PARAM_KEY_DATA, aData);
        setParameterValue(PARAM_KEY_IO_PLATFORM, aIOPlatform);
        
        // The evaluation environment is kept in the inherited field, and both validate and
        // checkIfParamValueValid pass it on to ParameterValidationUtils. Without it, store and
        // data expressions have no variable scope to be checked against.
        aEvalEnvironment = aEvalEnv;
    }

    //-----------------------------------------------------------------------
    public LoaderCmdMethodParameters(final DataScriptRowParamValue[] aParams) {
        // The superclass fills the parameter table from the row values. No consistency check is
        // run on this path.
        super(aParams);
    }

    //-----------------------------------------------------------------------
    public static LoaderCmdMethodParameters createParams(final String aCommand, 
                                                         final String aStore, 
                                                         final String aBlockNo, 
                                                         final String aUnitNo, 
                                                         final String aPartition, 
                                                         final String aAddress, 
                                                         final String aOffset, 
                                                         final String aLength, 
                                                         final String aLoaderType, 
                                                         final String aData, 
                                                         final String aIOPlatform,
                                                         final EvalEnvironment aEvalEnv) 
            throws ParameterValidationException {
        // The constructor is private, so building from strings always goes through this factory.
        // The object is only returned after paramConsistencyCheck succeeds; a
        // ParameterValidationException means no instance escapes.
        final LoaderCmdMethodParameters ret = new LoaderCmdMethodParameters(aCommand,
                                                                            aStore,
                                                                            aBlockNo,
                                                                            aUnitNo,
                                                                            aPartition,
                                                                            aAddress,
                                                                            aOffset,
                                                                            aLength,
                                                                            aLoaderType,
                                                                            aData, 
                                                                            aIOPlatform,
                                                                            aEvalEnv);
        // Runs the cross-parameter rules on the freshly stored values; see paramConsistencyCheck
        // for the order in which they are tested.
        ret.paramConsistencyCheck();
        return ret;
    }


    //-----Getters----------------------------------------------------------

    public String getCommand() {
        // Reads through getParameterValue rather than the OrNull variant used by the optional
        // getters, because the command is the one required key.
        return getParameterValue(PARAM_KEY_COMMAND); 
    }

    /**
     * Returns the store variable name or null when none was given. Several commands, such as
     * getdrmstatus, fail paramConsistencyCheck without it.
     */
    public String getStoreVariable() {
        return getParameterValueOrNull(PARAM_KEY_STORE);
    }  

    public String getBlockNoVariable() {
        return getParameterValueOrNull(PARAM_KEY_BLOCK_NO);
    }  
    
    public String getUnitNoVariable() {
        return getParameterValueOrNull(PARAM_KEY_UNIT_NO);
    }
    
    /**
     * The partition is only permitted for getfreemem, which also requires it.
     */
    public String getPartitionVariable() {
        return getParameterValueOrNull(PARAM_KEY_PARTITION);
    }

    public String getAddress() {
        return getParameterValueOrNull(PARAM_KEY_ADDRESS);
    }  

    public String getOffset() {
        return getParameterValueOrNull(PARAM_KEY_OFFSET);
    }  
    
    public String getLength() {
        return getParameterValueOrNull(PARAM_KEY_LENGTH);
    }
        
    public String getLoaderType() {
        return getParameterValueOrNull(PARAM_KEY_LOADERTYPE);
    }

    /**
     * Like getCommand, this uses getParameterValue. paramConsistencyCheck compares its result
     * against "-1" to decide whether data was supplied for platforms and commands that must have
     * it.
     */
    public String getData() {
        return getParameterValue(PARAM_KEY_DATA);
    }
    
    /**
     * Returns the ioplatform value or null. getEligibleValues, the data checks and the s1 shutdown
     * shortcut all branch on it.
     */
    public String getIOType() {
        return getParameterValueOrNull(PARAM_KEY_IO_PLATFORM);
    }
    
    //-----------------------------------------------------------------------
    
    @Override
    protected void paramConsistencyCheck() throws ParameterValidationException {
        //This method will check the data consistency between the different parameters.
        //Validation of the individual parameter values is done in validate(...).
        //This method is called by createParams(...).

        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_COMMAND, getParameterValueOrNull(PARAM_KEY_COMMAND));
        // cmdValue is dereferenced below without a null check, so the command must already be
        // assigned when this method runs.
        String cmdValue = getParameterValueOrNull(PARAM_KEY_COMMAND);
        String blockNo = getParameterValueOrNull(PARAM_KEY_BLOCK_NO);
        String unitNo = getParameterValueOrNull(PARAM_KEY_UNIT_NO);
        String partition = getParameterValueOrNull(PARAM_KEY_PARTITION);
        String storeVar = getParameterValueOrNull(PARAM_KEY_STORE);
        String data = getParameterValueOrNull(PARAM_KEY_DATA);
        
        // Blank values are treated as not given.
        if (blockNo != null && blockNo.trim().length() == 0) {
            blockNo = null;
        }
        if (unitNo != null && unitNo.trim().length() == 0) {
            unitNo = null;
        }
        if (partition != null && partition.trim().length() == 0) {
            partition = null;
        }
        
       
        // For gets1simlockstatus, unitno must be "0x" followed by exactly four hex digits. The
        // value is uppercased first, so "0x00af" becomes "0X00AF" and matches, while "0x1" or
        // "1234" do not.
        if (cmdValue.equalsIgnoreCase(LoaderCmdMethodParameters.COMMAND_GET_S1_SIMLOCK_STATUS)) {
            if (unitNo == null) {
                throw new ParameterValidationException("Command " + cmdValue + " requires parameter "
                + PARAM_KEY_UNIT_NO + "!\n\n");
            } else if (!Pattern.matches("0X[0-9A-F]{4}", unitNo.toUpperCase())) {
                throw new ParameterValidationException("Invalid unitno syntax!\n\n");
            }
        }
        
        // For readgdfs and writegdfs, unitno is required and must be four hex digits, and blockno
        // is optional but must be "0x" plus exactly two hex digits. For example, blockno "0x1F"
        // passes but "0x001F" fails. The blockno test runs before the unitno syntax test, so a bad
        // blockno is reported first.
        if (cmdValue.equalsIgnoreCase(LoaderCmdMethodParameters.COMMAND_READGDFS) ||
                cmdValue.equalsIgnoreCase(LoaderCmdMethodParameters.COMMAND_WRITEGDFS)) {
            if (unitNo == null) {
                throw new ParameterValidationException("Command " + cmdValue + " requires parameter "
                        + PARAM_KEY_UNIT_NO + "!\n\n");
            } else if (blockNo != null && !Pattern.matches("0X[0-9A-F]{2}", blockNo.toUpperCase())) {
                throw new ParameterValidationException("Invalid blockno syntax!\n\n");
            } else if (!Pattern.matches("0X[0-9A-F]{4}", unitNo.toUpperCase())) {
                throw new ParameterValidationException("Invalid unitno syntax!\n\n");
            }
        }
                
        // blockno and unitno are allowed only for the three commands checked above. For any other
        // command, giving either one jumps to the final else and throws. The remaining rules in
        // this branch form one else-if chain, so only the first failing rule is reported.
        if ((blockNo == null && unitNo == null) || 
            cmdValue.equalsIgnoreCase(LoaderCmdMethodParameters.COMMAND_READGDFS) ||
            cmdValue.equalsIgnoreCase(LoaderCmdMethodParameters.COMMAND_WRITEGDFS) ||
            cmdValue.equalsIgnoreCase(LoaderCmdMethodParameters.COMMAND_GET_S1_SIMLOCK_STATUS)) {
            
            // getmemoryproperty needs both a store variable and data. Missing either one gives the
            // same message naming both.
            if (cmdValue.equalsIgnoreCase(LoaderCmdMethodParameters.COMMAND_GETMEMORYPROPERTY) && 
                    (data == null || storeVar == null)) {
                throw new ParameterValidationException("Command " + cmdValue + " require parameters "
                        + PARAM_KEY_STORE + " AND " + PARAM_KEY_DATA + "!\n\n");
            } else if (cmdValue.equalsIgnoreCase(LoaderCmdMethodParameters.COMMAND_GET_DRM_STATUS) && 
                    (storeVar == null)) {
                throw new ParameterValidationException("Command " + cmdValue + " require parameters "
                        + PARAM_KEY_STORE + "!\n\n");
            } else if ((cmdValue.equalsIgnoreCase(LoaderCmdMethodParameters.COMMAND_SET_MEMROYCARD_ID) ||
                       cmdValue.equalsIgnoreCase(LoaderCmdMethodParameters.COMMAND_SET_MEMROYCARD_VERSION)) &&
                       (data == null)) {
                throw new ParameterValidationException("Command " + cmdValue + " require parameter "
                        + PARAM_KEY_DATA + "!\n\n");                   
            } else if ((cmdValue.equalsIgnoreCase(LoaderCmdMethodParameters.COMMAND_GET_MEMROYCARD_ID) ||
                        cmdValue.equalsIgnoreCase(LoaderCmdMethodParameters.COMMAND_GET_MEMROYCARD_VERSION)) &&
                        (storeVar == null)) {
                throw new ParameterValidationException("Command " + cmdValue + " require parameter "
                        + PARAM_KEY_STORE + "!\n\n");                   
            } else if (cmdValue.equalsIgnoreCase(LoaderCmdMethodParameters.COMMAND_GET_S1_SIMLOCK_STATUS) && 
                    (storeVar == null)) {
                throw new ParameterValidationException("Command " + cmdValue + " require parameter "
                        + PARAM_KEY_STORE + "!\n\n");
            } else if (cmdValue.equalsIgnoreCase(LoaderCmdMethodParameters.COMMAND_GETFLASHSTATISTICS) && 
                    (storeVar == null)) {
                throw new ParameterValidationException("Command " + cmdValue + " require parameters "
                        + PARAM_KEY_STORE + "!\n\n");
            } else if (cmdValue.equalsIgnoreCase(LoaderCmdMethodParameters.COMMAND_BITERRORSCAN) && 
                    (storeVar == null)) {
                throw new ParameterValidationException("Command " + cmdValue + " require parameters "
                        + PARAM_KEY_STORE + "!\n\n");
            } else if (cmdValue.equalsIgnoreCase(LoaderCmdMethodParameters.COMMAND_SETECCMODE) && 
                    (data == null)) {
                throw new ParameterValidationException("Command " + cmdValue + " require parameters "
                        + PARAM_KEY_DATA + "!\n\n");
            } else if (cmdValue.equalsIgnoreCase(LoaderCmdMethodParameters.COMMAND_GETFREEMEM) && 
                    (partition == null)) {
                throw new ParameterValidationException("Command " + cmdValue + " require parameters "
                        + PARAM_KEY_PARTITION + "!\n\n");
            } else if (partition != null && !cmdValue.equalsIgnoreCase(LoaderCmdMethodParameters.COMMAND_GETFREEMEM)) {
                throw new ParameterValidationException("Parameters "
                        + PARAM_KEY_PARTITION + " are not valid for command " + cmdValue + "!\n\n");                    
            } else if ("s1".equals(getIOType()) && cmdValue.equals(COMMAND_SHUTDOWN)) {
                //This check has to be before, the mustHaveData check below as no data parameter is expected
                //for the S1 shutdown command
                return;
            } else if (LoaderCmdCollection.mustHaveData(getIOType(), getCommand()) && getData().equals("-1")) {
                //Some io platform / commands require data be present
                String errMsg;
                if (getIOType() != null) {
                    errMsg = "ioplatform " + getIOType() + " and " + PARAM_KEY_COMMAND + " " 
                            + getCommand() + " requires value for parameter " + PARAM_KEY_DATA + ".";
                } else {
                    errMsg = "Command " + cmdValue + " requires value for parameter "
                            + PARAM_KEY_DATA + ".";
                }
                throw new ParameterValidationException(errMsg);
            }
            
        } else {
            // Reached when blockno or unitno is non-blank for a command other than readgdfs,
            // writegdfs or gets1simlockstatus.
            throw new ParameterValidationException("Parameters "
                    + PARAM_KEY_BLOCK_NO + " and " + PARAM_KEY_UNIT_NO + " are not valid for command " + cmdValue + "!\n\n"); 
        } 

    }  
    
  
    //-----------------------------------------------------------------------
    
    @Override
    public Hashtable validate(String aMethodParamString) throws ParameterValidationException, ExpressionWarningException {
        // When the table is empty, the values parsed by the superclass are placed into it only for
        // the duration of loaderCmdValidation. The finally block clears them even if that
        // validation throws, so the object is left empty again afterward.
        if (aMethodParams.isEmpty()) {
            
            // Parameters are only kept for the loader command validation and cleared afterwards.
            aMethodParams = super.validate(aMethodParamString);
            
            try {
                ParameterValidationUtils.loaderCmdValidation(this, aEvalEnvironment);
            } finally {
                aMethodParams.clear();
            }
                        
        } else {
            
            // The table already holds values here, so the superclass result is discarded and the
            // loader check runs against the stored parameters.
            super.validate(aMethodParamString);
            ParameterValidationUtils.loaderCmdValidation(this, aEvalEnvironment);
        
        }
        
        // The return value is always null on both paths. Callers get no parameter table from this
        // override.
        return null;
        
    }

    //-----------------------------------------------------------------------

    @Override
    protected void checkIfParamValid(String aParamName) throws ParameterValidationException {
        //Rejects parameter names that do not belong to this method.
        if (!aParamName.equals(PARAM_KEY_COMMAND) 
                && !aParamName.equals(PARAM_KEY_STORE)
                && !aParamName.equals(PARAM_KEY_BLOCK_NO)
                && !aParamName.equals(PARAM_KEY_UNIT_NO)
                && !aParamName.equals(PARAM_KEY_PARTITION)
                && !aParamName.equals(PARAM_KEY_ADDRESS)
                && !aParamName.equals(PARAM_KEY_OFFSET)
                && !aParamName.equals(PARAM_KEY_LENGTH)
                && !aParamName.equals(PARAM_KEY_LOADERTYPE)
                && !aParamName.equals(PARAM_KEY_DATA)
                && !aParamName.equals(PARAM_KEY_IO_PLATFORM)) {
            
            // The message lists every accepted key in the same order as the test above, so both
            // places need the same edit when a key is added.
            throw new ParameterValidationException("Parameter: \"" + aParamName + "\" is not valid for this method!\n\n"
                    + "Valid parameters are:\n" 
                    + PARAM_KEY_COMMAND  + ",\n" 
                    + PARAM_KEY_STORE  + ",\n"
                    + PARAM_KEY_BLOCK_NO  + ",\n" 
                    + PARAM_KEY_UNIT_NO  + ",\n" 
                    + PARAM_KEY_PARTITION  + ",\n" 
                    + PARAM_KEY_ADDRESS  + ",\n"
                    + PARAM_KEY_OFFSET  + ",\n" 
                    + PARAM_KEY_LENGTH  + ",\n" 
                    + PARAM_KEY_LOADERTYPE  + ",\n" 
                    + PARAM_KEY_DATA  + ",\n"
                    + PARAM_KEY_IO_PLATFORM  + ".");
        }
    }    

    /**
     * Checks one parameter value. Command, loadertype and ioplatform must be one of the values
     * from getEligibleValues. store is checked as a variable assignment whose sample value depends
     * on the command. data is checked as an expression or against a fixed list, depending on the
     * command. Other keys get no value check here. The store and data branches call getCommand, so
     * they depend on the command value already being stored.
     */
    @Override
    protected void checkIfParamValueValid(String aParamName, String aParamValue) 
    		throws ParameterValidationException, ExpressionWarningException {
        //************
        //Validates the value of a single parameter.
        //************

    	if (aParamName.equals(PARAM_KEY_COMMAND) || aParamName.equals(PARAM_KEY_LOADERTYPE) || aParamName.equals(PARAM_KEY_IO_PLATFORM)) {
            // Because getEligibleValues reads the stored command and platform, the accepted
            // loadertype values change with them. For example, with command "startup" only "cs"
            // and "flash" pass, and with platform "bhq1" only the empty string passes.
            ParameterValidationUtils.predefinedValueValidation(getEligibleValues(aParamName), aParamValue, aParamName);
    	} else if (aParamName.equals(PARAM_KEY_STORE)) {
            String command = getCommand();
            // "-1" is the sample value passed for commands not listed below. The chain replaces it
            // with a value whose shape matches what each command stores, for example a brace array
            // such as "{1,2}" for getmemoryproperty or a quoted string for readOTP.
            String defaultValue = "-1";
            
            if (command.equals(COMMAND_READOTP)) {
                defaultValue = "\"004601123456789\"";
            } else if (command.equals(COMMAND_READINFORMATION)){
                // For readinformation the store shape follows the data value. Data
                // "versionresponse" yields the array "{1,2,3}"; any other data value yields the
                // quoted string.
                String data = getData();
                if (READ_INFO_DATA_PARAM_VALUE_VERSION_RESPONSE.equals(data)) {
                    defaultValue = "{1,2,3}";
                } else {
                    defaultValue = "\"004601123456789\"";
                }
            } else if (command.equals(COMMAND_GETFREEMEM)) {
                defaultValue = "123";
            } else if (command.equals(COMMAND_BITERRORSCAN)) {
                defaultValue = "{1000000, 200000}";
            } else if (command.equals(COMMAND_SETECCMODE)) {
                defaultValue = "1";
            } else if (command.equals(COMMAND_GET_S1_SIMLOCK_STATUS)) {
                defaultValue = "{1,2,3}";
            } else if (command.equals(COMMAND_READGDFS)) {
                defaultValue = "{1,2,3}";
            } else if (command.equals(COMMAND_GET_DRM_STATUS)) {
                defaultValue = "{1,2,3}";
            } else if (command.equals(COMMAND_READGDFSALL)) {
                defaultValue = "{1,2,3}";
            } else if (command.equals(COMMAND_BIND_TO_HW)) {
                defaultValue = "{1,2,3}";
            } else if (command.equals(COMMAND_GETMEMORYPROPERTY)) {
                defaultValue = "{1,2}";
            } else if (command.equals(COMMAND_GETFLASHSTATISTICS)) {
                defaultValue = "{1,2}";
            } else if (command.equals(COMMAND_DUMP_FLASH)) {
                // For dumpflash the parameter value itself is passed as the sample value.
                defaultValue = aParamValue;
            } else if (command.equals(COMMAND_ENABLE_USB_HIGH_SPEED)) {
                defaultValue = "777";
            }
            
            ParameterValidationUtils.setVarValidation(aEvalEnvironment, aParamName, aParamValue, defaultValue);
    	} else if (aParamName.equals(PARAM_KEY_DATA)) {
            String command = getCommand();
            
            // These three commands take data as a uint8 array expression, using the array type
            // name from ScriptVariableTable.
            if (command.equals(COMMAND_WRITEGDFS) || command.equals(COMMAND_BIND_TO_HW) || command.equals(COMMAND_GETMEMORYPROPERTY)) {
                ParameterValidationUtils.expressionValidation(aEvalEnvironment, aParamName, aParamValue, 
                        new String[] {ScriptVariableTable.getArrayForType("uint8")});
            } else if (command.equals(COMMAND_SET_MEMROYCARD_ID) || command.equals(COMMAND_SET_MEMROYCARD_VERSION)) {
                // The memory card set commands take their data as a string expression.
                ParameterValidationUtils.expressionValidation(aEvalEnvironment, aParamName, aParamValue, 
                        new String[] {"string"});                
            } else {
                // All other commands must use one of the data values LoaderCmdCollection lists for
                // the current platform and command.
                ParameterValidationUtils.predefinedValueValidation(getEligibleValues(aParamName), aParamValue, aParamName);
            }
    	}
    }

    //-----------------------------------------------------------------------
    
    /**
     * Returns an array of strings representing the eligible Values of a parameter.
     * 
     * @param aParamName name of the parameter that an eligible values array is required
     * @return an array of strings
     */
    @Override
    public String[] getEligibleValues(String aParamName) {
        String ioPlatform = getIOType();
        
        // Platform "bhq1" overrides every command: the only accepted loadertype is the empty
        // string, which effectively means no loader type.
        if (ioPlatform != null && aParamName.equals(PARAM_KEY_LOADERTYPE) && ioPlatform.equals("bhq1")) {
            return new String[] { "" };
        }
        
        if (aParamName.equals(PARAM_KEY_COMMAND)) {
            // The command list depends on the I/O platform. The platform value is passed even when
            // it is null.
            return LoaderCmdCollection.getLoaderCommands(ioPlatform); 
        } else if (aParamName.equals(PARAM_KEY_LOADERTYPE)) {
            
            // The chain is tested in order and the first match wins. Any command not listed,
            // including a null command, falls back to "cs" only.
            String command = getCommand();
            if (command != null && (command.equals("startup") || command.equals("shutdown"))) {
                return new String[] { "cs", "flash" };
            } else if (command != null && (command.equals("readOTP")|| command.equals("readinformation") || command.equals(COMMAND_GET_S1_SIMLOCK_STATUS))) {
                return new String[] { "flash" };
            } else if (command != null && command.equals(COMMAND_SET_BOOTLOADER_FLAG)) {
                return new String[] { "flash" };                
            } else if (command != null && (command.equals(COMMAND_SET_MEMROYCARD_ID) || command.equals(COMMAND_GET_MEMROYCARD_ID)
                    || command.equals(COMMAND_SET_MEMROYCARD_VERSION) || command.equals(COMMAND_GET_MEMROYCARD_VERSION))) {
                return new String[] { "flash" };                
            } else if (command != null && (command.equals(COMMAND_IRMAPREP) || 
                    command.equals(COMMAND_SETFLASHPROPS) || 
                    command.equals(COMMAND_FORCESTARTFS)  || 
                    command.equals(COMMAND_FORCESTARTGDFS))) {
                return new String[] { "flash" };
            } else if (command != null && (command.equals(COMMAND_BTPREP))) {
                return new String[] { "flash" };
            } else if (command != null && (command.equals("reset"))) {
                // Commands in this and the next three branches accept any of the four loader
                // types.
                return new String[] { "boot", "cs", "flash", "idloader" };
            } else if (command != null && (command.equals("getmemoryproperty") || command.equals(COMMAND_BITERRORSCAN) || command.equals(COMMAND_SETECCMODE))) {
                return new String[] { "boot", "cs", "flash", "idloader" };
            } else if (command != null && (command.equals("calcdynamicsignature"))) {
                return new String[] { "boot", "cs", "flash", "idloader" };
            } else if (command != null && (command.equals("getflashstatistics"))) {
                return new String[] { "boot", "cs", "flash", "idloader" };
            } else if (command != null && command.equals("startgdfs")) {
                return new String[] {"cs", "idloader"};
            } else if (command != null && (command.equals(COMMAND_READGDFS) || command.equals(COMMAND_WRITEGDFS))) {
                return new String[] {"cs", "flash", "idloader"};
            } else if (command != null && (command.equals("readcertcolor") || command.equals("readcertCID") || command.equals("readcertversion") || command.equals("readgdfsall"))) {
                // The certificate reads and readgdfsall run only under idloader.
                return new String[] {"idloader"};               
            } else {
                return new String[] { "cs" };
            }
            
        } else if (aParamName.equals(PARAM_KEY_DATA)){
            // The data list is delegated to LoaderCmdCollection, keyed by the stored platform and
            // command.
            return LoaderCmdCollection.getEligableDataValues(getIOType(), getCommand());
        } else if (aParamName.equals(PARAM_KEY_IO_PLATFORM)) {
            // Builds the platform list with an empty string first, so that leaving ioplatform
            // blank passes predefinedValueValidation. For example, types [x, y] produce ["", x,
            // y], with every type shifted one slot right.
            List<String> ioTypes = LoaderCmdCollection.getIOClassificationTypes();
            String[] values = new String[ioTypes.size() + 1];
            values[0] = "";
            for (int i = 0; i < ioTypes.size(); i++) {
                values[i + 1] = ioTypes.get(i);
            }
            
            return values;
        } else {
            // Keys without a fixed value list, such as store, address or length, return null.
            return null;
        }
    }
    
    /**
     * Returns the same kind of loadertype list as getEligibleValues, but takes the command and
     * platform as arguments. It also blanks the list for a wider set of platforms and returns null
     * for the five commands listed near the end. The final fallback reads this object's stored
     * platform via getIOType rather than the ioPlatform argument: "cs" when none is stored,
     * otherwise an empty string.
     */
    @Deprecated
    public String[] getDynamicEligibleLoaderTypes(String command, String ioPlatform) {
        
        if (ioPlatform != null && (ioPlatform.equals("a2application") 
                                   || ioPlatform.equals("a2protrom") 
                                   || ioPlatform.equals("s1")
                                   || ioPlatform.equals("ic")
                                   || ioPlatform.equals("bhq1")
                                   || ioPlatform.equals("calypsofoxconn")
                                   || ioPlatform.equals("calypsoarima"))) {
            return new String[] { "" };
        } else if (command != null && (command.equals("startup") || command.equals("shutdown"))) {
            return new String[] {"cs", "flash"};
        } else if (command != null && (command.equals("readOTP")|| command.equals("readinformation") || command.equals(COMMAND_GET_S1_SIMLOCK_STATUS))) {
            return new String[] {"flash"};
        } else if (command != null && command.equals(COMMAND_SET_BOOTLOADER_FLAG)) {
            return new String[] { "flash" };                
        } else if (command != null && (command.equals(COMMAND_SET_MEMROYCARD_ID) || command.equals(COMMAND_GET_MEMROYCARD_ID)
                || command.equals(COMMAND_SET_MEMROYCARD_VERSION) || command.equals(COMMAND_GET_MEMROYCARD_VERSION))) {
            return new String[] { "flash" };                
        } else if (command != null && command.equals("startgdfs")) {
            return new String[] {"cs", "idloader"};
        } else if (command != null && (command.equals(COMMAND_IRMAPREP) || command.equals(COMMAND_SETFLASHPROPS) 
                   || command.equals(COMMAND_FORCESTARTFS)  || command.equals(COMMAND_FORCESTARTGDFS))) {
            return new String[] {"flash"};
        } else if (command != null && (command.equals(COMMAND_BTPREP))) {
            return new String[] {"flash"};   
        } else if (command != null && (command.equals("readgdfs") || command.equals("writegdfs"))) {
            return new String[] {"cs", "flash", "idloader"};
        } else if (command != null && (command.equals("readcertcolor") || command.equals("readcertCID") || command.equals("readcertversion")
                                        || command.equals("readgdfs") || command.equals("readgdfsall"))) {
            return new String[] {"idloader"};
        } else if (command != null && (command.equals("reset")) ) {
            return new String[] {"boot", "cs", "flash", "idloader"};
        } else if (command != null && (command.equals("getmemoryproperty") || command.equals(COMMAND_BITERRORSCAN) || command.equals(COMMAND_SETECCMODE))) {
            return new String[] {"boot", "cs", "flash", "idloader"};
        } else if (command != null && (command.equals("calcdynamicsignature"))) {
            return new String[] {"boot", "cs", "flash", "idloader"};
        } else if (command != null && (command.equals("getflashstatistics") )) {
            return new String[] {"boot", "cs", "flash", "idloader"};
        } else if (command != null && (command.equals("geteromversion") || command.equals("setflafla") || command.equals("flashcomplete") 
                                        || command.equals("formatMS") || command.equals("getcameradrvversion"))) {
            return null;
        } else {
            if (getIOType() == null || getIOType().length() == 0) {
                return new String[] {"cs"};
            } else {
                return new String[] { "" };
            }
        }
    }
    
    /**
     * Returns the command list for a given platform without needing any stored parameters, which
     * is useful before a command has been chosen.
     */
    public String[] getDynamicEligibleCommands(String ioPlatform) {
        return LoaderCmdCollection.getLoaderCommands(ioPlatform); 
    }
    
    /**
     * Returns the data values allowed for an explicit platform and command, independent of the
     * values stored in this object.
     */
    public String[] getDynamicEligibleData(String ioPlatform, String cmd) {
        return LoaderCmdCollection.getEligableDataValues(ioPlatform, cmd); 
    }   
}
