/*
 * Connects device management start, stop and status calls to the static DeviceManagerController.
 * start turns an optional creation filter into a DeviceFilter and activates the controller with
 * the session tracker. stop deactivates the controller and then empties the connector model.
 * isActive simply reports the controller's own state.
 */
package com.velnenor.cs.ma.fc.core.adapter;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.connection.DeviceConfig;
import com.velnenor.cs.device.io.generic.connection.device.DeviceCreationFilter;
import com.velnenor.cs.device.io.generic.connection.device.DeviceFilter;
import com.velnenor.cs.device.io.mgmnt.DeviceManagement;
import com.velnenor.cs.device.io.mgmnt.DeviceManagerController;
import com.velnenor.cs.ma.fc.core.adapter.devicesession.runner.DeviceSessionTracker;
import com.velnenor.cs.ma.fc.core.adapter.equipment.connector.ConnectorModelImpl;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;

class DeviceManagementImpl implements DeviceManagement
{
	private static final LoggerInterface aLogger = LoggingHandler.createLogger();
	
	private final DeviceSessionTracker aDeviceSessionTracker;
	private final ConnectorModelImpl aConnectorModelImpl;
	
	DeviceManagementImpl( DeviceSessionTracker pDeviceSessionTracker, ConnectorModelImpl pConnectorModelImpl )
	{
		aDeviceSessionTracker = pDeviceSessionTracker;
		aConnectorModelImpl = pConnectorModelImpl;
	}
	
	@Override
	public void start( final DeviceCreationFilter pDeviceCreationFilter )
	{
		aLogger.debug("Starting device management" );
		// With no creation filter this is null, and null is passed on to activate as the filter.
		DeviceFilter vDeviceFilter = getDeviceFilter(pDeviceCreationFilter);
		DeviceManagerController.activate( aDeviceSessionTracker, vDeviceFilter );
	}

	@Override
	public void stop()
	{
		aLogger.debug("Stopping device management");
		DeviceManagerController.deactivate();
		// Runs after deactivation, so connector entries gathered while the controller was active
		// are discarded as the last step of stopping.
		aConnectorModelImpl.clear();
	}

	@Override
	public boolean isActive()
	{
		return DeviceManagerController.isActive();
	}
	
	private DeviceFilter getDeviceFilter( final DeviceCreationFilter pDeviceCreationFilter )
	{
		// Stays null when no creation filter is given; otherwise an adapter is built that
		// delegates the creation decision to that filter.
		DeviceFilter vDeviceFilter = null;
		if( pDeviceCreationFilter != null )
		{
			vDeviceFilter = new DeviceFilter() {

				@Override
				public boolean shallDeviceBeCreated(DeviceNode pDeviceNode, DeviceConfig pDeviceConfig) {
					return pDeviceCreationFilter.shallDeviceBeCreated(pDeviceNode, pDeviceConfig);
				}

				// Unsupported device nodes get no handling here, so they are neither reported nor
				// logged by this adapter.
				@Override
				public void foundUnsupportedDeviceNode(DeviceNode pDeviceNode) {
					// intentionally left blank
				}
			}; 
		}
		return vDeviceFilter;
	}
}
