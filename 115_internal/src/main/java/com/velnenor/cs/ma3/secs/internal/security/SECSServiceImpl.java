/*
 * Gives the program one place to call the native SECS layer for signing, remote-lock and
 * authentication requests. Most request methods follow the same steps. They get a handle for the
 * server URL from the shared SECSHandleHelper singleton, call the native API, and release the
 * handle in a finally block. Any exception is turned into a SECSServiceException by
 * handleException and logged. createSession instead hands its handle to a SECSSessionImpl, which
 * owns it until close(). getStepOneData, executeStepThree and the handle-index sakeAuthenticate
 * take that session handle as an argument and pass straight to the native API, without getting a
 * handle or converting exceptions.
 */
package com.velnenor.cs.ma3.secs.internal.security;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.domain.product.IMEI;
import com.velnenor.cs.ma3.secs.SECSData;
import com.velnenor.cs.ma3.secs.SECSNativeAPI;
import com.velnenor.cs.ma3.secs.SECSService;
import com.velnenor.cs.ma3.secs.SECSServiceException;
import com.velnenor.cs.ma3.secs.SECSSession;
import com.velnenor.cs.ma3.secs.SECSSignatureException;
import com.velnenor.cs.ma3.secs.SECSUnitData;
import com.velnenor.cs.ma3.secs.internal.utils.SECSErrorCodes;
import com.velnenor.cs.ma3.secs.internal.utils.SECSInternalErrorCodes;
import com.velnenor.cs.registry.WinRegistryEditor;
import com.velnenor.cs.registry.WinRegistryEditorFactory;
import com.velnenor.cs.registry.WinRegistryKey;

import java.io.IOException;
import java.security.SignatureException;
import java.util.Optional;

/**
 Implementation class for the central access point to encryption operations.
 */
public class SECSServiceImpl implements SECSService {
	
	/** A logger for this class */
	private static LoggerInterface aLogger;
	
	static {
		aLogger = LoggingHandler.createLogger();
		
	}
	
    /* Hold a reference to the native object. */
    private SECSNativeAPI aSECSNativeAPI;
    
    /** Maximum unit size passed to the native simlock signing call. */
    private static final int MAX_UNIT_SIZE = 0;
    
	/**
	 Constructor.
	 
	 @param pSecsNativeAPI reference to an instance implementing SECSNativeAPI.
	 */
	public SECSServiceImpl( SECSNativeAPI pSecsNativeAPI )
	{
		super();
	    // Every method below reads this field without a null check, so it must be set to a working
	    // native API before any call.
	    aSECSNativeAPI = pSecsNativeAPI;
	}
	
    
    @Override
    public String getAuthCert() 
    throws SECSServiceException
    {
        // The authentication certificate is whatever checkServer returns, so it costs a full
        // handle get-and-release round trip. On failure it throws the same SECSServiceException as
        // checkServer.
        return checkServer();
    }

    

    /** {@inheritDoc} */    
    public String checkServer()
    throws SECSServiceException
    {
        
        try
        {
            
            // The handle is shared state held by the singleton helper. If getting it fails,
            // control goes straight to the catch below and there is no handle to release.
            int vHandle = SECSHandleHelper.getInstance().getSECSHandle(  aSECSNativeAPI, aSECSNativeAPI.getSECSServerURL(), null );
            aLogger.debug( "Method 'checkServer' got service handle: " + vHandle );
            // The empty default is returned only if the native call returns without assigning; an
            // exception skips the return entirely.
            String vAuthCertId = "";
            try
            {
                vAuthCertId = aSECSNativeAPI.checkServer( false, vHandle  );
                aLogger.debug( "Method 'checkServer' used AuthCertID: " + vAuthCertId );
            }
            finally
            {
                // Runs whether or not the native call threw, so the handle goes back to the helper
                // before the exception reaches the outer catch.
                SECSHandleHelper.getInstance().releaseSECSHandle( vHandle );
                aLogger.debug( "Method 'checkServer' released handle: " + vHandle );
            }
            
            return vAuthCertId;
        }
        catch( Exception pException )
        {
            // Every failure is wrapped, including ones from getting or releasing the handle.
            // Callers therefore only ever see SECSServiceException from this method.
            SECSServiceException vSECSServiceException = handleException( pException );
            aLogger.warn( SECSErrorCodes.EC_E0_007, "Method 'checkServer' has thrown an exception", vSECSServiceException );
            throw vSECSServiceException;
        }
    }
    

