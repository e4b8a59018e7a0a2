/*
 * Records OSGi service registrations in the order they are made and withdraws them all in reverse
 * order. Both methods are synchronized on the holder, so registering and unregistering do not
 * interleave.
 */
package com.velnenor.cs.ma.fc.core.adapter;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.osgi.framework.ServiceRegistration;

class OrderedServiceRegistrationHolder
{
	private static final LoggerInterface aLogger = LoggingHandler.createLogger();

	private final OSGiServiceLookUp aOsgiRegUtil;
	private final List<ServiceRegistration> aRegistrations;
	
	OrderedServiceRegistrationHolder( OSGiServiceLookUp pOsgiRegUtil )
	{
		aOsgiRegUtil = pOsgiRegUtil;
		aRegistrations = new ArrayList<ServiceRegistration>();
	}
	
	synchronized void register( Object pService, Class<?> pClass )
	{
		ServiceRegistration vRegistration = aOsgiRegUtil.registerService( pService, pClass );
		aRegistrations.add( vRegistration );
		aLogger.info( "Registered OSGi service, interface: " + pClass.getName() +
			" implementation: " + pService.getClass().getName() );
	}
	
	synchronized void unregisterAll()
	{
		// Reverses the list in place: services registered as A, B, C are unregistered as C, B, A.
		Collections.reverse( aRegistrations );
		
		for( ServiceRegistration vRegistration: aRegistrations )
		{
			// A failure is logged with an error code and the loop moves on, so one bad
			// registration does not stop the others being withdrawn.
			try
			{
				vRegistration.unregister();
				aLogger.info( "Unregistered OSGi service " + vRegistration );
			}
			catch( Exception pEx )
			{
				String vMsg = "Failed to unregister OSGi service: " + vRegistration;
				aLogger.error( CoreAdapterErrorCodes.EC_B5_01A, vMsg, pEx );
			}
		}
		
		// Clearing the list makes a second call a no-op; later register calls start a fresh list.
		aRegistrations.clear();
	}
}
