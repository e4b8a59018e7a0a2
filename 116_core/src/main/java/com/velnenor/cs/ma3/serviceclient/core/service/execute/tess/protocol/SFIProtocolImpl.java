/*
 * Implements SFIProtocol with bodies that do nothing: every getter returns null, and
 * enterFlashMode and the two image senders return without acting. ProtocolFactoryImpl has no
 * branch for SFIProtocol, so it does not hand out this class.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute.tess.protocol;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.sonyericsson.cs.ma.tess.api.protocols.sfi.SFIProtocol;

class SFIProtocolImpl implements SFIProtocol {

    @Override
    public void enterFlashMode() {

    }

    /**
     * Callers receive null from this and every other getter here, so any use of the result must
     * handle a missing value.
     */
    @Override
    public String getCustomizationId() {
        return null;
    }

    @Override
    public String getCustomizationVersion() {
        return null;
    }

    @Override
    public String getImei() {
        return null;
    }

    @Override
    public String getSecurityMode() {
        return null;
    }

    @Override
    public String getSoftwareId() {
        return null;
    }

    @Override
    public String getSoftwareVersion() {
        return null;
    }

    @Override
    public void sendAPImage(TessFile flashImage) {

    }

    @Override
    public void sendBPImage(TessFile baseBandImage) {

    }

    @Override
    public String getPhoneName() {
        return null;
    }

}
