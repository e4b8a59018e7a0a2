/*
 * Turns a device's legacy identifiers into the identifier list used by the ESS calculation, or
 * returns a copy of the legacy list unchanged when the product, its metadata or the model rule
 * that out. build asks validateProductAndModel whether to skip, copies selected legacy values
 * under ESS names, finds the update platform by the product's platform key, and adds keys for the
 * matched platform, security state, HW customization and HW setup. Every write goes through
 * setIdentifier, which drops null or empty names and values and keeps at most one entry per name
 * in the result list.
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
import java.util.Iterator;
import java.util.List;

/**
 * This class builds identifiers from the legacy identifiers and also adds additional identifiers
 * that will be used by the ESS Calculator. If the validation is not possible then the identifiers
 * will be forwarded as is.
 */
public class EssIdentifierBuilder {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final Product aProduct;
    private final Model aModel;
    /**
     * Stored as given; build reads this collection several times but never changes it.
     */
    private final Collection<Identifier> aLegacyIdentifiers;

    public EssIdentifierBuilder(Collection<Identifier> theIdentifiers, Product product,
            Model model) {
        aProduct = product;
        aModel = model;
        aLegacyIdentifiers = theIdentifiers;
    }

    /**
     * Linear search that returns the value of the first identifier whose name equals key exactly,
     * case-sensitive, or null when none matches; setIdentifier then skips that null value.
     */
    private String getValue(Collection<Identifier> theInputIdentifiers, String key) {
        for (Identifier identifier : theInputIdentifiers) {
            if (key.equals(identifier.getName())) {
                return identifier.getValue();
            }
        }
        return null;
    }

    /**
     * Builds the identifiers if all required parameters are available.
     *
     * @return list of identifiers or if not all required parameters are available it will return
     * the identifiers from the input object.
     */
    public List<Identifier> build() {
        // A true result means the ESS data can't be used, so the caller gets a new list holding
        // only the legacy identifiers, which it may change without touching aLegacyIdentifiers.
        if (validateProductAndModel()) {
            List<Identifier> theirResult = new ArrayList<Identifier>();
            theirResult.addAll(aLegacyIdentifiers);
            return theirResult;
        }
        // Each call reads a legacy name and writes an ESS name; most names match, but legacy
        // "HWId" becomes "HwId" and "TAC8" becomes "TAC", so a legacy TAC8 of "35123456" yields
        // TAC "35123456". A missing or empty legacy value adds nothing.
        List<Identifier> theirEssIdentifiers = new ArrayList<Identifier>();
        setIdentifier(theirEssIdentifiers, "DRMKEY",
                getValue(aLegacyIdentifiers, "DRMKEY"));
        setIdentifier(theirEssIdentifiers, "HwId",
                getValue(aLegacyIdentifiers, "HWId"));
        setIdentifier(theirEssIdentifiers, "ManufacturerCode",
                getValue(aLegacyIdentifiers, "ManufacturerCode"));
        setIdentifier(theirEssIdentifiers, "TAC",
                getValue(aLegacyIdentifiers, "TAC8"));
        setIdentifier(theirEssIdentifiers, "Model",
                getValue(aLegacyIdentifiers, "Model"));
        setIdentifier(theirEssIdentifiers, "Color",
                getValue(aLegacyIdentifiers, "Color"));
        setIdentifier(theirEssIdentifiers, "SW_AID",
                getValue(aLegacyIdentifiers, "SW_AID"));
        setIdentifier(theirEssIdentifiers, "AppSWId",
                getValue(aLegacyIdentifiers, "AppSWId"));
        setIdentifier(theirEssIdentifiers, "AppSWVer",
                getValue(aLegacyIdentifiers, "AppSWVer"));
        setIdentifier(theirEssIdentifiers, "CDFId",
                getValue(aLegacyIdentifiers, "CDFId"));
        setIdentifier(theirEssIdentifiers, "CDFVer",
                getValue(aLegacyIdentifiers, "CDFVer"));
        // The matcher input is the legacy list followed by the mapped entries, built before any
        // platform key is added, so the lookups below see only device data and not
        // UpdatePlatformKey or the other derived keys.
        List<Identifier> theirAllIdentifiers = new ArrayList<Identifier>();
        theirAllIdentifiers.addAll(aLegacyIdentifiers);
        theirAllIdentifiers.addAll(theirEssIdentifiers);
        DeviceIdentifiers theirDeviceIdentifiers =
                convertToESSIdentifiersObject(theirAllIdentifiers);
        // aProduct is known to be non-null here because validateProductAndModel returned false.
        UpdatePlatforms theirUpPs = UpdatePlatforms.getInstance();
        KeyString theirKey = new KeyString(aProduct.getPlatformKey());
        UpdatePlatform theirUpPlatform = theirUpPs.findByKey(theirKey);
        if(theirUpPlatform == null) {
            aLogger.warn(CoreErrorCodes.EC_A3_0F6,
                    "No local UpdatePlatform matching the key: " + theirKey.getValue());
            // An unknown platform key yields a plain copy of the legacy identifiers, like the
            // skip path above.
            return new ArrayList<Identifier>(aLegacyIdentifiers);
        }
        // Added only after the lookup succeeded, so any result holding UpdatePlatformKey names a
        // platform known locally.
        setIdentifier(theirEssIdentifiers, "UpdatePlatformKey",
                theirKey.getValue());
        ProductMetadata theirMetadata = aProduct.getMetadata();
        if (theirMetadata != null) {
            if (!theirMetadata.isIsLegacyBackend()) {
                setIdentifier(theirEssIdentifiers, "ProductObjectId",
                        theirMetadata.getEssProductId());
            }
        }
        // The validation above guarantees aModel is non-null, so only a null or empty model id
        // leaves this key out.
        setIdentifier(theirEssIdentifiers, "ModelObjectId",
                aModel.getModelId());
        // Security state, HW customization and HW setup are each optional: a missing match is only
        // logged at info level and its key left out, and the remaining lookups still run.
        SecurityState theirSecState =
                theirUpPlatform.findSecurityState(theirDeviceIdentifiers.all());
        if (theirSecState == null) {
            aLogger.info("No Security State found for the device.");
        } else {
            setIdentifier(theirEssIdentifiers, "SecurityStateKey",
                    theirSecState.getKey().getValue());
        }

        HWCustomization theirHwCustomization =
                theirUpPlatform.getHWCustomizations().match(theirDeviceIdentifiers);
        if (theirHwCustomization == null) {
            aLogger.info("No HWCustomizations found for the device");
        } else {
            setIdentifier(theirEssIdentifiers, "HwCustomizationKey",
                    theirHwCustomization.getKey().getValue());
        }
        HwSetup theirHwSetup = theirUpPlatform.findHWSetup(theirDeviceIdentifiers.all());
        if (theirHwSetup == null) {
            aLogger.info("The device did not match any HW Setup");
        } else {
            setIdentifier(theirEssIdentifiers, "HwSetupKey",
                    theirHwSetup.getKey().getValue());
        }
        // Add the remaining legacy identifiers without overwriting already set ones.
        for (Identifier identifier : aLegacyIdentifiers) {
            // Passing false keeps every value set above; legacy "Model" is already present and is
            // skipped, while legacy "TAC8" and "HWId" are appended under their own names because
            // they differ from the mapped "TAC" and "HwId".
            setIdentifier(theirEssIdentifiers, identifier.getName(), identifier.getValue(), false);
        }


        // Order is mapped and derived entries first, then the leftover legacy ones, each in the
        // order it was added.
        return theirEssIdentifiers;
    }


