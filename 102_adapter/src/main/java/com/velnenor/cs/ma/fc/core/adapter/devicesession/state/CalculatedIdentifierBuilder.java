/*
 * Turns a device's reported identifiers plus its product and model into a list of calculated
 * identifiers for the device session. The constructor converts the incoming identifiers once into
 * a DeviceIdentifiers object, and build() then uses it to match against the product's update
 * platform. build() first checks product, model and metadata, then looks up the platform by key,
 * and adds the platform key, product id and model id. It then adds the security profile,
 * customization and HW setup keys, each only when a match is found. Every value passes through
 * setIdentifier, which drops null or empty names and values.
 */
package com.velnenor.cs.ma.fc.core.adapter.devicesession.state;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.KeyValuePair;
import com.velnenor.cs.ess.shared.identifier.DeviceIdentifiers;
import com.velnenor.cs.ess.shared.updateplatform.HWCustomization;
import com.velnenor.cs.ess.shared.updateplatform.HwSetup;
import com.velnenor.cs.ess.shared.updateplatform.SecurityState;
import com.velnenor.cs.ess.shared.updateplatform.UpdatePlatform;
import com.velnenor.cs.ess.shared.updateplatform.UpdatePlatforms;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.fc.domain.product.Product;
import com.velnenor.cs.ma.fc.domain.product.ProductMetadata;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CalculatedIdentifierBuilder {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final String PRODUCT_ID = "ProductObjectId";

    private static final String UPDATE_PLATFORM_KEY = "UpdatePlatformKey";

    private final Product aProduct;

    private final Model aModel;

    /**
     * Built once in the constructor and reused by every lookup in build(), so later changes to the
     * caller's collection are not reflected.
     */
    private DeviceIdentifiers aDeviceIdentifiers;

    /**
     * aIdentifiers is iterated right away and must not be null; a null product or model is
     * accepted here and only leads to an empty result from build().
     */
    public CalculatedIdentifierBuilder(Collection<Identifier> aIdentifiers, Product aProduct, Model aModel) {
        this.aProduct = aProduct;
        this.aModel = aModel;
        aDeviceIdentifiers = convertToESSIdentifiersObject(aIdentifiers);
    }

    public List<Identifier> build() {
        // A true result means the calculation is skipped, so the caller gets an empty list rather
        // than a partial one.
        if (validateProductAndModel()) {
            return Collections.emptyList();
        }

        ArrayList<Identifier> identifiers = new ArrayList<>();

        // Setup the platform key identifier

        UpdatePlatforms updatePlatforms = UpdatePlatforms.getInstance();
        KeyString platformKey = new KeyString(aProduct.getPlatformKey());
        // An unknown platform key also yields an empty list, even though the product and model
        // checks passed.
        UpdatePlatform platform = updatePlatforms.findByKey(platformKey);
        if (platform == null) {
            aLogger.warn(CoreErrorCodes.EC_A3_0F6, "No local UpdatePlatform matching the key" +
                         platformKey.getValue() + "'");
            return Collections.emptyList();
        }
        // The platform key goes into the list first, so it always precedes the product and model
        // identifiers.
        setIdentifier(identifiers, UPDATE_PLATFORM_KEY, platformKey.getValue());

        // Setup the product id

        ProductMetadata metadata = aProduct.getMetadata();
        if (metadata != null && !metadata.isIsLegacyBackend()) {
            setIdentifier(identifiers, PRODUCT_ID, metadata.getEssProductId());
        }

        // Setup the model id
        setIdentifier(identifiers, "ModelObjectId", aModel.getModelId());

        // Setup the security identifier, null is a valid value

        // The HW security profile is the platform's security state.
        SecurityState hwSecurityProfile = platform.findSecurityState(aDeviceIdentifiers.all());
        if (hwSecurityProfile == null) {
            aLogger.info("No HWSecurityProfile found for the device.");
        } else {
            setIdentifier(identifiers, "HwSecProfileKey", hwSecurityProfile.getKey().getValue());
        }

        // Setup the customization identifier, null is a valid value

        HWCustomization hwCustomization = platform.getHWCustomizations().match(aDeviceIdentifiers);
        if (hwCustomization == null) {
            aLogger.info("No HWCustomizations found for the device");
        } else {
            setIdentifier(identifiers, "HwCustomizationKey", hwCustomization.getKey().getValue());
        }

        // Setup the HWSetup identifier, null is a valid value

        HwSetup hwSetup = platform.findHWSetup(aDeviceIdentifiers.all());
        if (hwSetup == null) {
            aLogger.info("The device did not match any HW Setup");
        } else {
            setIdentifier(identifiers, "HwSetupKey", hwSetup.getKey().getValue());
        }

        return identifiers;

    }

    /**
     * Returns true when the calculation should be skipped. Each failing condition logs its own
     * reason, and the model is checked only when the product is non-null.
     */
    private boolean validateProductAndModel() {
        boolean result = false;
        if (aProduct == null) {
            aLogger.info("Product was null skipping the caluculation process");
            result = true;
        } else {
            if (aProduct.getMetadata() == null || aProduct.getMetadata().isIsLegacyBackend()) {
                aLogger.info("Skipping the calculation process, the connected device was not found in ESS");
                result = true;
            }
            if (aModel == null) {
                aLogger.info("The model object was null skipping the caluculation process");
                result = true;
            }
        }
        return result;
    }

    /**
     * Each Identifier becomes a name-to-value pair; an empty collection produces an empty
     * DeviceIdentifiers.
     */
    private DeviceIdentifiers convertToESSIdentifiersObject(Collection<Identifier> aIdentifiers) {
        DeviceIdentifiers essIdentifiers = new DeviceIdentifiers();
        for (Identifier identifier : aIdentifiers) {
            essIdentifiers.add(new KeyValuePair(identifier.getName(), identifier.getValue()));
        }
        return essIdentifiers;
    }

    /**
     * For example, name "HwSetupKey" with value "" is logged as ignored and not added, while a
     * non-empty key is appended in call order.
     */
    private void setIdentifier(List<Identifier> aIdentifiers, String aName, String aValue) {
        if (isValid(aValue) && isValid(aName)) {
            aLogger.info("Adding Identifier: '" + aName + "' with value '" + aValue + "'");
            aIdentifiers.add(new Identifier(aName, aValue));
        } else {
            aLogger.info("Ignoring Identifier du too: '" + aName + "value: " + aValue);
        }
    }

    /**
     * Both null and the zero-length string count as invalid.
     */
    private boolean isValid(String aValue) {
        if (aValue != null && aValue.length() > 0) {
            return true;
        }
        return false;
    }

}