    /** {@inheritDoc} */    
    public SECSSession createSession() 
    throws SECSServiceException
    {
        
        try
        {
            // Unlike the other request methods, this handle is not released here. The new session
            // keeps it and releases it in its own close().
            int vHandle = SECSHandleHelper.getInstance().getSECSHandle(  aSECSNativeAPI, aSECSNativeAPI.getSECSServerURL(), null );
            aLogger.debug( "Method 'createSession' got service handle: " + vHandle );
            
            // The session constructor calls getAuthCert, so building a session also makes a
            // checkServer round trip on a second, short-lived handle.
            return new SECSSessionImpl( this, vHandle );
        }
        catch( Exception pException )
        {
            SECSServiceException vSECSServiceException = handleException( pException );
            aLogger.warn( SECSErrorCodes.EC_E0_009, "Method 'createSession' has thrown an exception", vSECSServiceException );
            throw vSECSServiceException;
        }
    }

	
	
    public SECSUnitData[] getS1SimlockSignature( SECSUnitData[] pInputUnits, 
                                                 final String pDeviceID, 
    		                                     final String pTransactionID,
    		                                     final byte[] pTransactionIDSign ) 
    throws SECSServiceException, SignatureException
    {
        // Only an ID that IMEI.createImeiIfValid accepts is shortened to 14 characters; any other
        // device ID is passed on unchanged.
        String vDeviceID = pDeviceID;
        if( IMEI.createImeiIfValid(vDeviceID) != null )
        {
            vDeviceID = truncateIMEI( pDeviceID );
        }
        SECSServiceException vSECSServiceException = null;
        SECSUnitData[] vOutputUnits = null;
        
        // Runs after truncation, so a valid IMEI that was longer than 14 characters now has
        // exactly 14 and passes the length check.
        final Optional<String> vErrorMsg = validateInputData(pInputUnits, vDeviceID);
        
        if(vErrorMsg.isPresent()  )
        {
            aLogger.warn( SECSErrorCodes.EC_E0_002, "Invalid S1 SIM lock signature input data: " + vErrorMsg );
            // Thrown outside the try, so bad input reaches the caller as a plain
            // SignatureException, not a wrapped SECSServiceException.
            throw new SignatureException(vErrorMsg.get());            
        }
        
        try
        {
            
            int vHandle = SECSHandleHelper.getInstance().getSECSHandle(  aSECSNativeAPI, aSECSNativeAPI.getSECSServerURL(), null );
            aLogger.debug( "Method 'getS1SimlockSignature' got service handle: " + vHandle );
            try
            {
                
                // The possibly truncated device ID goes to the native call; the input units and
                // transaction values are passed as received.
                vOutputUnits = aSECSNativeAPI.s1SimlockSignature( pInputUnits,
                vDeviceID,
                vHandle, 
                pTransactionID, 
                pTransactionIDSign );
            }
            finally
            {
                SECSHandleHelper.getInstance().releaseSECSHandle( vHandle );
                aLogger.debug( "Method 'getS1SimlockSignature' released handle: " + vHandle );
            }
            
            return vOutputUnits;
        }
        catch( Exception pException )
        {
            // Failures from the handle helper or the native call end here and are rethrown as
            // SECSServiceException; the SignatureException for bad input above never reaches this
            // catch.
            vSECSServiceException = handleException( pException );
            aLogger.warn( SECSErrorCodes.EC_E0_011, "Method 'getS1SIMLockSignature' has thrown an exception", vSECSServiceException );
            throw vSECSServiceException;
        }
    }
    
    
	/** {@inheritDoc} */
	public SECSUnitData[] getSimlockSignature( SECSUnitData[] pSourceUnits, 
			SECSUnitData[] pDestinationMetaUnits, 
			String pIMEI, 
			final int pSequenceId,
		    final String pTransactionID, 
		    final byte[] pTransactionIDSign )	
	throws SECSServiceException, SignatureException
	{
		// Truncation comes before validation, so a null IMEI stays null and is rejected by the
		// validation below. For example, "123456789012345" becomes "12345678901234".
		String vImei = truncateIMEI( pIMEI );
		// Any validation failure throws SignatureException before a handle is taken, so rejected
		// requests never touch the native layer.
		validateInputData( pSourceUnits,
				           pDestinationMetaUnits,
				           vImei,
				           pSequenceId );
		aLogger.info( "Method 'getSimlockSignature' requesting signing of IMEI: " + vImei );
		
        SECSData vSECSData = null;
		
		
		try 
		{
			
            int vHandle = SECSHandleHelper.getInstance().getSECSHandle(  aSECSNativeAPI, aSECSNativeAPI.getSECSServerURL(), null );
            aLogger.debug( "Method 'getSimlockSignature' got service handle: " + vHandle );
            try
            {
    			// Call signing method in the native API
    			vSECSData = aSECSNativeAPI.simlockSignature( pSourceUnits, 
    					                                 pDestinationMetaUnits,
    					                                 vImei,
    					                                 pSequenceId,
    					                                 MAX_UNIT_SIZE,
    					                                 vHandle, 
    					                                 pTransactionID, 
    					                                 pTransactionIDSign );
            }
            finally
            {
                // Released in finally, so the handle is returned even when simlockSignature
                // throws.
                SECSHandleHelper.getInstance().releaseSECSHandle( vHandle );
                aLogger.debug( "Method 'getSimlockSignature' released handle: " + vHandle );
            }
			
			// Only the unit array is returned to the caller; the rest of the SECSData result is
			// dropped.
			return vSECSData.getSECSUnitData();
				
		} catch (Exception pException){
		    
		    SECSServiceException vSECSServiceException = handleException( pException );
		    aLogger.warn( SECSErrorCodes.EC_E0_005, "Method 'getSimlockSignature' has thrown an exception", vSECSServiceException );		
            throw vSECSServiceException;
		}
	}
	
	
	
