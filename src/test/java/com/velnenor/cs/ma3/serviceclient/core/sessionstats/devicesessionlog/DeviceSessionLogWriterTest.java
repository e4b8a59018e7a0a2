package com.velnenor.cs.ma3.serviceclient.core.sessionstats.devicesessionlog;

import com.velnenor.cs.service.log.DefaultStatisticsLog;

import java.io.ByteArrayOutputStream;

import org.junit.Assert;
import org.junit.Test;

/**
 * Guards the device session log (DeviceSessionLog writes it through DeviceSessionLogWriter at a session's end).
 */
public class DeviceSessionLogWriterTest {

    @Test
    public void testNonLegacyServiceLogHasNaDomainAndServiceId() throws Exception {
        // DeviceSessionLog adds DOMAIN_ID and SERVICE_ID only for legacy service ids
        DefaultStatisticsLog vLog = new DefaultStatisticsLog();
        for (String vEntry : new String[] {DeviceSessionLog.ENTRY_TIMESTAMP, DeviceSessionLog.ENTRY_IMEI,
            DeviceSessionLog.ENTRY_MEID, DeviceSessionLog.ENTRY_RESULT, DeviceSessionLog.ENTRY_USER_ID,
            DeviceSessionLog.ENTRY_SERVICE_TYPE, DeviceSessionLog.ENTRY_MODEL, DeviceSessionLog.ENTRY_MSN,
            DeviceSessionLog.ENTRY_SALES_ITEM, DeviceSessionLog.ENTRY_USB_PORT, DeviceSessionLog.ENTRY_APPSW_BEFORE,
            DeviceSessionLog.ENTRY_APPSW_TARGET, DeviceSessionLog.ENTRY_APPSW_AFTER, DeviceSessionLog.ENTRY_CDF_BEFORE,
            DeviceSessionLog.ENTRY_CDF_TARGET, DeviceSessionLog.ENTRY_CDF_AFTER}) {
            vLog.add(vEntry, "x");
        }
        ByteArrayOutputStream vOut = new ByteArrayOutputStream();
        new DeviceSessionLogWriter().write(vLog, vOut);
        String vXml = vOut.toString("UTF-8");
        Assert.assertTrue(vXml, vXml.contains("<DOMAIN_ID>NA</DOMAIN_ID>"));
        Assert.assertTrue(vXml, vXml.contains("<SERVICE_ID>NA</SERVICE_ID>"));
        Assert.assertTrue(vXml, vXml.contains("<IMEI>x</IMEI>"));
    }
}
