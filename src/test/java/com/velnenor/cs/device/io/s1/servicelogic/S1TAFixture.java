package com.velnenor.cs.device.io.s1.servicelogic;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceExecutionTrackingUtils;
import com.velnenor.cs.device.io.s1.IgnoreCRCTag;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.ma.domain.ta.TAUnit;

import java.io.IOException;

import org.easymock.Capture;
import org.easymock.EasyMock;

/**
 * What an S1 service logic run with the S1 utilities (S1ServiceLogicUtilsImpl) meets: a phone
 * that answers the TA units it is given and keeps those written, and a config that holds a service
 * file (of a version) under every key and the given tracking.
 */
public final class S1TAFixture {

    private S1TAFixture() {
    }

    /**
     * @param pWritten keeps the TA units written, in write order
     * @param pUnits the TA units that the phone answers
     * @return the phone's protocol
     */
    public static S1Protocol protocol(Capture<TAUnit> pWritten, TAUnit... pUnits) throws IOException {
        S1Protocol vProtocol = EasyMock.niceMock(S1Protocol.class);
        EasyMock.expect(vProtocol.getCRCTag()).andReturn(IgnoreCRCTag.CALCULATE).anyTimes();
        for (TAUnit vUnit : pUnits) {
            EasyMock.expect(vProtocol.readTaUnit(EasyMock.anyObject(), EasyMock.eq((int) vUnit.getUnitNumber())))
                .andReturn(vUnit).anyTimes();
        }
        vProtocol.writeTAUnit(EasyMock.anyObject(), EasyMock.capture(pWritten));
        EasyMock.expectLastCall().anyTimes();
        EasyMock.replay(vProtocol);
        return vProtocol;
    }

    /**
     * @param pTracking the tracking of the service execution
     * @return the config
     */
    public static ExecutingServiceConfig config(ServiceExecutionTrackingUtils pTracking) {
        TessFile vFile = EasyMock.niceMock(TessFile.class);
        EasyMock.expect(vFile.getVersion()).andReturn("R1A").anyTimes();
        ExecutingServiceConfig vConfig = EasyMock.niceMock(ExecutingServiceConfig.class);
        EasyMock.expect(vConfig.getAttribute(EasyMock.anyObject(), EasyMock.anyObject())).andReturn(vFile).anyTimes();
        EasyMock.expect(vConfig.getServiceExecutionTrackingUtils()).andReturn(pTracking).anyTimes();
        EasyMock.replay(vFile, vConfig);
        return vConfig;
    }
}