	/** {@inheritDoc} */
	public SECSData getSignedRemoteLock( int pProductionMode, 
			String pDeviceId,		                             
			byte[] pVersionResponse,
            final String pTransactionID, 
		    final byte[] pTransactionIDSign )
	throws SECSServiceException 
	{
        // Same rule as the S1 signing path: only an ID that IMEI accepts as valid is cut to 14
        // characters.
        String vDeviceID = pDeviceId;
        if( IMEI.createImeiIfValid(vDeviceID) != null )
        {
            vDeviceID = truncateIMEI( pDeviceId );
        }
	    SECSServiceException vSECSServiceException = null;
	    SECSData vSECSData = null;
	    
	    try
	    {
	        
            int vHandle = SECSHandleHelper.getInstance().getSECSHandle(  aSECSNativeAPI, aSECSNativeAPI.getSECSServerURL(), null );
            aLogger.debug( "Method 'getSignedRemoteLock' got service handle: " + vHandle );
            try
            {
                
    		    // The production mode and version response are passed to the native layer as they
    		    // are; this class checks neither.
    		    vSECSData = aSECSNativeAPI.getSignedRemoteLock( pProductionMode,
    		    vDeviceID,
    		    pVersionResponse,
    		    vHandle,
    			pTransactionID, 
    			pTransactionIDSign ); 
            }
            finally
            {
                SECSHandleHelper.getInstance().releaseSECSHandle( vHandle );
                aLogger.debug( "Method 'getSignedRemoteLock' released handle: " + vHandle );
            }
		    
		    // Unlike getSimlockSignature, the whole SECSData object is returned, not just its
		    // units.
		    return vSECSData;
		} 
 
	    catch( Exception pException )
	    {
	        // Wraps every failure, including handle errors, into one SECSServiceException and logs
	        // it under EC_E0_019.
	        vSECSServiceException = handleException( pException );
		    aLogger.warn( SECSErrorCodes.EC_E0_019, "Method 'getSignedRemoteLock' has thrown an exception", vSECSServiceException );
		
			throw vSECSServiceException;
		}
	}
	
	
    public boolean setDonglePin( final String pTokenLabel,
                                 final String pPin)
    throws IOException
    {
        try
        {
            // Talks to the native API directly with no handle. IOExceptions are logged and
            // rethrown unchanged rather than converted by handleException.
            return aSECSNativeAPI.setDonglePin(pTokenLabel, pPin);
        }
        catch (IOException  pEx)
        {
            aLogger.warn( SECSErrorCodes.EC_E0_020, "Method 'setDonglePin' has thrown an exception", pEx );
            throw pEx;
        }
    }
    
    
    public boolean isDongleAvailable()
    throws IOException
    {
        try
        {
            // Any IOException is logged and then rethrown to the caller as it is.
            return aSECSNativeAPI.isDongleAvailable(true);
        }
        catch (IOException  pEx)
        {
            aLogger.warn( SECSErrorCodes.EC_E0_018, "Method 'isDongleAvailable' has thrown an exception", pEx );
            throw pEx;
        }
    }
    
    
    public boolean isDongleSoftwareInstalled()
    {
        // An empty Optional means the registry can't be read on this platform. The method then
        // returns true, so only a Windows host can report missing software.
        final Optional<WinRegistryEditor> vRegistryEditor = WinRegistryEditorFactory.getRegistryEditor();
        
        if( vRegistryEditor.isPresent() == false )
        {
            aLogger.info("No registry editor available. Probably not on Windows. Assuming drivers are ok.");
            return true;
        }
        
        final String SAFE_SIGN_VERSION_KEY_PATH = "Software\\WOW6432Node\\A.E.T. Europe B.V.\\SafeSign\\2.0";
                
        // Reads ProductVersion from the 32-bit-view key under HKEY_LOCAL_MACHINE. Any non-empty
        // value counts as installed; its content is not checked.
        String vVersion = vRegistryEditor.get().getKeyVal(WinRegistryKey.KEY_LOCAL_MACHINE,
                                                          SAFE_SIGN_VERSION_KEY_PATH,
                                                          "ProductVersion");
        if((vVersion != null) && (vVersion.isEmpty() == false))
        {
            aLogger.info("Local target has Dongle Software version: " + vVersion);
            return true;
        }
        else
        {
            aLogger.error("No Dongle Software installed on local target");
        }
        
        // Reached only when the registry editor exists but the value is null or empty.
        return false;
    }
    
