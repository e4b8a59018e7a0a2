/*
 * Merges a device's legacy and platform-specific identifiers with values derived from its matched
 * product, hardware variant, model and hardware platform into a new IdentifierCollection. The with
 * methods store optional match data, and checkAndUpdateAndroidVersion may rewrite the
 * AndroidVersion entry in the legacy collection; build then assembles the result. Inside build, a
 * snapshot of legacy, platform-specific and baseline identifiers is passed to the security state
 * service, the hardware customization match and the hardware setup provider, and each answer is
 * added as a further identifier. Every addition goes through setIdentifier, which drops null or
 * empty keys and values and decides whether a same-named entry is replaced or kept.
 */
package com.velnenor.cs.ma.fc.core.adapter.devicesession.state;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.identification.GenericIdentificationTracking;
import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.KeyValuePair;
import com.velnenor.cs.ess.shared.hwsetup.HwSetup;
import com.velnenor.cs.ess.shared.identifier.DeviceIdentifiers;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.product.HardwareVariant;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateTypeService;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.identifier.IdentifierCollection;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;
import com.velnenor.cs.ma.fc.domain.hwcustomization.HWCustomization;
import com.velnenor.cs.ma.fc.domain.hwcustomization.HWCustomizations;
import com.velnenor.cs.ma.fc.domain.hwcustomization.HWCustomizationsFactory;
import com.velnenor.cs.ma.fc.domain.hwsetup.HWSetupProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Create IdentifierCollection from legacy identifiers, platform specific identifiers, device match result
 * (model, hardware variant, product, hardware platform).
 */
public class IdentifierBuilder
{
  /**
   * Platform names and AppSWVer prefixes used only by checkAndUpdateAndroidVersion. A SAGAMI
   * device whose software version starts with 61.0 maps to Android 11, and one starting with 61.1
   * maps to Android 12; LENA uses 62.0 and 62.1 the same way.
   */
  private static final String SAGAMI = "HW_PLATFORM_FXT_SM8350";
  private static final String SAGAMI_PREFIX_SW_ANDROID_11 = "61.0";
  private static final String SAGAMI_PREFIX_SW_ANDROID_12 = "61.1";
  private static final String LENA = "HW_PLATFORM_FXT_SM6350";
  private static final String LENA_PREFIX_SW_ANDROID_11 = "62.0";
  private static final String LENA_PREFIX_SW_ANDROID_12 = "62.1";

  private static final String ANDROID_VERSION_11 = "11";
  private static final String ANDROID_VERSION_12 = "12";
  /**
   * Read from the constructor's IdentifierCollection; checkAndUpdateAndroidVersion adds and
   * removes entries in this same collection, and build reads it several times.
   */
  private final Collection<Identifier> aLegacyIdentifiers;
  /**
   * withPlatformSpecificIdentifiers may replace this with a read-only view, so build only ever
   * reads it.
   */
  private Collection<Identifier> aPlatformSpecificIdentifiers;
  private Optional<Model> aModel;
  private Optional<Product> aProduct;
  private final String aSoftwareCertificateTypeKey;
  private static LoggerInterface aLogger = LoggingHandler.createLogger();
  private Optional<HardwareVariant> aHardwareVariant;
  private Optional<String> aHWPlatform;


  /**
   * @param pDeviceIdentifiers
   *          Identifiers that are to be collected during execution
   * @param pSoftwareCertificateTypeKey
   *          Added as identifier if available
   */
  public IdentifierBuilder(IdentifierCollection pDeviceIdentifiers, String pSoftwareCertificateTypeKey)
  {
    aLegacyIdentifiers = pDeviceIdentifiers.getIdentifiers();
    aPlatformSpecificIdentifiers = pDeviceIdentifiers.getPlatformSpecificIdentifiers();
    aSoftwareCertificateTypeKey = pSoftwareCertificateTypeKey;
    aProduct = Optional.empty();
    aModel = Optional.empty();
    aHardwareVariant = Optional.empty();
    aHWPlatform = Optional.empty();
  }


