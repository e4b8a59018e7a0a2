/*
 * Defines the Gen2 MetaService entries as a single registry keyed by KeyString. The private
 * constructor runs eleven create methods. Each builds related services with MetaServiceBuilder and
 * passes them to add, which stores them in aRepo and throws on a repeated key. Construction
 * happens once, when the nested holder class is initialised by the first getInstance call, and
 * nothing changes aRepo afterwards. MetaServices reads the entries through getRepoMap, which hands
 * out a copy. Each public key constant is used by exactly one entry, so a completed registry holds
 * 31 services.
 */
package com.velnenor.cs.ess.shared.service;

import com.google.common.annotations.VisibleForTesting;
import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.software.CustomizationType;

import java.util.HashMap;
import java.util.Map;

public final class MetaServicesGen2 {

    /**
     * These are the keys for the Gen2 services. Each KeyString text matches its constant's name,
     * except the two DW_FWU keys, whose text reads DW_FW_UPDATE. Declaring a constant registers
     * nothing by itself; it also needs an add call in one of the create methods.
     */
    public static final KeyString COMMERCIAL_SUCE_GEN2 = new KeyString("COMMERCIAL_SUCE_GEN2");
    public static final KeyString COMMERCIAL_REFURBISH_GEN2 = new KeyString("COMMERCIAL_REFURBISH_GEN2");
    public static final KeyString COMMERCIAL_CUST_GEN2 = new KeyString("COMMERCIAL_CUST_GEN2");
    public static final KeyString PRE_RELEASE_SUCE_GEN2 = new KeyString("PRE_RELEASE_SUCE_GEN2");
    public static final KeyString PRE_RELEASE_SUCE_TEST_GEN2 = new KeyString("PRE_RELEASE_SUCE_TEST_GEN2");
    public static final KeyString PRE_RELEASE_REFURBISH_GEN2 = new KeyString("PRE_RELEASE_REFURBISH_GEN2");
    public static final KeyString PRE_RELEASE_REFURBISH_TEST_GEN2 = new KeyString("PRE_RELEASE_REFURBISH_TEST_GEN2");
    public static final KeyString COMMERCIAL_SUCE_TEST_GEN2 = new KeyString("COMMERCIAL_SUCE_TEST_GEN2");
    public static final KeyString COMMERCIAL_REFURBISH_TEST_GEN2 = new KeyString("COMMERCIAL_REFURBISH_TEST_GEN2");
    public static final KeyString COMMERCIAL_CUST_TEST_GEN2 = new KeyString("COMMERCIAL_CUST_TEST_GEN2");
    public static final KeyString COMMERCIAL_SUCE_ALL_GEN2 = new KeyString("COMMERCIAL_SUCE_ALL_GEN2");
    public static final KeyString COMMERCIAL_REFURBISH_ALL_GEN2 = new KeyString("COMMERCIAL_REFURBISH_ALL_GEN2");
    public static final KeyString COMMERCIAL_CUST_ALL_GEN2 = new KeyString("COMMERCIAL_CUST_ALL_GEN2");
    public static final KeyString HERO_SUCE_GEN2 = new KeyString("HERO_SUCE_GEN2");
    public static final KeyString HERO_SUCE_TEST_GEN2 = new KeyString("HERO_SUCE_TEST_GEN2");
    public static final KeyString COMMERCIAL_REFURBISH_PREV_GEN2 = new KeyString("COMMERCIAL_REFURBISH_PREV_GEN2");
    public static final KeyString PRE_RELEASE_CSU_GEN2 = new KeyString("PRE_RELEASE_CSU_GEN2");
    public static final KeyString PRE_RELEASE_CSU_TEST_GEN2 = new KeyString("PRE_RELEASE_CSU_TEST_GEN2");
    public static final KeyString COMMERCIAL_CSU_GEN2 = new KeyString("COMMERCIAL_CSU_GEN2");
    public static final KeyString COMMERCIAL_CSU_TEST_GEN2 = new KeyString("COMMERCIAL_CSU_TEST_GEN2");
    public static final KeyString COMMERCIAL_CSU_ALL_GEN2 = new KeyString("COMMERCIAL_CSU_ALL_GEN2");
    public static final KeyString DW_SUCE_GEN2 = new KeyString("DW_SUCE_GEN2");
    public static final KeyString DW_SUCE_TEST_GEN2 = new KeyString("DW_SUCE_TEST_GEN2");
    public static final KeyString DW_FWU_GEN2 = new KeyString("DW_FW_UPDATE_GEN2");
    public static final KeyString DW_FWU_TEST_GEN2 = new KeyString("DW_FW_UPDATE_TEST_GEN2");
    public static final KeyString COMMERCIAL_B2B_ADJ_EVER_RELEASED_GEN2
            = new KeyString("COMMERCIAL_B2B_ADJ_EVER_RELEASED_GEN2");
    public static final KeyString COMMERCIAL_B2B_ADJ_ALL_GEN2 = new KeyString("COMMERCIAL_B2B_ADJ_ALL_GEN2");
    public static final KeyString COMMERCIAL_RATPU_GEN2 = new KeyString("COMMERCIAL_RATPU_GEN2");
    public static final KeyString COMMERCIAL_RATPU_TEST_GEN2 = new KeyString("COMMERCIAL_RATPU_TEST_GEN2");
    public static final KeyString COMMERCIAL_RATPU_ALL_GEN2 = new KeyString("COMMERCIAL_RATPU_ALL_GEN2");
    public static final KeyString COMMERCIAL_RATPU_PREV_GEN2 = new KeyString("COMMERCIAL_RATPU_PREV_GEN2");


