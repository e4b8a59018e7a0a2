/*
 * Wraps one native SECS handle taken from SECSServiceImpl.createSession and uses it for a sequence
 * of calls until close() releases it. The authentication certificate is fetched once when the
 * session is built and cached. Each operation is synchronized, checks that the session is not
 * closed, calls the service with the stored handle, and converts failures through the service's
 * handleException. After close(), every operation throws IllegalStateException.
 */
package com.velnenor.cs.ma3.secs.internal.security;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.secs.SECSData;
import com.velnenor.cs.ma3.secs.SECSService;
import com.velnenor.cs.ma3.secs.SECSServiceException;
import com.velnenor.cs.ma3.secs.SECSSession;
import com.velnenor.cs.ma3.secs.internal.utils.SECSErrorCodes;

/**
 Implementation class for the secs session.
 */
class SECSSessionImpl implements SECSSession
{
	
	/** A logger for this class */
	private static LoggerInterface aLogger = LoggingHandler.createLogger();
	
	/* Keep reference to the service and the handle */
	private final SECSService aSECSService;
	/**
	 * Owned by this session from construction; only close() releases it.
	 */
	private final int aHandle; 
	/**
	 * Set once in the constructor and never refreshed, so it reflects the server check made when
	 * the session was created.
	 */
	private String aAuthCert;
	/**
	 * Read and written only inside synchronized methods, so a close() can't run while an operation
	 * is using the handle.
	 */
	private boolean aIsTerminated = false;
	
	/**
	 Constructor.
	 
	 @param pSECSService reference to the corresponding instance implementing the SECS service.
	 @param pHandle handle to native session.
	 */
	SECSSessionImpl( SECSService pSECSService, int pHandle)
	throws SECSServiceException
	{
		super();
	    aLogger.trace( "Creating session for handle: " + pHandle );
	    aSECSService = pSECSService;
		aHandle = pHandle;
		
	    // If this check throws, the constructor fails and no session object is returned to the
	    // caller.
	    aAuthCert = aSECSService.getAuthCert();
	}
	
    
    public String getAuthCert()
    {
        // Not synchronized and does not check for closure, so it still returns the cached
        // certificate after close().
        return aAuthCert;
    }

/**
     {@inheritDoc}
     */
    synchronized public byte[] getPart22RandomSeed( final String pKeyName,
                                                    final String pTransactionID,
                                                    final byte[] pTransactionIDSign )  
    throws SECSServiceException
    {
        aLogger.debug( "Method 'getPart22RandomSeed' session: " + aHandle );
        // Checked here and again inside the shared helper; the second check can't fail, because
        // the monitor is held across both.
        checkPreConditions();
         
        // Passes a fixed digit string where getPart96RandomSeed passes the caller's IMEI; both
        // then use the same step-one request.
        return getPart22Part96RandomSeed( pKeyName, "11111111111111", pTransactionID, pTransactionIDSign );
    }

     
     /** {@inheritDoc} */
     synchronized public byte[] getPart96RandomSeed( final String pKeyName,
             final String pImei,
             final String pTransactionID, 
             final byte[] pTransactionIDSign ) 
	 throws SECSServiceException
     {
         aLogger.debug( "Method 'getPart96RandomSeed' session: " + aHandle );
         checkPreConditions();
         
         return getPart22Part96RandomSeed( pKeyName, pImei, pTransactionID, pTransactionIDSign );
	 }


