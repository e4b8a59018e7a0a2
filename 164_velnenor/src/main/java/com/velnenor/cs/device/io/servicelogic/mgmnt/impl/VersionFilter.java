package com.velnenor.cs.device.io.servicelogic.mgmnt.impl;

import com.velnenor.cs.device.io.servicelogic.mgmnt.update.UpdateFilter;
import com.velnenor.cs.device.io.servicelogic.repo.ServiceLogicBundle;

import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * An {@link UpdateFilter} based on version
 *
 */
public class VersionFilter implements UpdateFilter {


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean accept(Bundle bundle, ServiceLogicBundle serviceLogicBundle) {

        if (bundle == null)
        {
            return true; // New installation
        }

        Version current = bundle.getVersion();
        Version updateVersion = serviceLogicBundle.getVersion();

        // A literal "qualifier" qualifier marks an unreleased development build, which is always
        // replaced.
        if (current.getQualifier().equals("qualifier")) {
            return true;
        }
        // Accept any update version that differs from the installed one
        return current.compareTo(updateVersion) != 0;
    }

}