    /**
     * Filled only by add while the constructor runs, and read only through the copy that
     * getRepoMap returns.
     */
    private final Map<KeyString, MetaService> aRepo = new HashMap<>();

    /**
     * The JVM creates INSTANCE once, and without races, when getInstance first touches this holder
     * class, so no locking is needed. If add throws during that construction, the first call fails
     * with ExceptionInInitializerError and later calls fail with NoClassDefFoundError.
     */
    private static final class MetaServicesHolder {

        private static final MetaServicesGen2 INSTANCE = new MetaServicesGen2();
    }


    /**
     * The order of these calls only decides which add reports a duplicate key first. Lookups in
     * the HashMap do not depend on insertion order.
     */
    private MetaServicesGen2() {
        createCommercialReleased();
        createCommercialTester();
        createCommercialAll();
        createCommercialPrevious();
        createPreReleaseReleased();
        createPreReleaseTester();
        createConsumerHero();
        createPreReleaseCSU();
        createCommercialCSU();
        createDeveloperWorld();
        createB2bAdjustment();
    }

    /**
     * This method is package-private, so only code in this package, such as MetaServices, can
     * reach the registry.
     */
    static MetaServicesGen2 getInstance() {
        return MetaServicesHolder.INSTANCE;
    }

    /**
     * Returns a new HashMap on each call, so callers may change their copy without touching aRepo.
     * The MetaService values inside are shared, not copied.
     */
    @VisibleForTesting
    Map<KeyString, MetaService> getRepoMap() {
        return new HashMap<>(aRepo);
    }

    /**
     * Released commercial services. All four use VersionFilter.RELEASED, SPC_GROUP customization
     * and COMMERCIAL_SW_SERVICE_GEN2 naming, and they differ in logic type. Only the SUCE entry
     * sets SalesItemInTracking.NO; Refurbish, Customize and RATPU set YES.
     */
    private void createCommercialReleased() {

        // build runs before add sees each entry, so a missing with call fails here with
        // NullPointerException while the registry is being constructed.
        add(new MetaServiceBuilder("Commercial SUCE Gen2",
                                   COMMERCIAL_SUCE_GEN2,
                                   LogicType.SOFTWARE_UPDATE_CONTENT_ERASE)
                    .with(DeviceMatch.COMMERCIAL_UPDATE_GEN2)
                    .with(VersionFilter.RELEASED)
                    .with(CustomizationType.SPC_GROUP)
                    .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_GEN2)
                    .with(SalesItemInTracking.NO).build());

