/*
 * Converts stored services whose version is not "1.1", replacing a software service's security
 * profile with a security state key and a product service's sign mode with a security state type
 * key. patch and patchAll decide which services qualify, and translateAndConvert picks the path by
 * concrete type. The two convert methods then look up the product id in PRODUCTMAP. A hit builds a
 * fresh service that copies every other field, while a miss returns the original object, so no
 * service is changed in place.
 */
package com.velnenor.cs.ma.localstorage.converter;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.shared.updateplatform.SecurityStateType;
import com.velnenor.cs.ma.fc.domain.product.ModelName;
import com.velnenor.cs.ma.fc.domain.service.EveService;
import com.velnenor.cs.ma.localstorage.service.LocalProductEssService;
import com.velnenor.cs.ma.localstorage.service.LocalService;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SecProfileToStatePatcher {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Product ids eligible for conversion, each tied to the platform whose profile table applies;
     * services with ids not listed stay unconverted. The anonymous HashMap subclass fills the map
     * once, when the class loads.
     */
    private static final Map<String, PlatformEnum> PRODUCTMAP = new HashMap<String, PlatformEnum>() {
        {
            put("37f245ad-038f-4469-8317-4025910b926c", PlatformEnum.SHINANO);
            put("f30be744-c584-463d-88c4-c3bdeed54e0c", PlatformEnum.SHINANO);
            put("152fcb6a-4ba4-4480-9ec8-a97c47122cf3", PlatformEnum.SHINANO);
            put("a24561ce-5149-4156-8c20-916d93500dce", PlatformEnum.SHINANO_R2);
       };
    };

    /**
     * Only LocalService instances are translated, and only when getVersion() differs from "1.1";
     * any other EveService comes back as the same object.
     */
    public EveService patch(EveService service) {
        if (service instanceof LocalService && !service.getVersion().equals("1.1")) {
            return this.translateAndConvert((LocalService) service);
        }
        return service;
    }

    /**
     * Returns a new list with one entry per input, in iteration order, each being the result of
     * patch; the passed collection is only read.
     */
    public Collection<EveService> patchAll(Collection<EveService> collection) {
        Collection<EveService> result = new ArrayList<EveService>();
        for (EveService service : collection) {
            result.add(patch(service));
        }
        return result;
    }

    /**
     * A software service needs a non-empty security profile and a product service a non-empty sign
     * mode to be converted; a null or empty value, or another LocalService subtype, returns the
     * input untouched.
     */
    private LocalService translateAndConvert(LocalService service) {
        if (service instanceof LocalSoftwareEssService) {
            LocalSoftwareEssService swService = (LocalSoftwareEssService) service;
            if (!Strings.isNullOrEmpty(swService.getSecurityProfile())) {
                return convertToSecurityState(swService);
            }
        } else if (service instanceof LocalProductEssService) {
            LocalProductEssService prodService = (LocalProductEssService) service;
            if (!Strings.isNullOrEmpty(prodService.getSignMode())) {
                return convertToSecurityStateType(prodService);
            }
        }
        return service;
    }


    /**
     * Copies every constructor field from the old service and puts the security state key where
     * the profile was. For a product id mapped to SHINANO, profile "TEST" yields
     * "HWC_Shinano_Dev_003". A profile other than TEST or LIVE gives a null key, which is still
     * written into the new service.
     */
    private LocalSoftwareEssService convertToSecurityState(LocalSoftwareEssService aService) {
        PlatformEnum platform = PRODUCTMAP.get(aService.getProductId());
        if (platform != null) {
            String securityStateKey = platform.getSecurityStateKey(aService.getSecurityProfile());
            LocalSoftwareEssService newService = new LocalSoftwareEssService(aService.getId(), aService.getName(), aService.getType(),
                    aService.getModelId(), new ModelName(aService.getModelName()), aService.getProductId(), aService.getProductName(),
                    aService.getLogicType(), aService.getCustomization(), aService.getServiceLink(), aService.getDomain(),
                    aService.getSoftwareRevision(), aService.getSoftwareComponents(), aService.getFileInfos(), aService.getMetaServiceKey(),
                    aService.getHWCustomizationKeys(), securityStateKey, aService.getSynchronizationDate(), aService.getHwSetup());
            aLogger.info("Converted the following software service: " + aService.getId());
            return newService;
        } else {
            aLogger.info("Could not Convert SecurityProfile to SecurityState for: " + aService.getId());
            return aService;
        }
    }

    /**
     * The sign mode goes through the shared TEST/LIVE table, so the platform found only decides
     * whether conversion happens, not its result: "TEST" gives DEVELOPMENT on either platform. An
     * unknown sign mode leaves signModeKey null, and the copy is built with it anyway.
     */
    private LocalProductEssService convertToSecurityStateType(LocalProductEssService aService) {
        PlatformEnum platform = PRODUCTMAP.get(aService.getProductId());
        if (platform != null) {
            SecurityStateType sigMode = platform.getSecurityStateType(aService.getSignMode());
            String signModeKey = sigMode == null ? null : sigMode.getKey().getValue();
            LocalProductEssService newService = new LocalProductEssService(
                    aService.getId(), aService.getServiceLink(),  aService.getType(), aService.getLogicType(), aService.getFileInfos(),
                    aService.getName(), aService.getModelId(), new ModelName(aService.getModelName()), aService.getProductId(),
                    aService.getProductName(), aService.getSynchronizationDate(), signModeKey);
            aLogger.info("Converted the following product service: " + aService.getId());
            return newService;

        } else {
            aLogger.info("Could not Convert SecurityProfile to SecurityState for: " + aService.getId());
            return aService;
        }
    }

    /**
     * Each constant holds its own profile-to-key table, keyed by TEST and LIVE.
     */
    private enum PlatformEnum {
        SHINANO(ImmutableMap.<String, String>builder()
                .put("TEST", "HWC_Shinano_Dev_003")
                .put("LIVE", "HWC_Shinano_VZW_Com_003").build()),

        SHINANO_R2(ImmutableMap.<String, String>builder()
                .put("TEST", "HWC_ShinanoR2_Dev_001")
                .put("LIVE", "HWC_ShinanoR2_VZW_Com_001").build());

        private final Map<String, String> aSecurityProfiles;

        /**
         * Static and shared by every constant, unlike aSecurityProfiles, so the sign-mode mapping
         * is the same on all platforms.
         */
        private static Map<String, SecurityStateType> aSecurityStateTypeMap =
                ImmutableMap.<String, SecurityStateType>builder()
                        .put("TEST", SecurityStateType.DEVELOPMENT)
                        .put("LIVE", SecurityStateType.COMMERCIAL)
                        .build();

        PlatformEnum(Map<String, String> aSecurityProfiles) {
            this.aSecurityProfiles = aSecurityProfiles;
        }

        private String getSecurityStateKey(String aSecurityProfile) {
            return this.aSecurityProfiles.get(aSecurityProfile);
        }

        private SecurityStateType getSecurityStateType(String signMode) {
            return aSecurityStateTypeMap.get(signMode);
        }

    }
}