    @Override
    public SECSData getStepOneData( final String pKeyName,
                                    final String pIMEI,
                                    final int pHandleIndex,
                                    final String pTransactionID,
                                    final byte[] pTransactionIDSign )
    {
        // Pass-through for sessions. The handle index comes from the caller, so no handle is taken
        // or released here, and exceptions are not converted.
        return aSECSNativeAPI.getStepOneData(pKeyName,
                                             pIMEI,
                                             pHandleIndex,
                                             pTransactionID,
                                             pTransactionIDSign);
    }

    
    @Override
    public SECSData executeStepThree(final byte[] pChallenge,
                                     final int pHandleIndex,
                                     final String pTransactionID,
                                     final byte[] pTransactionIDSign)
    {
        // Pass-through like getStepOneData. SECSSessionImpl.respondToChallenge catches its
        // failures and converts them with handleException.
        return aSECSNativeAPI.executeStepThree(pChallenge,
                                               pHandleIndex,
                                               pTransactionID,
                                               pTransactionIDSign);
    }

    /**{@inheritDoc}*/
    public SECSData sakeAuthenticate( byte[] pSakeHello,
                                      String pDeviceId,
                                      String pTransactionID,
                                      byte[] pTransactionIDSign)
    throws SECSServiceException
    {
    	// The device ID is checked and truncated, but only the hello message, the handle and the
    	// transaction values reach the native call below.
    	String vDeviceID = pDeviceId;
        if( IMEI.createImeiIfValid(vDeviceID) != null )
        {
            vDeviceID = truncateIMEI( pDeviceId );
        }
        SECSServiceException vSECSServiceException = null;
        SECSData vSECSData = null;
	    
	    try
	    {
	        
            int vHandle = SECSHandleHelper.getInstance().getSECSHandle(  aSECSNativeAPI, aSECSNativeAPI.getSECSServerURL(), null );
            aLogger.debug( "Method 'sakeAuthenticate' got service handle: " + vHandle );
            try
            {
                
        		    // Uses a handle that lives only for this call, unlike the session overload,
        		    // which reuses the session's long-lived handle.
        		    vSECSData = aSECSNativeAPI.sakeAuthenticate(pSakeHello,
        		    															vHandle,
		    																	pTransactionID,
		    																	pTransactionIDSign);
            }
            finally
            {
                SECSHandleHelper.getInstance().releaseSECSHandle( vHandle );
                aLogger.debug( "Method 'sakeAuthenticate' released handle: " + vHandle );
            }
		    
		    return vSECSData;
		} 
 
	    catch( Exception pException )
	    {
	        // Logged under the same code, EC_E0_019, that getSignedRemoteLock uses.
	        vSECSServiceException = handleException( pException );
		    aLogger.warn( SECSErrorCodes.EC_E0_019, "Method 'sakeAuthenticate' has thrown an exception", vSECSServiceException );
		
			throw vSECSServiceException;
		}
	}
	
	 
	
