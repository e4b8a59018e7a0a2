/*
 * Reacts to device notifications by keeping the connector model, the device unit model and a map
 * of device unit to life-cycle controller in step. The constructor creates that map, wraps it in a
 * session repository and registers the repository as an OSGi service right away; unregister
 * withdraws it. unitAdded builds a connector, device unit, session and controller and records them
 * in all three places. unitRemoved finds the session through the device unit model, undoes those
 * records and terminates the controller. The product repository is looked up lazily the first time
 * a unit is added.
 */
package com.velnenor.cs.ma.fc.core.adapter;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.ma.client.api.product.ProductRepository;
import com.velnenor.cs.ma.fc.core.adapter.equipment.connector.ConnectorFactory;
import com.velnenor.cs.ma.fc.core.adapter.equipment.connector.ConnectorImpl;
import com.velnenor.cs.ma.fc.core.adapter.equipment.connector.ConnectorModelImpl;
import com.velnenor.cs.ma.fc.core.adapter.equipment.connector.SocketImpl;
import com.velnenor.cs.ma.fc.core.adapter.equipment.deviceunit.DeviceUnitImpl;
import com.velnenor.cs.ma.fc.core.adapter.equipment.session.DeviceUnitLifeCycleController;
import com.velnenor.cs.ma.fc.core.adapter.equipment.session.DeviceUnitModelImpl;
import com.velnenor.cs.ma.fc.core.adapter.equipment.session.DeviceUnitSessionImpl;
import com.velnenor.cs.ma.fc.core.equipment.deviceunit.DeviceUnit;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSessionRepo;
import com.velnenor.cs.ma3.serviceclient.core.device.session.DeviceNotificationListener;
import com.velnenor.cs.ma3.serviceclient.core.device.session.DeviceUnitSessionLifecycle;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.ServiceRegistration;

class MainUIModuleAdapter implements DeviceNotificationListener 
{
	private static LoggerInterface aLogger = LoggingHandler.createLogger();
	
	private final ConnectorModelImpl aConnectorModel;
	private final DeviceUnitModelImpl aDeviceUnitModel;
	
	private final DeviceUnitSessionRepoImpl aDevUnitSessionRepo;
	private final OSGiServiceLookUpUtil aOsgiRegUtil;
	/**
	 * Not final because it is filled lazily by getProductRepo and then cached.
	 */
	private ProductRepository aProductRepo;
	
	/**
	 * The same map instance is handed to the repository below, so the repository sees every put
	 * and remove made by this class.
	 */
	private final Map<DeviceUnit, DeviceUnitLifeCycleController> aDeviceUnitToLifeCycleMap;

	private ServiceRegistration aDeviceUnitSessionRepoRef;
	
	
	MainUIModuleAdapter( ConnectorModelImpl pConnectorModel, DeviceUnitModelImpl pDeviceUnitModel )
	{
		aConnectorModel = pConnectorModel;
		aDeviceUnitModel = pDeviceUnitModel;
		aOsgiRegUtil = new OSGiServiceLookUpUtil( getClass() );
		
		aDeviceUnitToLifeCycleMap = new HashMap<>();
		
		aDevUnitSessionRepo = new DeviceUnitSessionRepoImpl( aDeviceUnitToLifeCycleMap );
		// Registered during construction, so the repository is published as soon as the adapter
		// exists; the registration is kept so unregister can withdraw it.
		aDeviceUnitSessionRepoRef = aOsgiRegUtil.registerService( aDevUnitSessionRepo, DeviceUnitSessionRepo.class );
		aLogger.debug( "Registered:" + aDeviceUnitSessionRepoRef );
	}

	private synchronized ProductRepository getProductRepo()
	{
		// Looks the service up again on each call until it is found; once non-null it is cached.
		// Each failed attempt logs an info line. The method is synchronized so concurrent callers
		// share one cached instance.
		if( aProductRepo == null )
		{
			aProductRepo = aOsgiRegUtil.getService( ProductRepository.class );
		}
		if( aProductRepo == null )
		{
			aLogger.info( "Failed to get product repository!" );
		}
		return aProductRepo;
	}

	
	public DeviceUnitSessionRepo getDeviceUnitSessionRepo()
	{
		return aDevUnitSessionRepo;
	}

	void unregister()
	{
		// The null check and the reset below make repeated calls do nothing.
		if( aDeviceUnitSessionRepoRef != null )
		{
			aLogger.debug( "Unregistering:" + aDeviceUnitSessionRepoRef );
			aDeviceUnitSessionRepoRef.unregister();
			aDeviceUnitSessionRepoRef = null;
		}
	}
	
	@Override
	public DeviceUnitSessionLifecycle unitAdded( USBDevice pServiceableUnit, String pDeviceSessionID )
	{
		// The connector is added to the connector model before the session exists; unitRemoved
		// later finds it again by device unit.
		ConnectorImpl vConnector = ConnectorFactory.createConnector( pServiceableUnit ); 
		aConnectorModel.add( vConnector );
		SocketImpl vSocket = vConnector.getSocket();
		DeviceUnitImpl vDeviceUnit = new DeviceUnitImpl( pServiceableUnit );
		
		DeviceUnitSessionImpl vDevUnitSession = new DeviceUnitSessionImpl( vDeviceUnit, pDeviceSessionID );
		// If the product repository cannot be found, the controller is built with null.
		DeviceUnitLifeCycleController vLifeCycleCtrl = new DeviceUnitLifeCycleController( vDevUnitSession, getProductRepo() );
		// Keyed by this device unit instance; unitRemoved uses the unit held by the session, which
		// is this same object, as the removal key.
		aDeviceUnitToLifeCycleMap.put( vDeviceUnit, vLifeCycleCtrl );
		
		aDeviceUnitModel.add( vDevUnitSession, vSocket, vConnector );
		// The controller is returned to the notifier as the session's life-cycle handle.
		return vLifeCycleCtrl;
	}

	@Override
	public void unitRemoved( USBDevice pServiceableUnit )
	{
		DeviceUnitSessionImpl vDevUnitSession = aDeviceUnitModel.getDeviceUnitSession( pServiceableUnit );
		// A unit with no session in the model is only logged, so an unknown unit or a second
		// removal changes nothing.
		if( vDevUnitSession == null )
		{
			aLogger.debug( "Removed unit " + pServiceableUnit + " without session" );
			return;
		}
		
		DeviceUnitImpl vDeviceUnit = vDevUnitSession.getDeviceUnit();
		ConnectorImpl vConnector = aConnectorModel.getConnector( vDeviceUnit );
		SocketImpl vSocket = vConnector.getSocket();
		// Model entries are removed before the controller is taken out of the map and terminated.
		aDeviceUnitModel.remove( vDevUnitSession, vSocket, vConnector );
		
		// Removing from the map first means the session repository no longer lists this session by
		// the time terminate runs; a missing entry returns null and is skipped.
		DeviceUnitLifeCycleController vDevLifeCycle = aDeviceUnitToLifeCycleMap.remove( vDeviceUnit );
		if( vDevLifeCycle != null )
		{
			vDevLifeCycle.terminate();
		}
	}
}
