package com.velnenor.cs.device.io.s1.identification;

import com.velnenor.cs.device.io.generic.connection.ServiceableUnitHandshaker;
import com.velnenor.cs.device.io.generic.connection.device.DeviceListener;
import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.device.io.generic.identification.IdentificationResult;
import com.velnenor.cs.device.io.generic.identification.IdentificationRunner;
import com.velnenor.cs.device.io.mgmnt.DeviceManagerController;
import com.velnenor.cs.generic.progress.NullProgressMonitor;
import com.velnenor.cs.ma.domain.identifier.Identifier;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * Runs in the program's bundles (FrameworkRunner): the device management detects the attached phone and hands it to
 * its listener, as to the core's device session tracker; the phone's handshake picks its identification, which reads
 * the identifiers over the phone's channel, as the core's device session does. Gives the identifiers by name, and the
 * phone's unique device id as "UniqueDeviceId".
 */
public class PhoneIdentification implements Function<String, Map<String, String>> {

    private USBDevice aDevice;
    private IdentificationRunner aRunner;
    private IdentificationResult aResult;

    @Override
    public Map<String, String> apply(String pIgnored) {
        Map<String, String> vFound = new TreeMap<>();
        try {
            if (identify()) {
                vFound.put("UniqueDeviceId", aDevice.getUniqueDeviceId().getUniqueDeviceId());
                for (Identifier vIdentifier : aResult.getIdentifiers()) {
                    vFound.put(vIdentifier.getName(), vIdentifier.getValue());
                }
            }
            return vFound;
        } finally {
            DeviceManagerController.deactivate();
        }
    }

    /**
     * Starts the device management and identifies the first phone that it detects; the caller stops the device
     * management.
     *
     * @return false if no phone was detected
     */
    public boolean identify() {
        BlockingQueue<USBDevice> vAdded = new LinkedBlockingQueue<>();
        DeviceManagerController.activate(new DeviceListener() {
            @Override
            public void deviceAdded(USBDevice pDevice, String pSessionId) {
                vAdded.add(pDevice);
            }

            @Override
            public void deviceRemoved(USBDevice pDevice) {
            }

            @Override
            public void deviceManagementStopped() {
            }
        }, null);
        try {
            aDevice = vAdded.poll(60, TimeUnit.SECONDS);
            if (aDevice == null) {
                return false;
            }
            aRunner = new ServiceableUnitHandshaker(aDevice.getChannel()).doDeviceHandshake().getIdentificationRunner();
            aResult = aRunner.runIdentification(aDevice.getChannel(), null, new NullProgressMonitor());
            return true;
        } catch (InterruptedException | IOException pEx) {
            throw new IllegalStateException(pEx);
        }
    }

    public USBDevice getDevice() {
        return aDevice;
    }

    public IdentificationRunner getRunner() {
        return aRunner;
    }

    public IdentificationResult getResult() {
        return aResult;
    }
}