        add(new MetaServiceBuilder("Commercial Refurbish Gen2",
                                   COMMERCIAL_REFURBISH_GEN2,
                                   LogicType.REFURBISH)
                    .with(DeviceMatch.COMMERCIAL_UPDATE_GEN2)
                    .with(VersionFilter.RELEASED)
                    .with(CustomizationType.SPC_GROUP)
                    .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_GEN2)
                    .with(SalesItemInTracking.YES).build());

        // Customize entries match devices with COMMERCIAL_CUST instead of COMMERCIAL_UPDATE_GEN2,
        // here and in the test and all groups.
        add(new MetaServiceBuilder("Commercial Customize Gen2",
                                   COMMERCIAL_CUST_GEN2,
                                   LogicType.CUSTOMIZE)
                    .with(DeviceMatch.COMMERCIAL_CUST)
                    .with(VersionFilter.RELEASED)
                    .with(CustomizationType.SPC_GROUP)
                    .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_GEN2)
                    .with(SalesItemInTracking.YES).build());

        // RATPU keeps every setting of the Refurbish entry above and differs only in logic type.
        // The test, all and previous groups follow the same pattern.
        add(new MetaServiceBuilder("Commercial RATPU Gen2",
                                   COMMERCIAL_RATPU_GEN2,
                                   LogicType.REFURBISH_AND_THEFT_PROTECTION_UNLOCK)
                    .with(DeviceMatch.COMMERCIAL_UPDATE_GEN2)
                    .with(VersionFilter.RELEASED)
                    .with(CustomizationType.SPC_GROUP)
                    .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_GEN2)
                    .with(SalesItemInTracking.YES).build());
    }

    /**
     * Test counterparts of the released group. They keep the same four logic types, device
     * matches, naming and tracking flags, but use VersionFilter.TEST in place of RELEASED.
     */
    private void createCommercialTester() {

        add(new MetaServiceBuilder("Commercial SUCE Test Gen2",
                                   COMMERCIAL_SUCE_TEST_GEN2,
                                   LogicType.SOFTWARE_UPDATE_CONTENT_ERASE)
                    .with(DeviceMatch.COMMERCIAL_UPDATE_GEN2)
                    .with(VersionFilter.TEST)
                    .with(CustomizationType.SPC_GROUP)
                    .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_GEN2)
                    .with(SalesItemInTracking.NO).build());

        add(new MetaServiceBuilder("Commercial Refurbish Test Gen2",
                                   COMMERCIAL_REFURBISH_TEST_GEN2,
                                   LogicType.REFURBISH)
                    .with(DeviceMatch.COMMERCIAL_UPDATE_GEN2)
                    .with(VersionFilter.TEST)
                    .with(CustomizationType.SPC_GROUP)
                    .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_GEN2)
                    .with(SalesItemInTracking.YES).build());

        add(new MetaServiceBuilder("Commercial Customize Test Gen2",
                                   COMMERCIAL_CUST_TEST_GEN2,
                                   LogicType.CUSTOMIZE)
                    .with(DeviceMatch.COMMERCIAL_CUST)
                    .with(VersionFilter.TEST)
                    .with(CustomizationType.SPC_GROUP)
                    .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_GEN2)
                    .with(SalesItemInTracking.YES).build());

        add(new MetaServiceBuilder("Commercial RATPU Test Gen2",
                                   COMMERCIAL_RATPU_TEST_GEN2,
                                   LogicType.REFURBISH_AND_THEFT_PROTECTION_UNLOCK)
                    .with(DeviceMatch.COMMERCIAL_UPDATE_GEN2)
                    .with(VersionFilter.TEST)
                    .with(CustomizationType.SPC_GROUP)
                    .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_GEN2)
                    .with(SalesItemInTracking.YES).build());
    }
    /**
     * The same four services again with VersionFilter.ALL. Unlike the released and test groups,
     * they use COMMERCIAL_SW_SERVICE_VERSION_GEN2 naming.
     */
    private void createCommercialAll() {

        add(new MetaServiceBuilder("Commercial SUCE All Gen2",
                                   COMMERCIAL_SUCE_ALL_GEN2,
                                   LogicType.SOFTWARE_UPDATE_CONTENT_ERASE)
                    .with(DeviceMatch.COMMERCIAL_UPDATE_GEN2)
                    .with(VersionFilter.ALL)
                    .with(CustomizationType.SPC_GROUP)
                    .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_VERSION_GEN2)
                    .with(SalesItemInTracking.NO).build());

        add(new MetaServiceBuilder("Commercial Refurbish All Gen2",
                                   COMMERCIAL_REFURBISH_ALL_GEN2,
                                   LogicType.REFURBISH)
                    .with(DeviceMatch.COMMERCIAL_UPDATE_GEN2)
                    .with(VersionFilter.ALL)
                    .with(CustomizationType.SPC_GROUP)
                    .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_VERSION_GEN2)
                    .with(SalesItemInTracking.YES).build());

        add(new MetaServiceBuilder("Commercial Customize All Gen2",
                                   COMMERCIAL_CUST_ALL_GEN2,
                                   LogicType.CUSTOMIZE)
                    .with(DeviceMatch.COMMERCIAL_CUST)
                    .with(VersionFilter.ALL)
                    .with(CustomizationType.SPC_GROUP)
                    .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_VERSION_GEN2)
                    .with(SalesItemInTracking.YES).build());

        add(new MetaServiceBuilder("Commercial RATPU All Gen2",
                                   COMMERCIAL_RATPU_ALL_GEN2,
                                   LogicType.REFURBISH_AND_THEFT_PROTECTION_UNLOCK)
                    .with(DeviceMatch.COMMERCIAL_UPDATE_GEN2)
                    .with(VersionFilter.ALL)
                    .with(CustomizationType.SPC_GROUP)
                    .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_VERSION_GEN2)
                    .with(SalesItemInTracking.YES).build());
    }
    /**
     * Only Refurbish and RATPU get an entry with the PREVIOUS filter. These entries call with in a
     * different order from the others, which changes nothing, because each overload sets its own
     * field.
     */
    private void createCommercialPrevious() {

        add(new MetaServiceBuilder("Commercial Refurbish Prev Gen2",
                                   COMMERCIAL_REFURBISH_PREV_GEN2,
                                   LogicType.REFURBISH)
                    .with(CustomizationType.SPC_GROUP)
                    .with(DeviceMatch.COMMERCIAL_UPDATE_GEN2)
                    .with(VersionFilter.PREVIOUS)
                    .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_GEN2)
                    .with(SalesItemInTracking.YES).build());

        add(new MetaServiceBuilder("Commercial RATPU Prev Gen2",
                                   COMMERCIAL_RATPU_PREV_GEN2,
                                   LogicType.REFURBISH_AND_THEFT_PROTECTION_UNLOCK)
                    .with(CustomizationType.SPC_GROUP)
                    .with(DeviceMatch.COMMERCIAL_UPDATE_GEN2)
                    .with(VersionFilter.PREVIOUS)
                    .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_GEN2)
                    .with(SalesItemInTracking.YES).build());
    }

    /**
     * Pre-release entries differ from the commercial ones in three settings: PRE_RELEASE_UPDATE
     * device match, SW_VARIANT customization and CA_SW_SERVICE_GEN2 naming. All of them, Refurbish
     * included, set SalesItemInTracking.NO.
     */
    private void createPreReleaseReleased() {

        add(new MetaServiceBuilder("Pre-release SUCE Gen2",
                                   PRE_RELEASE_SUCE_GEN2,
                                   LogicType.SOFTWARE_UPDATE_CONTENT_ERASE)
                    .with(DeviceMatch.PRE_RELEASE_UPDATE)
                    .with(VersionFilter.RELEASED)
                    .with(CustomizationType.SW_VARIANT)
                    .with(SoftwareServiceNaming.CA_SW_SERVICE_GEN2)
                    .with(SalesItemInTracking.NO).build());

        // This entry matches the SUCE entry above in every setting except logic type.
        add(new MetaServiceBuilder("Pre-release Refurbish Gen2",
                                   PRE_RELEASE_REFURBISH_GEN2,
                                   LogicType.REFURBISH)
                    .with(DeviceMatch.PRE_RELEASE_UPDATE)
                    .with(VersionFilter.RELEASED)
                    .with(CustomizationType.SW_VARIANT)
                    .with(SoftwareServiceNaming.CA_SW_SERVICE_GEN2)
                    .with(SalesItemInTracking.NO).build());
    }

    /**
     * The pre-release test keys select VersionFilter.ALL, not the TEST filter used by the
     * commercial and Hero test keys.
     */
    private void createPreReleaseTester() {

        add(new MetaServiceBuilder("Pre-release SUCE test Gen2",
                                   PRE_RELEASE_SUCE_TEST_GEN2,
                                   LogicType.SOFTWARE_UPDATE_CONTENT_ERASE)
                    .with(DeviceMatch.PRE_RELEASE_UPDATE)
                    .with(VersionFilter.ALL)
                    .with(CustomizationType.SW_VARIANT)
                    .with(SoftwareServiceNaming.CA_SW_SERVICE_GEN2)
                    .with(SalesItemInTracking.NO).build());

        add(new MetaServiceBuilder("Pre-release Refurbish test Gen2",
                                   PRE_RELEASE_REFURBISH_TEST_GEN2,
                                   LogicType.REFURBISH)
                    .with(DeviceMatch.PRE_RELEASE_UPDATE)
                    .with(VersionFilter.ALL)
                    .with(CustomizationType.SW_VARIANT)
                    .with(SoftwareServiceNaming.CA_SW_SERVICE_GEN2)
                    .with(SalesItemInTracking.NO).build());
    }

    /**
     * Hero entries reuse the commercial customization and naming but match devices through
     * HWV_UPDATE. Both are SUCE with tracking NO, one with the RELEASED filter and one with TEST.
     */
    private void createConsumerHero() {

        add(new MetaServiceBuilder("Consumer Hero SUCE Gen2",
                                   HERO_SUCE_GEN2,
                                   LogicType.SOFTWARE_UPDATE_CONTENT_ERASE)
                    .with(DeviceMatch.HWV_UPDATE)
                    .with(VersionFilter.RELEASED)
                    .with(CustomizationType.SPC_GROUP)
                    .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_GEN2)
                    .with(SalesItemInTracking.NO).build());

        add(new MetaServiceBuilder("Consumer Hero SUCE Test Gen2",
                                   HERO_SUCE_TEST_GEN2,
                                   LogicType.SOFTWARE_UPDATE_CONTENT_ERASE)
                    .with(DeviceMatch.HWV_UPDATE)
                    .with(VersionFilter.TEST)
                    .with(CustomizationType.SPC_GROUP)
                    .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_GEN2)
                    .with(SalesItemInTracking.NO).build());
    }

    /**
     * A CSU pair for pre-release devices. Like the other pre-release pairs, it uses RELEASED for
     * the plain key and ALL for the test key.
     */
    private  void createPreReleaseCSU() {

        add(new MetaServiceBuilder("Pre-release CSU Gen2",
                                   PRE_RELEASE_CSU_GEN2,
                                   LogicType.CR_SOFTWARE_UPDATE)
                    .with(DeviceMatch.PRE_RELEASE_UPDATE)
                    .with(VersionFilter.RELEASED)
                    .with(CustomizationType.SW_VARIANT)
                    .with(SoftwareServiceNaming.CA_SW_SERVICE_GEN2)
                    .with(SalesItemInTracking.NO).build());

        add(new MetaServiceBuilder("Pre-release CSU Test Gen2",
                                   PRE_RELEASE_CSU_TEST_GEN2,
                                   LogicType.CR_SOFTWARE_UPDATE)
                    .with(DeviceMatch.PRE_RELEASE_UPDATE)
                    .with(VersionFilter.ALL)
                    .with(CustomizationType.SW_VARIANT)
                    .with(SoftwareServiceNaming.CA_SW_SERVICE_GEN2)
                    .with(SalesItemInTracking.NO).build());
    }

    /**
     * Commercial CSU has released, test and all variants. As in createCommercialAll, only the ALL
     * entry switches to VERSION naming, and all three set tracking NO, as the commercial SUCE
     * entries do.
     */
    private void createCommercialCSU() {

        add(new MetaServiceBuilder("Commercial CSU Gen2",
                                   COMMERCIAL_CSU_GEN2,
                                   LogicType.CR_SOFTWARE_UPDATE)
                    .with(DeviceMatch.COMMERCIAL_UPDATE_GEN2)
                    .with(VersionFilter.RELEASED)
                    .with(CustomizationType.SPC_GROUP)
                    .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_GEN2)
                    .with(SalesItemInTracking.NO).build());

        add(new MetaServiceBuilder("Commercial CSU Test Gen2",
                                   COMMERCIAL_CSU_TEST_GEN2,
                                   LogicType.CR_SOFTWARE_UPDATE)
                    .with(DeviceMatch.COMMERCIAL_UPDATE_GEN2)
                    .with(VersionFilter.TEST)
                    .with(CustomizationType.SPC_GROUP)
                    .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_GEN2)
                    .with(SalesItemInTracking.NO).build());

        add(new MetaServiceBuilder("Commercial CSU All Gen2",
                                   COMMERCIAL_CSU_ALL_GEN2,
                                   LogicType.CR_SOFTWARE_UPDATE)
                    .with(DeviceMatch.COMMERCIAL_UPDATE_GEN2)
                    .with(VersionFilter.ALL)
                    .with(CustomizationType.SPC_GROUP)
                    .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_VERSION_GEN2)
                    .with(SalesItemInTracking.NO).build());
    }

    /**
     * Developer World entries use SW_VARIANT customization and CA naming, as the pre-release
     * entries do, but have their own device matches: DW_HWV_SUCE for the SUCE pair and DW_HW_FWU
     * for the FIRMWARE_UPDATE pair. Each pair combines RELEASED with ALL.
     */
    private void createDeveloperWorld() {

        add(new MetaServiceBuilder("Developer World SUCE Gen2",
                                   DW_SUCE_GEN2,
                                   LogicType.SOFTWARE_UPDATE_CONTENT_ERASE)
                    .with(DeviceMatch.DW_HWV_SUCE)
                    .with(VersionFilter.RELEASED)
                    .with(CustomizationType.SW_VARIANT)
                    .with(SoftwareServiceNaming.CA_SW_SERVICE_GEN2)
                    .with(SalesItemInTracking.NO).build());

        add(new MetaServiceBuilder("Developer World SUCE Test Gen2",
                                   DW_SUCE_TEST_GEN2,
                                   LogicType.SOFTWARE_UPDATE_CONTENT_ERASE)
                    .with(DeviceMatch.DW_HWV_SUCE)
                    .with(VersionFilter.ALL)
                    .with(CustomizationType.SW_VARIANT)
                    .with(SoftwareServiceNaming.CA_SW_SERVICE_GEN2)
                    .with(SalesItemInTracking.NO).build());

        add(new MetaServiceBuilder("Developer World FWU Gen2",
                                   DW_FWU_GEN2,
                                   LogicType.FIRMWARE_UPDATE)
                    .with(DeviceMatch.DW_HW_FWU)
                    .with(VersionFilter.RELEASED)
                    .with(CustomizationType.SW_VARIANT)
                    .with(SoftwareServiceNaming.CA_SW_SERVICE_GEN2)
                    .with(SalesItemInTracking.NO).build());

        add(new MetaServiceBuilder("Developer World FWU Test Gen2",
                                   DW_FWU_TEST_GEN2,
                                   LogicType.FIRMWARE_UPDATE)
                    .with(DeviceMatch.DW_HW_FWU)
                    .with(VersionFilter.ALL)
                    .with(CustomizationType.SW_VARIANT)
                    .with(SoftwareServiceNaming.CA_SW_SERVICE_GEN2)
                    .with(SalesItemInTracking.NO).build());
    }


    /**
     * Both B2B adjustment entries use VERSION naming and tracking YES. VersionFilter.EVER_RELEASED
     * appears only in the first of them, nowhere else in the registry.
     */
    private void createB2bAdjustment() {
        add(new MetaServiceBuilder("Commercial B2B Adjustment Ever Released Gen2",
                                   COMMERCIAL_B2B_ADJ_EVER_RELEASED_GEN2,
                                   LogicType.B2B_ADJUSTMENT)
                    .with(DeviceMatch.COMMERCIAL_UPDATE_GEN2)
                    .with(VersionFilter.EVER_RELEASED)
                    .with(CustomizationType.SPC_GROUP)
                    .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_VERSION_GEN2)
                    .with(SalesItemInTracking.YES).build());

        add(new MetaServiceBuilder("Commercial B2B Adjustment All Gen2",
                                   COMMERCIAL_B2B_ADJ_ALL_GEN2,
                                   LogicType.B2B_ADJUSTMENT)
                    .with(DeviceMatch.COMMERCIAL_UPDATE_GEN2)
                    .with(VersionFilter.ALL)
                    .with(CustomizationType.SPC_GROUP)
                    .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_VERSION_GEN2)
                    .with(SalesItemInTracking.YES).build());
    }

    /**
     * Relies on Map.put returning the previous value, where non-null means the key was already
     * present. For example, a second add with key COMMERCIAL_SUCE_GEN2 would throw
     * IllegalArgumentException with "Duplicate key: " followed by that key. By then the new
     * service has already replaced the old one in aRepo. Because add runs only inside the
     * constructor, the exception aborts construction and that registry is never handed out.
     */
    private void add(MetaService pMetaService) {
        MetaService metaService = aRepo.put(pMetaService.getKey(), pMetaService);

        if (metaService != null) {
            throw new IllegalArgumentException("Duplicate key: " + pMetaService.getKey());
        }
    }
}