	 private byte[] getPart22Part96RandomSeed( final String pKeyName,
	                                           final String pImei,
	                                           final String pTransactionID, 
	                                           final byte[] pTransactionIDSign )       
	 throws SECSServiceException
     {
         aLogger.debug( "Method 'getPart22Part96RandomSeed' session: " + aHandle );
         checkPreConditions();
         
         SECSData vSGNGetStepOneDataVer2Bytes = null;
		
	     try
	     {
             // Uses this session's handle as the handle index, so step one and later step three or
             // sakeAuthenticate calls run on the same native handle.
             vSGNGetStepOneDataVer2Bytes = aSECSService.getStepOneData( pKeyName, 
               		                                pImei, 
                                               aHandle, 
                                               pTransactionID, 
                                               pTransactionIDSign );
        
         
             // Only the raw bytes of the step-one result are returned.
             return vSGNGetStepOneDataVer2Bytes.getSECSData();
	     }
	     catch( Exception pException )
		 {
	         // getStepOneData doesn't convert exceptions itself, so native failures and a null
	         // result both become SECSServiceException here.
	         SECSServiceException vSECSServiceException = aSECSService.handleException( pException );
	         aLogger.warn( SECSErrorCodes.EC_E0_00D, "Method 'getPart22Part96RandomSeed' has thrown a SECSServiceException" );
	         
	         throw vSECSServiceException;
		 }
	}

	
	 /**
	  {@inheritDoc}
	  */
     synchronized public byte[] respondToChallenge( byte[] pChallenge, 
                                                    final String pTransactionID,
                                                    final byte[] pTransactionIDSign ) 
	 throws SECSServiceException
     {
         aLogger.debug( "Method 'respondToChallenge' session: " + aHandle );
         checkPreConditions();
		
		 try
		 {  
			
             // Runs on the same handle as the earlier step-one call on this session, so the
             // challenge is answered in that handle's context.
             SECSData vStepThreeData = aSECSService.executeStepThree( pChallenge,
                                                                                        aHandle, 
                                                                                        pTransactionID, 
                                                                                        pTransactionIDSign );
            
            return vStepThreeData.getSECSData();
		 }
		 catch( Exception pException )
		 {
	         SECSServiceException vSECSServiceException = aSECSService.handleException( pException );
	         aLogger.warn( SECSErrorCodes.EC_E0_00E, "Method 'respondToChallenge' has thrown a SECSServiceException" );	         
	         throw vSECSServiceException;
		 }
     }


     
	 /**
	  * Like the other operations, this method is synchronized, so it does not run concurrently
	  * with close() or with other calls on the same handle.
	  */
	 synchronized public byte[] sakeAuthenticate(final byte[] pSakeHello,
 			final String pTransactionID,
 			final byte[] pTransactionIDSign )
	 throws SECSServiceException
	 {
         aLogger.debug( "Method 'sakeAuthenticate' session: " + aHandle );
         checkPreConditions();
		
         SECSData vSakeDeviceCert = null;	
		 try
		 {  
			 // Calls the handle-index overload, which neither takes nor releases a handle, so this
			 // session's handle stays open afterwards.
			 vSakeDeviceCert = aSECSService.sakeAuthenticate(pSakeHello, aHandle, pTransactionID, pTransactionIDSign);
			 return vSakeDeviceCert.getSECSData();
		 }
		 catch( Exception pException )
		 {
	         // Logged under EC_E0_012; the wrapped exception is built but not passed to the log
	         // call.
	         SECSServiceException vSECSServiceException = aSECSService.handleException( pException );
	         aLogger.warn( SECSErrorCodes.EC_E0_012, "Method 'sakeAuthenticate' has thrown a SECSServiceException" );	         
	         throw vSECSServiceException;
		 }
    }
	
	
	/**
    {@inheritDoc}
	 */
    synchronized public void close()
	{	
		aLogger.debug(  "Terminating session: " + aHandle );
		
		Throwable vThrowable = null;	
		try {
		    
		    // The session is marked terminated before the release is attempted. It therefore stays
		    // closed even if the release fails, and later calls throw IllegalStateException.
		    // Calling close() a second time has no effect.
		    if( aIsTerminated )
		    {
		        return;
		    }
		    aIsTerminated = true;
			// Returns the handle to the same singleton helper that issued it. After this, no
			// method on the session will use aHandle again.
			SECSHandleHelper.getInstance().releaseSECSHandle( aHandle );
			
		} catch (Exception pException){
			
			// Release failures are only logged and never rethrown, so close() always returns
			// normally.
			vThrowable = pException;
			aLogger.warn( SECSErrorCodes.EC_E0_00F, "Method 'close' error", vThrowable );
		}
	}



    /**
     Throws an IllegalStateException if this method is invoked on a terminated session.
     */
    void checkPreConditions() 
    {
        // Every operation except getAuthCert and close runs this before touching the handle.
        if( aIsTerminated )
        {
            throw new IllegalStateException("Method invoked on a closed session");
        }
    }

}
