/*
 * Runs a manual console check of the device service: the factory supplies the service, this object
 * registers as its change listener, and the constructor prints every connected device along with
 * the time the listing took. Later add and remove notifications arrive in handleDeviceChange,
 * which prints the node and looks up the USB location of the device and of its parent. main only
 * checks that the first argument names an existing directory before building the instance.
 */
package com.velnenor.cs.osdeviceservice;

import com.velnenor.cs.osdeviceservice.api.DeviceChangeEventListener;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.cs.osdeviceservice.api.DeviceNodeEvent;
import com.velnenor.cs.osdeviceservice.api.OSDeviceService;
import com.velnenor.cs.osdeviceservice.api.USBLocation;
import com.velnenor.cs.osdeviceservice.api.UniqueDeviceId;
import com.velnenor.cs.osdeviceservice.factory.OSDeviceServiceFactory;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DeviceHandlerTest implements DeviceChangeEventListener {

    private OSDeviceService aDeviceHandler;

    public DeviceHandlerTest (String dllPath) {
        aDeviceHandler = OSDeviceServiceFactory.getDeviceManagement();
        // Registration comes first, so the listener is already in place before the listing starts.
        aDeviceHandler.addDeviceChangeEventListener(this);

        try {
            long now = System.currentTimeMillis();
            List<DeviceNode> deviceList = aDeviceHandler.getConnectedDevices();
            // Milliseconds spent in getConnectedDevices alone; printing the nodes afterwards is
            // not counted.
            System.out.println("Elapsed =" + (System.currentTimeMillis() - now));
            for(DeviceNode node : deviceList){
                System.out.println(node);
            }
            // A lookup with a fixed literal id; its result is dropped, and any exception it throws
            // is printed by the catch below.
            aDeviceHandler.getUSBLocation(new UniqueDeviceId("blipp"));
        } catch (Exception e) {
            e.printStackTrace();
        } 

    }

    @Override
    public void handleDeviceChange(DeviceNodeEvent event) {
        try {
            DeviceNode node = event.getDeviceNode();
            USBLocation dp;
            switch (event.getType()) {
            case DEVICE_ADDED:
                System.out.println("added");
                System.out.println(node);
                // Either lookup may return null, so each result is printed only when present.
                dp = aDeviceHandler.getUSBLocation(node.getUniqueDeviceId());
                if (dp != null) {
                    System.out.println("DEVICE'S LOCATION:\n" + dp);
                }
                dp = aDeviceHandler.getUSBLocation(node.getParentUniqueDeviceId());
                if (dp != null) {
                    System.out.println("PARENT'S LOCATION:\n" + dp);
                }                
                break;
            // Removal prints only a marker; no location is looked up.
            case DEVICE_REMOVED:
                System.out.println("removed");
                break;
            default:
                break;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each failed check prints a message and returns without creating the listener, so no device
     * listing happens.
     */
    public static void main(String args[]) {
        // Check if directory argument is given in run arguments
        if (args.length == 0) {
            System.out.println("Specify absolute path to dll directory as program argument #0");
        } else {
            // Check if file exist argument is given in run arguments
            if (!new File(args[0]).exists()) {
                System.out.println("File " + args[0] + " not found");
            } else {
                // Check if the argument is a directory
                if (!(new File(args[0]).isDirectory())) {
                    System.out.println("File " + args[0] + " not is a directory.");
                } else {
                    new DeviceHandlerTest(args[0]);
                }
            }
        }
    }

}