	/**
	 Create SECSServiceException from Exception
	 
	 @param pException the secs exception
	 @return the factory created exception
	 */
	@Override
	public SECSServiceException handleException( Exception pException )
	{
		// These defaults go into the result for any exception that is not a
		// SECSSignatureException: code 0, Windows error 0 and empty strings.
		String vSECSExtendedError = "";
		int vWindowsError = 0;
		String vWindowsErrorString = "";
		int vSECSInternalCode = 0;
		String vSECSInternalMessage = "";
		String vTranslatedMessage = "";
		
		/* Extract parameters from Exception */
		if( pException instanceof SECSSignatureException )
		{
		    // Only this type carries the native codes; every field of the result is copied from it
		    // except the translated text.
		    SECSSignatureException vSECSException = 
		            ( SECSSignatureException )pException;
		    
			vSECSInternalCode = vSECSException.getSecsInternalCode();
			vSECSInternalMessage = vSECSException.getSecsInternalMessage();
			// The internal code and message are turned into English text, with any text in
			// parentheses kept as a suffix.
			vTranslatedMessage = getTranslatedMessage( vSECSInternalCode, vSECSInternalMessage );
						
			vWindowsError = vSECSException.getWindowsErrorCode();
			vWindowsErrorString = vSECSException.getWindowsErrorString();
			vSECSExtendedError = vSECSException.getSecsExtendedErrorMessage();
			
		}
		else 
		{
			// Any other exception keeps only its own message and gets a generic translated text.
			// The original exception is still attached as the cause.
			vSECSInternalMessage = pException.getMessage();
			vTranslatedMessage = "An unexpected exception was caught...";
		}
		
		/* Create the corresponding exception */
		return new SECSServiceException( vSECSInternalCode, 
		        vTranslatedMessage, 
				vSECSInternalMessage, 
				vSECSExtendedError,
				vWindowsError, 
				vWindowsErrorString, 
				SECSInternalErrorCodes.formatMessage( 0, vTranslatedMessage ), 
				pException );
	}
	
	/**
	 Translates the numerical error codes in the secs exception to clear text.
	 
	 @param pSECSInternalCode the secs internal error code
	 @param pSECSInternalMessage the String with the error message
	 @return the string with translated error
	 */
	static String getTranslatedMessage( int pSECSInternalCode, String pSECSInternalMessage )
	{
		/* Get client message */
		String vTranslatedMessage = "";
		String vRealErrorMessage = "";
		
		// A '(' at index 0 fails the check below, so the whole message is used and no suffix is
		// added.
		int vLeftParPos = pSECSInternalMessage.indexOf( "(" );
		if( vLeftParPos > 0 )
		{
			
			// Uses the last ')' so nested parentheses stay inside. For example, "Failed (code 5)"
			// gives "code 5".
			int vLastRightPos = pSECSInternalMessage.lastIndexOf( ")" );
			if( vLastRightPos > vLeftParPos )
			{
				vRealErrorMessage = pSECSInternalMessage.substring( vLeftParPos + 1, vLastRightPos );				
			}
			else 
			{
				// With no closing ')' after the '(', everything after the '(' is kept. For
				// example, "Failed (code 5" gives "code 5".
				vRealErrorMessage = pSECSInternalMessage.substring( vLeftParPos + 1 );
			}
		}
		else 
		{
			vRealErrorMessage = pSECSInternalMessage;
		}
		
		// The code and the extracted inner text are mapped to a client code, which then selects
		// the English text.
		int vClientTranslation = SECSInternalErrorCodes.interpretSecsErrorInformation( pSECSInternalCode, vRealErrorMessage );
		
		vTranslatedMessage = SECSInternalErrorCodes.getCorrespondingLocalesEn( vClientTranslation );
		// Uses the same condition as the extraction, so the suffix appears exactly when inner text
		// was taken out. For example, "Failed (code 5)" gives the English text followed by " (code
		// 5)".
		if( vLeftParPos > 0 )
		{
			vTranslatedMessage += " (" + vRealErrorMessage + ")";
		}
		return vTranslatedMessage;
	}
	