  /**
   * @param pProduct
   *          may be null
   * @return self
   */
  public IdentifierBuilder withProduct(Product pProduct)
  {
    aProduct = Optional.ofNullable(pProduct);
    return this;
  }


  /**
   * @param pHardwareVariant
   *          may be null
   * @return self
   */
  public IdentifierBuilder withHardwareVariant(HardwareVariant pHardwareVariant)
  {
    aHardwareVariant = Optional.ofNullable(pHardwareVariant);
    return this;
  }


  /**
   * @param pModel
   *          may be null
   * @return self
   */
  public IdentifierBuilder withModel(Model pModel)
  {
    aModel = Optional.ofNullable(pModel);
    return this;
  }


  /**
   * @param pHWPlatform
   *          may be null
   * @return self
   */
  public IdentifierBuilder withHWPlatform(String pHWPlatform)
  {
    aHWPlatform = Optional.ofNullable(pHWPlatform);
    return this;
  }


  /**
   * @param pPlatformSpecificIdentifiers
   *          the platform specific identifiers
   * @return self
   */
  public IdentifierBuilder withPlatformSpecificIdentifiers(Collection<Identifier> pPlatformSpecificIdentifiers)
  {
    // Wraps the caller's collection in a read-only view instead of copying it, so changes the
    // caller later makes to that collection are still seen by build.
    aPlatformSpecificIdentifiers = Collections.unmodifiableCollection(pPlatformSpecificIdentifiers);
    return this;
  }


  /**
   * Returns the value of the first identifier whose name equals pKey exactly, or null when none
   * matches; build treats that null as a value to skip.
   */
  private String getValue(Collection<Identifier> pIdentifiers, String pKey)
  {
    for( Identifier pIdentifier : pIdentifiers ) {
      if( pKey.equals(pIdentifier.getName()) ) {
        return pIdentifier.getValue();
      }
    }
    return null;
  }


