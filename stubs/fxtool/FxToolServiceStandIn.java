/*
 * Plain stand-in for the FxTool host's service (FxToolService), which opens FxTool sessions with
 * the phones on USB: here, with the stand-in phone that FxToolPhone reads from its description.
 */
package fxtool;

import com.velnenor.cs.ma.client.api.FxToolService;
import com.velnenor.cs.ma.client.api.fxtool.FxToolSession;

import java.io.File;
import java.io.IOException;

/**
 * Opens sessions with the stand-in phone of the description that the system property stubs.phone
 * names.
 */
class FxToolServiceStandIn implements FxToolService {

    private static final String PHONE_DEFAULT = "stubs/native/phone.txt";

    @Override
    public FxToolSession startSession(String pUniqueDeviceId) throws IOException {
        File vDescription = new File(System.getProperty("stubs.phone", PHONE_DEFAULT));
        FxToolPhone vPhone = vDescription.exists() ? new FxToolPhone(vDescription) : null;
        if (vPhone == null || !vPhone.getUniqueDeviceId().equalsIgnoreCase(pUniqueDeviceId)) {
            throw new IOException("No FxTool device is attached as " + pUniqueDeviceId);
        }
        return vPhone;
    }
}