    /**
     * Return true if either the Product is null, the ProductMetadata is null, LegacyBackend is
     * true or the Model is null.
     */
    private boolean validateProductAndModel() {
        // The checks set a flag instead of returning early so each reason to skip is logged;
        // metadata with the legacy backend flag plus a null model logs twice and returns true,
        // while a null product logs once and never checks the model.
        boolean theirFlag = false;
        if (aProduct == null) {
            aLogger.info("Product was null skipping the caluculation process");
            theirFlag = true;
        } else {
            ProductMetadata theirMetadata = aProduct.getMetadata();
            if (theirMetadata == null || theirMetadata.isIsLegacyBackend()) {
                aLogger.info(
                        "Skipping the calculation process, the connected device was not found in ESS");
                theirFlag = true;
            }
            if (aModel == null) {
                aLogger.info("The model object was null skipping the caluculation process");
                theirFlag = true;
            }
        }
        return theirFlag;
    }

    /**
     * Wraps each identifier as a KeyValuePair in the given order; names present in both input
     * lists, such as "Model", are passed twice.
     */
    private DeviceIdentifiers convertToESSIdentifiersObject(
            Collection<Identifier> theIdentifierCollection) {
        DeviceIdentifiers theirDeviceIdentifiers = new DeviceIdentifiers();
        for (Identifier identifier : theIdentifierCollection) {
            theirDeviceIdentifiers.add(new KeyValuePair(identifier.getName(), identifier.getValue()));
        }
        return theirDeviceIdentifiers;
    }

    /**
     * The default overwrites an entry of the same name.
     */
    private void setIdentifier(List<Identifier> theList, String name, String value) {
        setIdentifier(theList, name, value, true);
    }

    /**
     * With checkForPreviousValue true an existing entry of that name is removed and the new one is
     * appended at the end; with false the existing entry wins and the call returns. A null or
     * empty name or value only produces an info log.
     */
    private void setIdentifier(List<Identifier> theList, String name, String value,
            boolean checkForPreviousValue) {
        if (isValid(value) && isValid(name)) {
            Identifier theirIdentifier = getIdentifier(theList, name);
            if (theirIdentifier != null) {
                if (checkForPreviousValue) {
                    theList.remove(theirIdentifier);
                } else {
                    return;
                }
            }
            theirIdentifier = new Identifier(name, value);
            if (!theList.contains(theirIdentifier)) {
                aLogger.info("Adding Identifier: '" + name + "' with value '" + value + "'");
                theList.add(theirIdentifier);
            }
        } else {
            aLogger.info("Ignoring Identifier du too: '" + name + "value: " + value);
        }
    }

    /**
     * Entries here are added only by setIdentifier, which rejects null names, so calling equals on
     * getName() does not meet null.
     */
    private Identifier getIdentifier(List<Identifier> theList, String name) {
        for (Identifier identifier : theList) {
            if (identifier.getName().equals(name)) {
                return identifier;
            }
        }
        return null;
    }

    /**
     * True only for a non-null string of at least one character; a string of spaces counts as
     * valid.
     */
    private boolean isValid(String value) {
        boolean theirResult = false;
        if (value != null && value.length() > 0) {
            theirResult = true;
        }
        return theirResult;
    }
}
