/*
 * Keeps platform descriptions in an in-memory map, one description per string key. configure
 * stores or replaces an entry and logs which of the two happened, and getHWPlatform reads it back,
 * giving null for an unknown key. unconfigure leaves the map unchanged, so an entry stays until a
 * later configure replaces it.
 */
package com.velnenor.cs.device.io.hw.platform.internal;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HWPlatformDescriptionServiceImpl implements HWPlatformDescriptionService {

    private static LoggerInterface aLogger = LoggingHandler
            .createLogger(HWPlatformDescriptionServiceImpl.class.getName());

    private Map<String, String> aConfigurations;

    public HWPlatformDescriptionServiceImpl() {
        aConfigurations = Collections.synchronizedMap(new HashMap<String, String>());
    }

    @Override
    public void configure(String pKey, String pHWPlatform) {
        String vDebugMsg = "Added: " + pKey + ":" + pHWPlatform;
        // Holding the map's own lock across put keeps this write atomic with respect to the other
        // synchronized map access.
        synchronized (aConfigurations) {
            String vValue = aConfigurations.put(pKey, pHWPlatform);
            // A non-null previous value from put means the key was already configured, so the log
            // message switches from Added to Overwritten.
            if (vValue != null) {
                vDebugMsg = "Overwritten: " + pKey + ":" + vValue + " with " + pKey + ":" + pHWPlatform;
            }
        }
        aLogger.info(vDebugMsg);
    }

    @Override
    public void unconfigure(String pKey) {
        // Configurations are kept; the request is only logged.
        aLogger.debug("Ignoring unconfigure request of key " + pKey);
    }

    @Override
    public String getHWPlatform(String pKey) {
        return aConfigurations.get(pKey);
    }

}
