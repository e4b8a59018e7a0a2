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

    @Override
    public Map<String, String> apply(String pIgnored) {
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
            USBDevice vDevice = vAdded.poll(60, TimeUnit.SECONDS);
            Map<String, String> vFound = new TreeMap<>();
            if (vDevice != null) {
                vFound.put("UniqueDeviceId", vDevice.getUniqueDeviceId().getUniqueDeviceId());
                IdentificationRunner vRunner = new ServiceableUnitHandshaker(vDevice.getChannel()).doDeviceHandshake()
                    .getIdentificationRunner();
                IdentificationResult vResult = vRunner.runIdentification(vDevice.getChannel(), null,
                    new NullProgressMonitor());
                for (Identifier vIdentifier : vResult.getIdentifiers()) {
                    vFound.put(vIdentifier.getName(), vIdentifier.getValue());
                }
            }
            return vFound;
        } catch (InterruptedException | IOException pEx) {
            throw new IllegalStateException(pEx);
        } finally {
            DeviceManagerController.deactivate();
        }
    }
}