	/**
	 * Return a truncated imei based on the 14 first digits in the pIMEI. If the number
	 * of digits is less than 14, the input value will just be returned.
	 * @param pIMEI to be truncated
	 * @return a 14 digit String truncated from the input value
	 */
	String truncateIMEI( String pIMEI ){
		String vImei = pIMEI;
		// Null and strings of 14 characters or fewer are returned as they are. Only length is
		// checked, so non-digit characters are kept too.
		if( vImei != null && 
			vImei.length() > 14 )
		{
			vImei = vImei.substring(0, 14);
		}
		return vImei;
	}
	
	/** Validates the input of a simlock signature request and throws on invalid data. */
	void validateInputData( SECSUnitData[] pSourceUnits, 
			SECSUnitData[] pDestinationMetaUnits, 
			String pIMEI, 
			int pSequenceID)
	throws SignatureException{
		
		String vMessage = null;
		
		// The checks run in a fixed order and the first failure throws. An input with both a null
		// IMEI and a negative sequence ID reports only the IMEI.
		if( pIMEI == null)
		{
			vMessage = "IMEI parameter is null";
			aLogger.warn( SECSErrorCodes.EC_E0_006, "Method 'validateInputDataVer2' has thrown an exception: " + vMessage );
			
			throw new SignatureException( vMessage );
		}
		
		// Zero is accepted; only negative values are rejected.
		if( pSequenceID < 0 )
		{
			vMessage = "SequenceID parameter is negative";
			aLogger.warn( SECSErrorCodes.EC_E0_013, "Method 'validateInputDataVer2' has thrown an exception: " + vMessage );
			
			throw new SignatureException( vMessage );
		}
		
		if( pSourceUnits == null)
		{
			vMessage = "Parameter pSourceUnits of type SECSUnitData[], is null";
			aLogger.warn( SECSErrorCodes.EC_E0_014, "Method 'validateInputDataVer2' has thrown an exception: " + vMessage );
					
			throw new SignatureException( vMessage );
		}
		else
		{
			// An empty array passes. Only null elements are rejected, and the message gives the
			// index of the first one.
			for( int vI = 0; vI < pSourceUnits.length; vI++ )
			{
				if( pSourceUnits[vI] == null )
				{
					vMessage = "Index " + vI + " of parameter pSourceUnits " +
							   " of type SECSUnitData[], is null";
					aLogger.warn( SECSErrorCodes.EC_E0_015, "Method 'validateInputDataVer2' has thrown an exception: " + vMessage );
					
					throw new SignatureException( vMessage );
				}
			}
		}
		
		// Same rules as the source units: null array or any null element is rejected, an empty
		// array is accepted.
		if( pDestinationMetaUnits == null)
		{
			vMessage = "Parameter pDestinationMetaUnits of type SECSUnitData[], is null";
			aLogger.warn( SECSErrorCodes.EC_E0_016, "Method 'validateInputDataVer2' has thrown an exception: "  + vMessage );
			
			throw new SignatureException( vMessage );		
		}
		else
		{
			for( int vI = 0; vI < pDestinationMetaUnits.length; vI++ )
			{
				if( pDestinationMetaUnits[vI] == null )
				{
					vMessage = "Index " + vI + " of parameter pDestinationMetaUnits " +
							   " of type SECSUnitData[], is null";
					aLogger.warn( SECSErrorCodes.EC_E0_017, "Method 'validateInputDataVer2' has thrown an exception: " + vMessage );
					
					throw new SignatureException( vMessage );
				}
			}
		}
		
	}
	
	
     Optional<String> validateInputData( final SECSUnitData[] pInputUnits,
                                         final String pIMEI )
     {
         // Returns an error instead of throwing; the caller turns it into a SignatureException. A
         // 13-character ID fails, and 14 or more passes.
         if( pIMEI == null || pIMEI.length() < 14)
         {
             return Optional.of("pIMEI is not correct");
         }        
         
         return Optional.empty();
     }
     
     
     @Override
     public SECSData sakeAuthenticate( byte[] pSakeHello, int pHandleIndex, String pTransactionID, byte[] pTransactionIDSign )
     {
 		// Session overload: the caller supplies the handle index, so none is taken or released,
 		// and exceptions pass through unconverted to SECSSessionImpl.
 		return aSECSNativeAPI.sakeAuthenticate(pSakeHello, pHandleIndex, pTransactionID, pTransactionIDSign);
 	}

}