  /**
   *
   * @param pTracking
   *          receives the platform specific identifiers
   * @return an IdentifierCollection object with all identifiers
   */
  public IdentifierCollection build(GenericIdentificationTracking pTracking)
  {
    // if either product-id or hw-variant-id is not present then skip
    if( !isProductAndHwVariantValid() ) {
      // Without both a product and a hardware variant nothing is derived: the result holds fresh
      // list copies of the legacy and platform-specific identifiers as they are, and pTracking is
      // not updated.
      List<Identifier> vIdentifiers = new ArrayList<>();
      vIdentifiers.addAll(aLegacyIdentifiers);
      List<Identifier> vPlatformIdentifiers = new ArrayList<>();
      vPlatformIdentifiers.addAll(aPlatformSpecificIdentifiers);
      return new IdentifierCollection(vIdentifiers, vPlatformIdentifiers);
    }

    List<Identifier> vIdentifierList = new ArrayList<>();
    List<Identifier> vPlatformIdentifierList = new ArrayList<>();

    /* baseline identifiers ------ */
    setIdentifier(vIdentifierList, "DRMKEY", getValue(aLegacyIdentifiers, "DRMKEY"), true);
    // Baseline entries are copied from the legacy values and marked as device identifiers; absent
    // or empty ones are skipped. The value stored under the legacy name HWId is written under the
    // name HwId.
    setIdentifier(vIdentifierList, "HwId", getValue(aLegacyIdentifiers, "HWId"), true);
    setIdentifier(vIdentifierList, "TAC", getValue(aLegacyIdentifiers, "TAC"), true);
    setIdentifier(vIdentifierList, "Model", getValue(aLegacyIdentifiers, "Model"), true);
    setIdentifier(vIdentifierList, "Color", getValue(aLegacyIdentifiers, "Color"), true);
    setIdentifier(vIdentifierList, "SW_AID", getValue(aLegacyIdentifiers, "SW_AID"), true);
    setIdentifier(vIdentifierList, "AppSWId", getValue(aLegacyIdentifiers, "AppSWId"), true);
    setIdentifier(vIdentifierList, "AppSWVer", getValue(aLegacyIdentifiers, "AppSWVer"), true);
    setIdentifier(vIdentifierList, "CDFId", getValue(aLegacyIdentifiers, "CDFId"), true);
    setIdentifier(vIdentifierList, "CDFVer", getValue(aLegacyIdentifiers, "CDFVer"), true);
    // HWPlatform comes only from withHWPlatform, not from the legacy identifiers, and is not
    // marked as a device identifier.
    if( aHWPlatform.isPresent() ) {
      setIdentifier(vIdentifierList, "HWPlatform", aHWPlatform.get(), false);
    } else {
      aLogger.warn("No hardware platform found, ignoring identifier");
    }

    /* combine all identifiers (legacy, platform-specific and baseline) */
    List<Identifier> vAllIdentifiers = new ArrayList<>();
    vAllIdentifiers.addAll(aLegacyIdentifiers);
    vAllIdentifiers.addAll(aPlatformSpecificIdentifiers);
    vAllIdentifiers.addAll(vIdentifierList);
    // The snapshot is taken before ProductObjectId, HWVariantId, ModelObjectId, SecurityStateType
    // and the later keys are added. The security state search, the customization match and the
    // hardware setup lookup therefore see only the legacy, platform-specific and baseline
    // identifiers.
    DeviceIdentifiers vDeviceIdentifiers = convertToESSIdentifiersObject(vAllIdentifiers);

    if( aProduct.isPresent() ) {
      setIdentifier(vIdentifierList, "ProductObjectId", aProduct.get().getMetadata().getEssProductId(), false);

    } else {
      aLogger.warn("No product object id found, ignoring identifier");
    }
    if( aHardwareVariant.isPresent() ) {
      setIdentifier(vIdentifierList, "HWVariantId", aHardwareVariant.get().getHardwareVariantId(), false);
    } else {
      aLogger.warn("No hardware variant id found, ignoring identifier");
    }
    if( aModel.isPresent() ) {
      setIdentifier(vIdentifierList, "ModelObjectId", aModel.get().getModelId(), false);
    } else {
      aLogger.warn("No model id found, ignoring identifier");
    }

    // The service is looked up on each build call. A null result is logged as an error and leaves
    // SecurityStateType out, and the rest of the build continues.
    SecurityStateTypeService vFinder = retrieveSecStateTypeService();
    if( vFinder != null ) {
      Optional<SecurityStateType> vSecurityStateTypeOptional = vFinder.findSecurityStateType(
        vDeviceIdentifiers.all());
      if( vSecurityStateTypeOptional.isPresent() ) {
        setIdentifier(vIdentifierList, "SecurityStateType",
          vSecurityStateTypeOptional.get().getKey().getValue(), false);
      } else {
        aLogger.debug("Could not calculate the security state type");
      }
    } else {
      aLogger.error(CoreAdapterErrorCodes.EC_B5_06B,
        "Could not attempt to find the security state type due to: The security state type service was null");
    }

    /* Set hardware customization identifier */
    Optional<HWCustomization> vDeviceHardwareCustomization = Optional.empty();
    // Customizations are only matched for a non-empty TAC. The candidate set comes from the
    // factory for that TAC and is matched against the snapshot, not the growing result list.
    Optional<String> vTAC = Optional.ofNullable(getValue(aLegacyIdentifiers, "TAC"));
    if( vTAC.isPresent() && !vTAC.get().isEmpty() ) {
      HWCustomizations vHwCustomizations = HWCustomizationsFactory.createHWCustomizationsForTAC(
        new KeyString(vTAC.get()));
      vDeviceHardwareCustomization = vHwCustomizations.match(vDeviceIdentifiers);
    }

    if( !vDeviceHardwareCustomization.isPresent() ) {
      aLogger.info("No HWCustomizations found for the device");
    } else {
      String vDeviceCustomizationKey = vDeviceHardwareCustomization.get().getKey().getValue();
      setIdentifier(vIdentifierList, "HwCustomizationKey", vDeviceCustomizationKey, false);
    }

    /* Set hardware setup identifier */

    HWSetupProvider vHwSetupProvider = new HWSetupProvider();
    // A new provider is created on every call and queried with the snapshot identifiers; when
    // nothing matches, the call only logs and HwSetupKey is left out.
    Optional<HwSetup> vHWSetup = vHwSetupProvider.provide(vDeviceIdentifiers.all());

    if( !vHWSetup.isPresent() ) {
      aLogger.info("The device did not match any HW Setup");
    } else {
      String vHardwareSetupKey = vHWSetup.get().getKey().getValue();
      setIdentifier(vIdentifierList, "HwSetupKey", vHardwareSetupKey, false);
    }

    setIdentifier(vIdentifierList, "SoftwareCertificateType", aSoftwareCertificateTypeKey, false);

    // The tracking object receives the platform-specific identifiers unfiltered. The returned
    // platform list is rebuilt through setIdentifier with replace on, so empty values are dropped
    // and, for a repeated name, the last entry wins; each entry keeps its own device-identifier
    // flag.
    pTracking.setPlatformSpecificIdentifiers(aPlatformSpecificIdentifiers);
    for( Identifier vIdentifier : aPlatformSpecificIdentifiers ) {
      setIdentifier(vPlatformIdentifierList, vIdentifier.getName(), vIdentifier.getValue(),
        vIdentifier.isDeviceIdentifier());
    }
    // Legacy entries are added with replace off, so they only fill names not yet in the list. For
    // example, a legacy Model is ignored once the baseline Model is present, and of two legacy
    // entries with the same name only the first is kept.
    for( Identifier vIdentifier : aLegacyIdentifiers ) {
      setIdentifier(vIdentifierList, vIdentifier.getName(), vIdentifier.getValue(),
        vIdentifier.isDeviceIdentifier(), false);
    }

    return new IdentifierCollection(vIdentifierList, vPlatformIdentifierList);
  }


