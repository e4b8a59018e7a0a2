/*
 * Read-only session lookup over a map from device unit to life-cycle controller that is owned and
 * filled by another class. Every query reads that shared map at call time, so units added or
 * removed by the owner show up here at once. get and getAll return the controller's session, and
 * isExecutingService scans those sessions for an active use of a given service.
 */
package com.velnenor.cs.ma.fc.core.adapter;

import com.velnenor.cs.ma.fc.core.adapter.equipment.session.DeviceUnitLifeCycleController;
import com.velnenor.cs.ma.fc.core.adapter.equipment.session.DeviceUnitSessionImpl;
import com.velnenor.cs.ma.fc.core.equipment.deviceunit.DeviceUnit;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSession;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSessionRepo;
import com.velnenor.cs.ma.fc.domain.service.EssService;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class DeviceUnitSessionRepoImpl implements DeviceUnitSessionRepo
{
    private final Map<DeviceUnit, DeviceUnitLifeCycleController> aDeviceUnitToLifeCycleMap;

    DeviceUnitSessionRepoImpl( Map<DeviceUnit, DeviceUnitLifeCycleController> pDeviceUnitToLifeCycleMap )
    {
        aDeviceUnitToLifeCycleMap = pDeviceUnitToLifeCycleMap;
    }

    @Override
    public DeviceUnitSession get( DeviceUnit pDeviceUnit )
    {
        // A unit with no map entry yields null rather than an exception.
        DeviceUnitLifeCycleController vLifeCycleCtrl = aDeviceUnitToLifeCycleMap.get( pDeviceUnit );
        if( vLifeCycleCtrl != null )
        {
            return vLifeCycleCtrl.getDeviceUnitSessionImpl();
        }
        return null;
    }

    @Override
    public List<DeviceUnitSession> getAll()
    {
        // A new list on each call, filled in the map's iteration order; changing it does not touch
        // the map.
        List<DeviceUnitSession> vSessionList = new LinkedList<DeviceUnitSession>();
        
        for( DeviceUnitLifeCycleController vLifeCycleCtr: aDeviceUnitToLifeCycleMap.values() )
        {
            DeviceUnitSessionImpl vSession = vLifeCycleCtr.getDeviceUnitSessionImpl();
            vSessionList.add( vSession );
        }
        
        return vSessionList;
    }

    @Override
    public boolean isExecutingService( EssService pService )
    {
        List<DeviceUnitSession> vAll = getAll();
        for( DeviceUnitSession vSession: vAll )
        {
            // Only these three states count as executing; a session in any other state is skipped
            // even if it holds the same service.
            switch( vSession.getState() )
            {
                case SYNCHRONIZING_SERVICE:
                case SERVICE_SYNCHRONIZED:
                case RUNNING_SERVICE:
                    EssService vService = vSession.getService();
                    // Matches by service id equality, not object identity, and stops at the first
                    // match; an empty map gives false.
                    if( vService.getId().equals( pService.getId() ) )
                    {
                        return true;
                    }
            }
        }
        return false;
    }
}
