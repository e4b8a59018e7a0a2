/*
 * Builds protocol adapters for one USB device on request. getProtocol passes the requested
 * interface class to createProtocol, which compares it against five supported API interfaces. For
 * a match it constructs a new adapter, giving each only the device, service context or progress
 * monitor it takes. Nothing is cached, so every call yields a fresh adapter.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute.tess.protocol;

import com.sonyericsson.cs.ma.tess.api.protocols.Protocol;
import com.sonyericsson.cs.ma.tess.api.protocols.ProtocolFactory;
import com.sonyericsson.cs.ma.tess.api.protocols.at.ATProtocol;
import com.sonyericsson.cs.ma.tess.api.protocols.dfu.DFUProtocol;
import com.sonyericsson.cs.ma.tess.api.protocols.memstick.MemoryStickProtocol;
import com.sonyericsson.cs.ma.tess.api.protocols.raw.RawProtocol;
import com.sonyericsson.cs.ma.tess.api.protocols.s1.S1Protocol;
import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma3.serviceclient.core.service.context.ServiceContext;

public class ProtocolFactoryImpl implements ProtocolFactory {

    private final USBDevice aServiceableUnit;
    private final ProgressMonitor aProgress;
    private final ServiceContext aServiceContext;

    /**
     * None of the arguments are checked; they are stored as given and passed on to each adapter
     * created.
     */
    public ProtocolFactoryImpl(USBDevice serviceableUnit, ServiceContext serviceContext,
            ProgressMonitor progress) {
        aServiceableUnit = serviceableUnit;
        aServiceContext = serviceContext;
        aProgress = progress;
    }

    /**
     * Matching uses == on Class objects, so only the exact interface classes qualify. A
     * subinterface, an implementation class or null reaches the final branch and throws
     * IllegalArgumentException. The unchecked cast relies on each branch constructing the adapter
     * for the interface it matched.
     */
    @SuppressWarnings("unchecked")
    <P extends Protocol> P createProtocol(Class<P> protocolType) throws IllegalArgumentException {
        if ( protocolType == ATProtocol.class) {
            return (P) new ATProtocolImpl(aServiceableUnit);
        }
        else if ( protocolType == MemoryStickProtocol.class) {
            return (P) new MemoryStickProtocolImpl(aServiceableUnit, aProgress);
        }
        else if ( protocolType == RawProtocol.class) {
            return (P) new RawProtocolImpl(aServiceableUnit);
        }
        else if ( protocolType == S1Protocol.class) {
            return (P) new S1ProtocolImpl(aServiceableUnit, aServiceContext, aProgress);
        }
        else if ( protocolType == DFUProtocol.class) {
            return (P) new DFUProtocolImpl(aServiceableUnit, aProgress);
        }
        else {
            throw new IllegalArgumentException("Requested protocol of unknown type: " + protocolType);
        }
    }

    @Override
    public <P extends Protocol> P getProtocol(Class<P> protocolType) {
        return createProtocol(protocolType);
    }

}