  /**
   * Asks LookupServices for the service, passing this class and the service interface; build
   * treats a null return as the service being unavailable.
   */
  private SecurityStateTypeService retrieveSecStateTypeService()
  {
    return LookupServices.getServiceFromBundle(this.getClass(),
      SecurityStateTypeService.class);
  }


  /**
   * True only when both a product and a hardware variant were set to non-null values, and each
   * missing part is logged at info level; the model and hardware platform are not required.
   */
  boolean isProductAndHwVariantValid()
  {
    if( !aProduct.isPresent() ) {
      aLogger.info("The product was not found, Skipping Calculation");
      return false;
    }
    if( !aHardwareVariant.isPresent() ) {
      aLogger.info("The hardware variant was not found, Skipping Calculation");
      return false;
    }
    return true;
  }


  /**
   * Turns each identifier into a name/value KeyValuePair in a new DeviceIdentifiers, in the order
   * given, leaving out the device-identifier flag.
   */
  private DeviceIdentifiers convertToESSIdentifiersObject(Collection<Identifier> pIdentifiers)
  {
    DeviceIdentifiers vDeviceIdentifiers = new DeviceIdentifiers();
    for( Identifier vIdentifier : pIdentifiers ) {
      KeyValuePair vKeyValuePair = new KeyValuePair(vIdentifier.getName(), vIdentifier.getValue());
      vDeviceIdentifiers.add(vKeyValuePair);
    }
    return vDeviceIdentifiers;
  }


  /**
   * Default form replaces any same-named entry, so the later call wins.
   */
  private void setIdentifier(List<Identifier> pIdentifierList, String pKey, String pValue,
      boolean pIsDeviceIdentifier)
  {

    setIdentifier(pIdentifierList, pKey, pValue, pIsDeviceIdentifier, true);
  }


