/*
 * Indexes DeviceGuardian objects two ways, by the physical location and by the unique device id of
 * the guarded device, and updates both maps under the store's lock. Each key holds one guardian,
 * so adding a guardian whose location or id is already present replaces the older entry in that
 * map.
 */
package com.velnenor.cs.device.io.generic.connection.guardian;

import com.velnenor.cs.device.io.generic.connection.location.PhysicalLocation;
import com.velnenor.cs.osdeviceservice.api.UniqueDeviceId;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DeviceGuardianStore {

    private Map<PhysicalLocation, DeviceGuardian> aLocationToGuardianMap;
    private Map<UniqueDeviceId, DeviceGuardian> aUniqueDeviceIdToGuardianMap;

    public DeviceGuardianStore() {
        this.aLocationToGuardianMap = new HashMap<PhysicalLocation, DeviceGuardian>();
        this.aUniqueDeviceIdToGuardianMap = new HashMap<UniqueDeviceId, DeviceGuardian>();
    }

    /**
     * Both keys are read from the device at call time; the id comes from the device's current
     * channel.
     */
    public synchronized void add(DeviceGuardian pDeviceGuardian) {
        PhysicalLocation vLocation = pDeviceGuardian.getDevice().getPhysicalLocation();
        this.aLocationToGuardianMap.put(vLocation, pDeviceGuardian);
        UniqueDeviceId vUniqueDeviceId = pDeviceGuardian.getDevice().getUniqueDeviceId();
        this.aUniqueDeviceIdToGuardianMap.put(vUniqueDeviceId, pDeviceGuardian);
    }

    public synchronized DeviceGuardian get(PhysicalLocation pLocation) {
        return this.aLocationToGuardianMap.get(pLocation);
    }

    public synchronized DeviceGuardian get(UniqueDeviceId pUniqueDeviceId) {
        return this.aUniqueDeviceIdToGuardianMap.get(pUniqueDeviceId);
    }

    /**
     * Keys are read again from the device, and the result reflects only the location map: null if
     * no guardian was stored under that location.
     */
    public synchronized DeviceGuardian remove(DeviceGuardian pGuardian) {
        PhysicalLocation vLocation = pGuardian.getDevice().getPhysicalLocation();
        UniqueDeviceId vUniqueDeviceId = pGuardian.getDevice().getUniqueDeviceId();
        this.aUniqueDeviceIdToGuardianMap.remove(vUniqueDeviceId);
        return this.aLocationToGuardianMap.remove(vLocation);
    }

    /**
     * Returns a fresh list built from the location map, so callers may change or iterate it while
     * the store changes; its order follows HashMap iteration and is not fixed.
     */
    public synchronized List<DeviceGuardian> getAll() {
        Collection<DeviceGuardian> vValues = this.aLocationToGuardianMap.values();
        LinkedList<DeviceGuardian> vOrgList = new LinkedList<DeviceGuardian>();
        vOrgList.addAll(vValues);

        LinkedList<DeviceGuardian> vCopiedList = new LinkedList<DeviceGuardian>();
        vCopiedList.addAll(vOrgList);

        return vCopiedList;
    }

    public synchronized void clear() {
        this.aLocationToGuardianMap.clear();
        this.aUniqueDeviceIdToGuardianMap.clear();
    }
}
