package com.velnenor.cs.ma3.serviceclient.core.service.execute;

import com.velnenor.cs.device.io.s1.identification.PhoneIdentification;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.service.ServiceIdImpl;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteProductEssService;
import com.velnenor.cs.ma3.serviceclient.core.service.context.ServiceContext;

import java.util.HashSet;

/**
 * Runs in the program's bundles (FrameworkRunner), as PhoneFlashing: the attached FxTool phone of the SM6375 platform
 * is identified (PhoneIdentification, and the identifiers of its platform), and a product service of its model is
 * executed on it. The argument is the service's logic type, then the session's SPC (the SonyProductCode that
 * identifier editing set), if any. Gives the service's result code.
 */
public class PhoneProductService extends PhoneFlashing {

    @Override
    protected void setPlatformIdentifiers(ServiceContext pContext, PhoneIdentification pPhone, String pArgument)
        throws Exception {
        String[] vArguments = pArgument.split(" ");
        // What the identification calculates from the phone's product, then reads of its platform.
        pContext.setIdentifier(new Identifier("HWPlatform", "HW_PLATFORM_FXT_SM6375", false));
        pContext.setIdentifier(new Identifier("SecurityStateType", "COMMERCIAL", false));
        pContext.setIdentifiers(pPhone.getRunner().readPlatformSpecificIdentifiers("HW_PLATFORM_FXT_SM6375")
            .getIdentifiers());
        if (vArguments.length > 1) {
            pContext.setIdentifier(new Identifier("SonyProductCode", vArguments[1], true));
        }
    }

    @Override
    protected EssService createService(String pArgument) {
        LogicType vType = LogicType.valueOf(pArgument.split(" ")[0]);
        return new RemoteProductEssService(new ServiceIdImpl("4712"), null, ServiceType.valueOf(vType.name()), vType,
            vType.name(), "M3004", new ModelName("FX-6375"), ReleaseState.RELEASED, new HashSet<>());
    }
}