  /**
   * Skips null or empty keys and values with an info log. A same-named entry, found by exact name,
   * is kept untouched when pReplace is false and otherwise removed before the new one is added.
   * The contains check then stops an entry equal to one still in the list from being added again.
   */
  private void setIdentifier(List<Identifier> pIdentifierList, String pKey, String pValue,
      boolean pIsDeviceIdentifier, boolean pReplace)
  {
    if( !isValid(pValue) || !isValid(pKey) ) {
      aLogger.info("Ignoring identifier: '" + pKey + "', value: " + pValue);
      return;
    }
    Identifier vExistingIdentifier = getIdentifier(pIdentifierList, pKey);
    if( vExistingIdentifier != null ) {
      if( !pReplace ) {
        return;
      }
      aLogger.info("Removing Identifier: '" + vExistingIdentifier.getName() + "' " +
        "with value '" + vExistingIdentifier.getValue() + "'");
      pIdentifierList.remove(vExistingIdentifier);
    }

    Identifier vIdentifier = new Identifier(pKey, pValue, pIsDeviceIdentifier);
    if( !pIdentifierList.contains(vIdentifier) ) {
      aLogger.info("Adding Identifier: '" + pKey + "' with value '" + pValue + "'");
      pIdentifierList.add(vIdentifier);
    }
  }


  /**
   * Linear search by exact name that returns the first match, or null when there is none.
   */
  private Identifier getIdentifier(List<Identifier> pList, String pKey)
  {
    for ( Identifier vIdentifier : pList ) {
      if ( vIdentifier.getName().equals(pKey) ) {
        return vIdentifier;
      }
    }
    return null;
  }


  /**
   * True only for a non-null string of length one or more; a string of only spaces counts as
   * valid.
   */
  private boolean isValid(String pValue)
  {
    if( pValue != null && pValue.length() > 0 ) {
      return true;
    }
    return false;
  }


  /**
   * Has an effect only after withHWPlatform has been called, and must run before build for build
   * to see the result. It scans the legacy identifiers, keeping the last AndroidVersion and
   * AppSWVer entries found, then picks a version by platform. Example: platform SAGAMI with
   * AppSWVer 61.1.A.0 gives 12, and a missing AppSWVer gives 11. A version matching neither
   * prefix, or any other platform, leaves AndroidVersion unchanged.
   */
  public void checkAndUpdateAndroidVersion()
  {
    Identifier vAndroidVersion = null;
    Identifier vSWVersion = null;
    for ( Identifier vIdentifier : aLegacyIdentifiers ) {
      if ( "AndroidVersion".equals(vIdentifier.getName()) ) {
        vAndroidVersion = vIdentifier;
      } else if( "AppSWVer".equals(vIdentifier.getName()) ) {
        vSWVersion = vIdentifier;
      }
    }
    if ( aHWPlatform.isPresent() ) {
      switch ( aHWPlatform.get() ) {
        case SAGAMI:
          // The null check comes first, so a missing AppSWVer selects 11 without calling getValue.
          if ( vSWVersion == null || vSWVersion.getValue().startsWith(SAGAMI_PREFIX_SW_ANDROID_11)) {
            updateAndroidVersion(vAndroidVersion, ANDROID_VERSION_11);
          } else if( vSWVersion.getValue().startsWith(SAGAMI_PREFIX_SW_ANDROID_12)) {
            updateAndroidVersion(vAndroidVersion, ANDROID_VERSION_12);
          }
          break;
        case LENA:
          if ( vSWVersion == null || vSWVersion.getValue().startsWith(LENA_PREFIX_SW_ANDROID_11)) {
            updateAndroidVersion(vAndroidVersion, ANDROID_VERSION_11);
          } else if( vSWVersion.getValue().startsWith(LENA_PREFIX_SW_ANDROID_12)) {
            updateAndroidVersion(vAndroidVersion, ANDROID_VERSION_12);
          }
          break;
      }
    }
  }


  /**
   * Adds AndroidVersion when it is absent, swaps the old entry for a new one when the value
   * differs, and does nothing when the value already matches. The new entry is built with the
   * two-argument Identifier constructor.
   */
  private void updateAndroidVersion(Identifier pAndroidVersionIdentifier, String pAndroidVersion)
  {
    if ( pAndroidVersionIdentifier == null ) {
      aLegacyIdentifiers.add(new Identifier("AndroidVersion", pAndroidVersion));
    } else if ( !pAndroidVersion.equals(pAndroidVersionIdentifier.getValue()) ) {
      aLegacyIdentifiers.remove(pAndroidVersionIdentifier);
      aLegacyIdentifiers.add(new Identifier("AndroidVersion", pAndroidVersion));
    }
  }
}
