package com.velnenor.cs.ma3.serviceclient.core.service.execute;

import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.domain.service.ServiceIdImpl;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.core.adapter.login.EssDistServerConfig;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.localstorage.service.LocalProductEssService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

/**
 * Runs in the program's bundles (FrameworkRunner), as PhoneFlashing: the operator logs in to the ESS server as the
 * login window does, and an activation service (a product service) of the phone's product is executed on the attached
 * phone; the argument is the folder of its loader as downloaded (FILE_1). Gives the service's result code.
 */
public class PhoneActivation extends PhoneFlashing {

    @Override
    protected EssService createService(String pFolder) {
        try {
            new EssDistServerConfig().login("operator", "Operator-Pass-1", EssDistServerConfig.STANDARD_ACCESS_PATH);
        } catch (Exception pEx) {
            throw new IllegalStateException(pEx);
        }
        return new LocalProductEssService(new ServiceIdImpl("4712"), null, ServiceType.ACTIVATION, LogicType.ACTIVATION,
            files(pFolder), "Activation", "M1", new ModelName("Model One"), new Date(), "COMMERCIAL",
            new ArrayList<>(), ReleaseState.RELEASED, new HashSet<>(), false);
    }
}
