/*
 * Checks that the factory can hand out a device service once user.dir has been redirected before
 * each test.
 */
package com.velnenor.cs.osdeviceservice;

import com.velnenor.cs.osdeviceservice.factory.OSDeviceServiceFactory;

import org.junit.Before;
import org.junit.Test;

public class OSDeviceServiceFactoryTest {
    
    @Before
    public void setUp(){
        // Point user.dir at the client project below the root directory
        String vobRoot;
        String workDir  = System.getProperty("vob.root");
        if(workDir == null){
            workDir = System.getProperty("user.dir");
            // The +10 is the length of \LDS_CS_MA, so the cut keeps that segment:
            // C:\w\LDS_CS_MA\Projects\x becomes C:\w\LDS_CS_MA.
            vobRoot = workDir.substring(0, workDir.indexOf("\\LDS_CS_MA")+10);
        } else {
            vobRoot = workDir;
        }
        System.setProperty("user.dir", vobRoot + "\\Projects\\cs_ma3_client_sc");
    }
    
    @Test
    public void testCreation(){
        OSDeviceServiceFactory.getDeviceManagement();
    }

}
