/*
 * Builds a fixed, in-memory catalogue of generation-1 meta services. Each entry is a MetaService
 * keyed by one of the KeyString constants declared here and assembled with MetaServiceBuilder from
 * a display name, a LogicType and settings for device matching, version filtering, customization
 * type, service naming and sales-item tracking. The private constructor runs a series of create
 * methods, each grouping related variants, and every variant passes through add, which stores it
 * in one HashMap and rejects a second entry under the same key. The single instance is built
 * lazily, through a nested holder class, the first time getInstance is called, and the map is not
 * written after construction. Tests can read a copy of the map through getRepoMap.
 */
package com.velnenor.cs.ess.shared.service;

import com.google.common.annotations.VisibleForTesting;
import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.software.CustomizationType;

import java.util.HashMap;
import java.util.Map;

/**
 * Meta services of generation 1
 */
public final class MetaServicesGen1 {

    /** Paid software update */
    public static final KeyString COMMERCIAL_SU =
        new KeyString("COMMERCIAL_SU");

    /** Paid software update with content refresh  */
    public static final KeyString COMMERCIAL_SUCR =
        new KeyString("COMMERCIAL_SUCR");

    /** Paid software update with content erase */
    public static final KeyString COMMERCIAL_SUCE =
        new KeyString("COMMERCIAL_SUCE");

    /** Commercial software refurbish service */
    public static final KeyString COMMERCIAL_REFURBISH =
        new KeyString("COMMERCIAL_REFURBISH");

    /** Paid customization service */
    public static final KeyString COMMERCIAL_CUST =
        new KeyString("COMMERCIAL_CUST");

    /** Paid software common content erase */
    public static final KeyString COMMERCIAL_CONTENT_ERASE =
        new KeyString("COMMERCIAL_CONTENT_ERASE");

    /** Paid software update from fixed version, for TD test */
    public static final KeyString COMMERCIAL_SU_FIXED_VERSION =
        new KeyString("COMMERCIAL_SU_FIXED_VERSION");

    /** Paid software update with content refresh from fixed version, for TD test */
    public static final KeyString COMMERCIAL_SUCR_FIXED_VERSION =
        new KeyString("COMMERCIAL_SUCR_FIXED_VERSION");

    /** Refurbish from fixed version having signed image */
    public static final KeyString COMMERCIAL_REFURBISH_FIXED_VERSION =
        new KeyString("COMMERCIAL_REFURBISH_FIXED_VERSION");

    /** Refurbish from fixed version for which PST is available, for TD test */
    public static final KeyString COMMERCIAL_REFURBISH_FIXED_VERSION_PST =
        new KeyString("COMMERCIAL_REFURBISH_FIXED_VERSION_PST");

    /** For pre-release software updates.  Tests only, do not use in production! */
    public static final KeyString PRE_RELEASE_SU =
        new KeyString("PRE_RELEASE_SU");

    /** For pre-release software updates.  Tests only, do not use in production! */
    public static final KeyString PRE_RELEASE_SU_TEST =
        new KeyString("PRE_RELEASE_SU_TEST");

    /** For pre-release software updates.  Tests only, do not use in production! */
    public static final KeyString PRE_RELEASE_SUCR =
        new KeyString("PRE_RELEASE_SUCR");

    /** For pre-release software updates.  Tests only, do not use in production! */
    public static final KeyString PRE_RELEASE_SUCR_TEST =
        new KeyString("PRE_RELEASE_SUCR_TEST");

    /** For pre-release software updates.  Tests only, do not use in production! */
    public static final KeyString PRE_RELEASE_SUCE =
        new KeyString("PRE_RELEASE_SUCE");

    /** For pre-release software updates.  Tests only, do not use in production! */
    public static final KeyString PRE_RELEASE_SUCE_TEST =
        new KeyString("PRE_RELEASE_SUCE_TEST");

    /** For pre-release software refurbish.  Tests only, do not use in production! */
    public static final KeyString PRE_RELEASE_REFURBISH =
        new KeyString("PRE_RELEASE_REFURBISH");

    /** For pre-release software refurbish.  Tests only, do not use in production! */
    public static final KeyString PRE_RELEASE_REFURBISH_TEST =
        new KeyString("PRE_RELEASE_REFURBISH_TEST");

    /** For pre-release memory stick contents load.  Tests only, do not use in production! */
    public static final KeyString PRE_RELEASE_MCL =
        new KeyString("PRE_RELEASE_MCL");

    /** For pre-release memory stick contents load.  Tests only, do not use in production! */
    public static final KeyString PRE_RELEASE_MCL_TEST =
        new KeyString("PRE_RELEASE_MCL_TEST");

    /** For commercial software updates, allows any test version.  Tests only, do not use in production! */
    public static final KeyString COMMERCIAL_SU_TEST =
        new KeyString("COMMERCIAL_SU_TEST");

    /** For commercial software updates, allows any test version.  Tests only, do not use in production! */
    public static final KeyString COMMERCIAL_SUCR_TEST =
        new KeyString("COMMERCIAL_SUCR_TEST");

    /** For commercial software updates, allows any test version.  Tests only, do not use in production! */
    public static final KeyString COMMERCIAL_SUCE_TEST =
        new KeyString("COMMERCIAL_SUCE_TEST");

    /** For commercial software refurbish, allows any test version.  Tests only, do not use in production! */
    public static final KeyString COMMERCIAL_REFURBISH_TEST =
        new KeyString("COMMERCIAL_REFURBISH_TEST");

    /** For commercial customizations, allows any test version.  Tests only, do not use in production! */
    public static final KeyString COMMERCIAL_CUST_TEST =
        new KeyString("COMMERCIAL_CUST_TEST");

    /** For commercial software updates, allows any version.  Tests only, do not use in production! */
    public static final KeyString COMMERCIAL_SU_ALL =
        new KeyString("COMMERCIAL_SU_ALL");

    /** For commercial software updates, allows any version.  Tests only, do not use in production! */
    public static final KeyString COMMERCIAL_SUCR_ALL =
        new KeyString("COMMERCIAL_SUCR_ALL");

    /** For commercial software updates, allows any version.  Tests only, do not use in production! */
    public static final KeyString COMMERCIAL_SUCE_ALL =
        new KeyString("COMMERCIAL_SUCE_ALL");

    /** For commercial software refurbish, allows any version.  Tests only, do not use in production! */
    public static final KeyString COMMERCIAL_REFURBISH_ALL =
        new KeyString("COMMERCIAL_REFURBISH_ALL");

    /** For commercial customizations, allows any version.  Tests only, do not use in production! */
    public static final KeyString COMMERCIAL_CUST_ALL =
        new KeyString("COMMERCIAL_CUST_ALL");

    /** For consumer hero software updates */
    public static final KeyString HERO_SUCE =
        new KeyString("HERO_SUCE");

    /** For consumer hero software updates */
    public static final KeyString HERO_SUCE_TEST =
        new KeyString("HERO_SUCE_TEST");

    /**
     * {@link com.velnenor.cs.ess.shared.software.CustomizationType#SOFTWARE} <br>
     * {@link com.velnenor.cs.ess.shared.service.DeviceMatch#COMMERCIAL_UPDATE} <br>
     * {@link com.velnenor.cs.ess.shared.service.VersionFilter#PREVIOUS} <br>
     * {@link com.velnenor.cs.ess.shared.service.LogicType#REFURBISH} <br>
     */
    public static final KeyString COMMERCIAL_REFURBISH_PREV =
        new KeyString("COMMERCIAL_REFURBISH_PREV");

    /**
     * {@link com.velnenor.cs.ess.shared.software.CustomizationType#SOFTWARE} <br>
     * {@link com.velnenor.cs.ess.shared.service.DeviceMatch#PRE_RELEASE_UPDATE_CUST_MATCH} <br>
     * {@link com.velnenor.cs.ess.shared.service.VersionFilter#RELEASED} <br>
     * {@link com.velnenor.cs.ess.shared.service.LogicType#CR_SOFTWARE_UPDATE} <br>
     */
    public static final KeyString PRE_RELEASE_CSU =
        new KeyString("PRE_RELEASE_CSU");

    /**
     * {@link com.velnenor.cs.ess.shared.software.CustomizationType#SOFTWARE} <br>
     * {@link com.velnenor.cs.ess.shared.service.DeviceMatch#PRE_RELEASE_UPDATE_CUST_MATCH} <br>
     * {@link com.velnenor.cs.ess.shared.service.VersionFilter#ALL} <br>
     * {@link com.velnenor.cs.ess.shared.service.LogicType#CR_SOFTWARE_UPDATE} <br>
     */
    public static final KeyString PRE_RELEASE_CSU_TEST =
        new KeyString("PRE_RELEASE_CSU_TEST");

    /**
     * {@link com.velnenor.cs.ess.shared.software.CustomizationType#SOFTWARE} <br>
     * {@link com.velnenor.cs.ess.shared.service.DeviceMatch#COMMERCIAL_UPDATE} <br>
     * {@link com.velnenor.cs.ess.shared.service.VersionFilter#RELEASED} <br>
     * {@link com.velnenor.cs.ess.shared.service.LogicType#CR_SOFTWARE_UPDATE} <br>
     */
    public static final KeyString COMMERCIAL_CSU =
        new KeyString("COMMERCIAL_CSU");
    /**
     * {@link com.velnenor.cs.ess.shared.software.CustomizationType#SOFTWARE} <br>
     * {@link com.velnenor.cs.ess.shared.service.DeviceMatch#COMMERCIAL_UPDATE} <br>
     * {@link com.velnenor.cs.ess.shared.service.VersionFilter#TEST} <br>
     * {@link com.velnenor.cs.ess.shared.service.LogicType#CR_SOFTWARE_UPDATE} <br>
     */
    public static final KeyString COMMERCIAL_CSU_TEST =
        new KeyString("COMMERCIAL_CSU_TEST");
    /**
     * {@link com.velnenor.cs.ess.shared.software.CustomizationType#SOFTWARE} <br>
     * {@link com.velnenor.cs.ess.shared.service.DeviceMatch#COMMERCIAL_UPDATE} <br>
     * {@link com.velnenor.cs.ess.shared.service.VersionFilter#ALL} <br>
     * {@link com.velnenor.cs.ess.shared.service.LogicType#CR_SOFTWARE_UPDATE} <br>
     */
    public static final KeyString COMMERCIAL_CSU_ALL =
        new KeyString("COMMERCIAL_CSU_ALL");

    /**
     * {@link com.velnenor.cs.ess.shared.software.CustomizationType#SOFTWARE} <br>
     * {@link com.velnenor.cs.ess.shared.service.DeviceMatch#DW_HWV_SUCE} <br>
     * {@link com.velnenor.cs.ess.shared.service.VersionFilter#RELEASED} <br>
     * {@link com.velnenor.cs.ess.shared.service.LogicType#SOFTWARE_UPDATE_CONTENT_ERASE} <br>
     */
    public static final KeyString DW_SUCE =
        new KeyString("DW_SUCE");

    /**
     * {@link com.velnenor.cs.ess.shared.software.CustomizationType#SOFTWARE} <br>
     * {@link com.velnenor.cs.ess.shared.service.DeviceMatch#DW_HWV_SUCE} <br>
     * {@link com.velnenor.cs.ess.shared.service.VersionFilter#RELEASED} <br>
     * {@link com.velnenor.cs.ess.shared.service.LogicType#SOFTWARE_UPDATE_CONTENT_REFRESH} <br>
     */
    public static final KeyString DW_SUCR =
        new KeyString("DW_SUCR");

    /**
     * {@link com.velnenor.cs.ess.shared.software.CustomizationType#SOFTWARE} <br>
     * {@link com.velnenor.cs.ess.shared.service.DeviceMatch#DW_HWV_SUCE} <br>
     * {@link com.velnenor.cs.ess.shared.service.VersionFilter#ALL} <br>
     * {@link com.velnenor.cs.ess.shared.service.LogicType#SOFTWARE_UPDATE_CONTENT_ERASE} <br>
     */
    public static final KeyString DW_SUCE_TEST =
        new KeyString("DW_SUCE_TEST");

    /**
     * {@link com.velnenor.cs.ess.shared.software.CustomizationType#SOFTWARE} <br>
     * {@link com.velnenor.cs.ess.shared.service.DeviceMatch#DW_HWV_SUCE} <br>
     * {@link com.velnenor.cs.ess.shared.service.VersionFilter#ALL} <br>
     * {@link com.velnenor.cs.ess.shared.service.LogicType#SOFTWARE_UPDATE_CONTENT_REFRESH} <br>
     */
    public static final KeyString DW_SUCR_TEST =
        new KeyString("DW_SUCR_TEST");

    /**
     * {@link com.velnenor.cs.ess.shared.software.CustomizationType#SOFTWARE} <br>
     * {@link com.velnenor.cs.ess.shared.service.DeviceMatch#DW_HW_FWU} <br>
     * {@link com.velnenor.cs.ess.shared.service.VersionFilter#RELEASED} <br>
     * {@link com.velnenor.cs.ess.shared.service.LogicType#FIRMWARE_UPDATE} <br>
     */
    public static final KeyString DW_FWU =
        new KeyString("DW_FW_UPDATE");

    /**
     * {@link com.velnenor.cs.ess.shared.software.CustomizationType#SOFTWARE} <br>
     * {@link com.velnenor.cs.ess.shared.service.DeviceMatch#DW_HW_FWU} <br>
     * {@link com.velnenor.cs.ess.shared.service.VersionFilter#ALL} <br>
     * {@link com.velnenor.cs.ess.shared.service.LogicType#FIRMWARE_UPDATE} <br>
     */
    public static final KeyString DW_FWU_TEST =
        new KeyString("DW_FW_UPDATE_TEST");

    /**
     * {@link com.velnenor.cs.ess.shared.software.CustomizationType#SOFTWARE} <br>
     * {@link com.velnenor.cs.ess.shared.service.DeviceMatch#COMMERCIAL_UPDATE} <br>
     * {@link com.velnenor.cs.ess.shared.service.VersionFilter#EVER_RELEASED} <br>
     * {@link com.velnenor.cs.ess.shared.service.LogicType#B2B_ADJUSTMENT} <br>
     */
    public static final KeyString COMMERCIAL_B2B_ADJ_EVER_RELEASED =
        new KeyString("COMMERCIAL_B2B_ADJ_EVER_RELEASED");

    /**
     * {@link com.velnenor.cs.ess.shared.software.CustomizationType#SOFTWARE} <br>
     * {@link com.velnenor.cs.ess.shared.service.DeviceMatch#COMMERCIAL_UPDATE} <br>
     * {@link com.velnenor.cs.ess.shared.service.VersionFilter#ALL} <br>
     * {@link com.velnenor.cs.ess.shared.service.LogicType#B2B_ADJUSTMENT} <br>
     */
    public static final KeyString COMMERCIAL_B2B_ADJ_ALL =
        new KeyString("COMMERCIAL_B2B_ADJ_ALL");

    /**
     * {@link com.velnenor.cs.ess.shared.software.CustomizationType#SOFTWARE} <br>
     * {@link com.velnenor.cs.ess.shared.service.DeviceMatch#COMMERCIAL_UPDATE} <br>
     * {@link com.velnenor.cs.ess.shared.service.VersionFilter#RELEASED} <br>
     * {@link com.velnenor.cs.ess.shared.service.LogicType#REFURBISH_AND_THEFT_PROTECTION_UNLOCK} <br>
     */
    public static final KeyString COMMERCIAL_RATPU =
        new KeyString("COMMERCIAL_RATPU");

    /**
     * {@link com.velnenor.cs.ess.shared.software.CustomizationType#SOFTWARE} <br>
     * {@link com.velnenor.cs.ess.shared.service.DeviceMatch#COMMERCIAL_UPDATE} <br>
     * {@link com.velnenor.cs.ess.shared.service.VersionFilter#TEST} <br>
     * {@link com.velnenor.cs.ess.shared.service.LogicType#REFURBISH_AND_THEFT_PROTECTION_UNLOCK} <br>
     */
    public static final KeyString COMMERCIAL_RATPU_TEST =
        new KeyString("COMMERCIAL_RATPU_TEST");

    /**
     * {@link com.velnenor.cs.ess.shared.software.CustomizationType#SOFTWARE} <br>
     * {@link com.velnenor.cs.ess.shared.service.DeviceMatch#COMMERCIAL_UPDATE} <br>
     * {@link com.velnenor.cs.ess.shared.service.VersionFilter#ALL} <br>
     * {@link com.velnenor.cs.ess.shared.service.LogicType#REFURBISH_AND_THEFT_PROTECTION_UNLOCK} <br>
     */
    public static final KeyString COMMERCIAL_RATPU_ALL =
        new KeyString("COMMERCIAL_RATPU_ALL");

    /**
     * {@link com.velnenor.cs.ess.shared.software.CustomizationType#SOFTWARE} <br>
     * {@link com.velnenor.cs.ess.shared.service.DeviceMatch#COMMERCIAL_UPDATE} <br>
     * {@link com.velnenor.cs.ess.shared.service.VersionFilter#PREVIOUS} <br>
     * {@link com.velnenor.cs.ess.shared.service.LogicType#REFURBISH_AND_THEFT_PROTECTION_UNLOCK} <br>
     */
    public static final KeyString COMMERCIAL_RATPU_PREV =
        new KeyString("COMMERCIAL_RATPU_PREV");

    /**
     * Registry filled only by add while the constructor runs, keyed by each service's own key, so
     * lookups and the duplicate check depend on KeyString's equals and hashCode. No method in this
     * class removes or replaces entries afterwards, and getRepoMap hands out a copy, so the
     * contents stay as the constructor left them.
     */
    private final Map<KeyString, MetaService> aRepo = new HashMap<KeyString, MetaService>();

    /**
     * The JVM initializes this nested class only when getInstance first reads INSTANCE, so the
     * catalogue is built lazily and once. Class initialization makes the constructor's writes to
     * aRepo visible to every thread that later calls getInstance. If the constructor throws, for
     * example on a duplicate key, the first call fails with ExceptionInInitializerError and later
     * calls fail with NoClassDefFoundError, because the holder class is then marked as failed.
     */
    private static final class MetaServicesHolder {
        // Initialization on demand holder pattern.
        private static final MetaServicesGen1 INSTANCE =
            new MetaServicesGen1();
    }

    /**
     * Private so that the holder's INSTANCE is the only instance. The create calls register
     * disjoint keys, so their order changes neither the map's contents nor its size. It only
     * decides which registration trips the duplicate check if two groups ever share a key: if
     * createCommercialCSU reused COMMERCIAL_SU, createCommercialReleased would have stored it
     * first and the exception would be thrown from inside createCommercialCSU.
     */
    private MetaServicesGen1() {
        // The released, test and all-version commercial groups share the LogicType and DeviceMatch
        // pattern and differ in the VersionFilter. The all-version group also switches its naming
        // to COMMERCIAL_SW_SERVICE_VERSION.
        createCommercialReleased();
        // The test group is registered after the released group, although nothing here reads an
        // entry stored by an earlier group.
        createCommercialTester();
        createCommercialAll();
        // Registers the PREVIOUS-filter refurbish and RATPU variants, whose keys are separate from
        // the released ones.
        createCommercialPrevious();
        createPreReleaseReleased();
        createPreReleaseTester();
        // Hero variants are the only ones matched with DeviceMatch.HWV_UPDATE.
        createConsumerHero();
        // Both CSU groups use CR_SOFTWARE_UPDATE, a LogicType that no other group registers.
        createPreReleaseCSU();
        createCommercialCSU();
        // Developer World is the only group that registers FIRMWARE_UPDATE services.
        createDeveloperWorld();
        // B2B adjustment runs last and is the only group with VersionFilter.EVER_RELEASED.
        createB2bAdjustment();
    }

    /**
     * @return The instance.
     */
    static MetaServicesGen1 getInstance() {
        // Reading the holder's field triggers its class initialization on first use. After that,
        // this is a plain static read that returns the same object every time. The method is
        // package-private, so only code in this package reaches the catalogue through here.
        return MetaServicesHolder.INSTANCE;
    }

    /**
     * Visibility is widened only for tests, as the Guava annotation marks; no code in this file
     * calls it.
     */
    @VisibleForTesting
    Map<KeyString, MetaService> getRepoMap() {
        // Returns a new HashMap copied from aRepo, so a test can add or remove entries without
        // altering the registry. The MetaService values are the same objects, not copies.
        return new HashMap<KeyString, MetaService>(aRepo);
    }


    /**
     * Consumer hero variants keep COMMERCIAL_SW_SERVICE naming and no sales-item tracking, even
     * for the TEST variant.
     */
    private void createConsumerHero() {
        // The released hero variant differs from the next one only in its key, its display name
        // and VersionFilter.RELEASED versus TEST.
        add(new MetaServiceBuilder("Consumer Hero SUCE", HERO_SUCE, LogicType.SOFTWARE_UPDATE_CONTENT_ERASE)
            .with(DeviceMatch.HWV_UPDATE)
            .with(VersionFilter.RELEASED)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE)
            .with(SalesItemInTracking.NO)
            .build());

        // Test twin of HERO_SUCE: VersionFilter.TEST with the same device match, customization
        // type and naming.
        add(new MetaServiceBuilder("Consumer Hero SUCE Test", HERO_SUCE_TEST, LogicType.SOFTWARE_UPDATE_CONTENT_ERASE)
            .with(DeviceMatch.HWV_UPDATE)
            .with(VersionFilter.TEST)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE)
            .with(SalesItemInTracking.NO)
            .build());
    }

    /**
     * Developer World variants all name their services with CA_SW_SERVICE and never track a sales
     * item. The content erase and content refresh variants share DeviceMatch.DW_HWV_SUCE, while
     * the firmware variants use DW_HW_FWU. Each released variant has a test twin that widens the
     * VersionFilter to ALL rather than TEST.
     */
    private void createDeveloperWorld() {
        add(new MetaServiceBuilder("Developer World SUCE", DW_SUCE, LogicType.SOFTWARE_UPDATE_CONTENT_ERASE)
            .with(DeviceMatch.DW_HWV_SUCE)
            .with(VersionFilter.RELEASED)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.CA_SW_SERVICE)
            .with(SalesItemInTracking.NO)
            .build());

        // Carries the same DeviceMatch value as the erase variant above; only the key, the display
        // name and the LogicType change.
        add(new MetaServiceBuilder("Developer World SUCR", DW_SUCR, LogicType.SOFTWARE_UPDATE_CONTENT_REFRESH)
            .with(DeviceMatch.DW_HWV_SUCE)
            .with(VersionFilter.RELEASED)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.CA_SW_SERVICE)
            .with(SalesItemInTracking.NO)
            .build());

        // Test variants in this group use VersionFilter.ALL, whereas the commercial test variants
        // use VersionFilter.TEST.
        add(new MetaServiceBuilder("Developer World SUCE Test", DW_SUCE_TEST, LogicType.SOFTWARE_UPDATE_CONTENT_ERASE)
            .with(DeviceMatch.DW_HWV_SUCE)
            .with(VersionFilter.ALL)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.CA_SW_SERVICE)
            .with(SalesItemInTracking.NO)
            .build());

        add(new MetaServiceBuilder("Developer World SUCR Test", DW_SUCR_TEST, LogicType.SOFTWARE_UPDATE_CONTENT_REFRESH)
            .with(DeviceMatch.DW_HWV_SUCE)
            .with(VersionFilter.ALL)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.CA_SW_SERVICE)
            .with(SalesItemInTracking.NO)
            .build());

        // DW_FWU's key string is DW_FW_UPDATE, not the field name, so anything that looks this
        // service up by text must use that spelling.
        add(new MetaServiceBuilder("Developer World FWU", DW_FWU, LogicType.FIRMWARE_UPDATE)
            .with(DeviceMatch.DW_HW_FWU)
            .with(VersionFilter.RELEASED)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.CA_SW_SERVICE)
            .with(SalesItemInTracking.NO)
            .build());

        // Test twin of the firmware variant; its key string is likewise DW_FW_UPDATE_TEST rather
        // than the field name.
        add(new MetaServiceBuilder("Developer World FWU Test", DW_FWU_TEST, LogicType.FIRMWARE_UPDATE)
            .with(DeviceMatch.DW_HW_FWU)
            .with(VersionFilter.ALL)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.CA_SW_SERVICE)
            .with(SalesItemInTracking.NO)
            .build());
    }

    /**
     * Pre-release test variants mirror createPreReleaseReleased one for one. They replace
     * VersionFilter.RELEASED with ALL and keep each counterpart's device match, customization type
     * and naming.
     */
    private void createPreReleaseTester() {
        // The SU variants are the only pre-release SU/SUCR/SUCE/refurbish/MCL entries that use
        // PRE_RELEASE_UPDATE_CUST_MATCH; the others in this group use PRE_RELEASE_UPDATE.
        add(new MetaServiceBuilder("Pre-release SU test", PRE_RELEASE_SU_TEST, LogicType.SOFTWARE_UPDATE)
            .with(DeviceMatch.PRE_RELEASE_UPDATE_CUST_MATCH)
            .with(VersionFilter.ALL)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.CA_SW_SERVICE)
            .with(SalesItemInTracking.NO)
            .build());

        // Content refresh test variant; from here on the group matches devices with
        // PRE_RELEASE_UPDATE.
        add(new MetaServiceBuilder("Pre-release SUCR test", PRE_RELEASE_SUCR_TEST, LogicType.SOFTWARE_UPDATE_CONTENT_REFRESH)
            .with(DeviceMatch.PRE_RELEASE_UPDATE)
            .with(VersionFilter.ALL)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.CA_SW_SERVICE)
            .with(SalesItemInTracking.NO)
            .build());

        add(new MetaServiceBuilder("Pre-release SUCE test", PRE_RELEASE_SUCE_TEST, LogicType.SOFTWARE_UPDATE_CONTENT_ERASE)
            .with(DeviceMatch.PRE_RELEASE_UPDATE)
            .with(VersionFilter.ALL)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.CA_SW_SERVICE)
            .with(SalesItemInTracking.NO)
            .build());

        add(new MetaServiceBuilder("Pre-release Refurbish test", PRE_RELEASE_REFURBISH_TEST, LogicType.REFURBISH)
            .with(DeviceMatch.PRE_RELEASE_UPDATE)
            .with(VersionFilter.ALL)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.CA_SW_SERVICE)
            .with(SalesItemInTracking.NO)
            .build());

        // Memory-stick content load is the only kind in these groups with CustomizationType.MS_CDF
        // and CA_MSCDF_SW_SERVICE naming; the released MCL variant uses the same pair.
        add(new MetaServiceBuilder("Pre-release MCL test", PRE_RELEASE_MCL_TEST, LogicType.MEM_STICK_CONTENT_LOAD)
            .with(DeviceMatch.PRE_RELEASE_UPDATE)
            .with(VersionFilter.ALL)
            .with(CustomizationType.MS_CDF)
            .with(SoftwareServiceNaming.CA_MSCDF_SW_SERVICE)
            .with(SalesItemInTracking.NO)
            .build());
    }

    /**
     * Released pre-release variants all use CA_SW_SERVICE naming and SalesItemInTracking.NO.
     */
    private void createPreReleaseReleased() {
        add(new MetaServiceBuilder("Pre-release SU", PRE_RELEASE_SU, LogicType.SOFTWARE_UPDATE)
            .with(DeviceMatch.PRE_RELEASE_UPDATE_CUST_MATCH)
            .with(VersionFilter.RELEASED)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.CA_SW_SERVICE)
            .with(SalesItemInTracking.NO)
            .build());

        add(new MetaServiceBuilder("Pre-release SUCR", PRE_RELEASE_SUCR, LogicType.SOFTWARE_UPDATE_CONTENT_REFRESH)
            .with(DeviceMatch.PRE_RELEASE_UPDATE)
            .with(VersionFilter.RELEASED)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.CA_SW_SERVICE)
            .with(SalesItemInTracking.NO)
            .build());

        add(new MetaServiceBuilder("Pre-release SUCE", PRE_RELEASE_SUCE, LogicType.SOFTWARE_UPDATE_CONTENT_ERASE)
            .with(DeviceMatch.PRE_RELEASE_UPDATE)
            .with(VersionFilter.RELEASED)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.CA_SW_SERVICE)
            .with(SalesItemInTracking.NO)
            .build());

        // Pre-release refurbish keeps SalesItemInTracking.NO, whereas every commercial refurbish
        // variant sets YES.
        add(new MetaServiceBuilder("Pre-release Refurbish", PRE_RELEASE_REFURBISH, LogicType.REFURBISH)
            .with(DeviceMatch.PRE_RELEASE_UPDATE)
            .with(VersionFilter.RELEASED)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.CA_SW_SERVICE)
            .with(SalesItemInTracking.NO)
            .build());

        // Released counterpart of PRE_RELEASE_MCL_TEST, with the same MS_CDF customization and
        // naming and the RELEASED filter.
        add(new MetaServiceBuilder("Pre-release MCL", PRE_RELEASE_MCL, LogicType.MEM_STICK_CONTENT_LOAD)
            .with(DeviceMatch.PRE_RELEASE_UPDATE)
            .with(VersionFilter.RELEASED)
            .with(CustomizationType.MS_CDF)
            .with(SoftwareServiceNaming.CA_MSCDF_SW_SERVICE)
            .with(SalesItemInTracking.NO)
            .build());
    }

    /**
     * All-version commercial variants pair VersionFilter.ALL with COMMERCIAL_SW_SERVICE_VERSION
     * naming, which the released and test groups do not use. Sales-item tracking follows the same
     * split as the other commercial groups: NO for the update kinds, and YES for refurbish,
     * customize and RATPU.
     */
    private void createCommercialAll() {
        add(new MetaServiceBuilder("Commercial SU All", COMMERCIAL_SU_ALL, LogicType.SOFTWARE_UPDATE)
            .with(DeviceMatch.COMMERCIAL_UPDATE)
            .with(VersionFilter.ALL)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_VERSION)
            .with(SalesItemInTracking.NO)
            .build());

        add(new MetaServiceBuilder("Commercial SUCR All", COMMERCIAL_SUCR_ALL, LogicType.SOFTWARE_UPDATE_CONTENT_REFRESH)
            .with(DeviceMatch.COMMERCIAL_UPDATE)
            .with(VersionFilter.ALL)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_VERSION)
            .with(SalesItemInTracking.NO)
            .build());

        add(new MetaServiceBuilder("Commercial SUCE All", COMMERCIAL_SUCE_ALL, LogicType.SOFTWARE_UPDATE_CONTENT_ERASE)
            .with(DeviceMatch.COMMERCIAL_UPDATE)
            .with(VersionFilter.ALL)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_VERSION)
            .with(SalesItemInTracking.NO)
            .build());

        // The refurbish, customize and RATPU all-version variants track sales items; the three
        // update variants above do not.
        add(new MetaServiceBuilder("Commercial Refurbish All", COMMERCIAL_REFURBISH_ALL, LogicType.REFURBISH)
            .with(DeviceMatch.COMMERCIAL_UPDATE)
            .with(VersionFilter.ALL)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_VERSION)
            .with(SalesItemInTracking.YES)
            .build());

        // Customize variants match devices with DeviceMatch.COMMERCIAL_CUST instead of
        // COMMERCIAL_UPDATE, here and in the released and test groups.
        add(new MetaServiceBuilder("Commercial Customize All", COMMERCIAL_CUST_ALL, LogicType.CUSTOMIZE)
            .with(DeviceMatch.COMMERCIAL_CUST)
            .with(VersionFilter.ALL)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_VERSION)
            .with(SalesItemInTracking.YES)
            .build());

        add(new MetaServiceBuilder("Commercial RATPU All", COMMERCIAL_RATPU_ALL, LogicType.REFURBISH_AND_THEFT_PROTECTION_UNLOCK)
            .with(DeviceMatch.COMMERCIAL_UPDATE)
            .with(VersionFilter.ALL)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_VERSION)
            .with(SalesItemInTracking.YES)
            .build());
    }

    /**
     * Commercial test variants copy the released group entry for entry, with VersionFilter.TEST in
     * place of RELEASED and the same COMMERCIAL_SW_SERVICE naming.
     */
    private void createCommercialTester() {
        add(new MetaServiceBuilder("Commercial SU Test", COMMERCIAL_SU_TEST, LogicType.SOFTWARE_UPDATE)
            .with(DeviceMatch.COMMERCIAL_UPDATE)
            .with(VersionFilter.TEST)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE)
            .with(SalesItemInTracking.NO)
            .build());

        add(new MetaServiceBuilder("Commercial SUCR Test", COMMERCIAL_SUCR_TEST, LogicType.SOFTWARE_UPDATE_CONTENT_REFRESH)
            .with(DeviceMatch.COMMERCIAL_UPDATE)
            .with(VersionFilter.TEST)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE)
            .with(SalesItemInTracking.NO)
            .build());

        add(new MetaServiceBuilder("Commercial SUCE Test", COMMERCIAL_SUCE_TEST, LogicType.SOFTWARE_UPDATE_CONTENT_ERASE)
            .with(DeviceMatch.COMMERCIAL_UPDATE)
            .with(VersionFilter.TEST)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE)
            .with(SalesItemInTracking.NO)
            .build());

        // The refurbish, customize and RATPU test variants keep SalesItemInTracking.YES like their
        // released counterparts; the update test variants above keep NO.
        add(new MetaServiceBuilder("Commercial Refurbish test", COMMERCIAL_REFURBISH_TEST, LogicType.REFURBISH)
            .with(DeviceMatch.COMMERCIAL_UPDATE)
            .with(VersionFilter.TEST)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE)
            .with(SalesItemInTracking.YES)
            .build());

        add(new MetaServiceBuilder("Commercial Customize Test", COMMERCIAL_CUST_TEST, LogicType.CUSTOMIZE)
            .with(DeviceMatch.COMMERCIAL_CUST)
            .with(VersionFilter.TEST)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE)
            .with(SalesItemInTracking.YES)
            .build());

        add(new MetaServiceBuilder("Commercial RATPU Test", COMMERCIAL_RATPU_TEST, LogicType.REFURBISH_AND_THEFT_PROTECTION_UNLOCK)
            .with(DeviceMatch.COMMERCIAL_UPDATE)
            .with(VersionFilter.TEST)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE)
            .with(SalesItemInTracking.YES)
            .build());
    }

    /**
     * Released commercial variants form the baseline that the test, all-version and previous
     * groups vary by filter and, for all-version, by naming.
     */
    private void createCommercialReleased() {
        add(new MetaServiceBuilder("Commercial SU", COMMERCIAL_SU, LogicType.SOFTWARE_UPDATE)
            .with(CustomizationType.SOFTWARE)
            .with(DeviceMatch.COMMERCIAL_UPDATE)
            .with(VersionFilter.RELEASED)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE)
            .with(SalesItemInTracking.NO)
            .build());

        add(new MetaServiceBuilder("Commercial SUCR", COMMERCIAL_SUCR, LogicType.SOFTWARE_UPDATE_CONTENT_REFRESH)
            .with(DeviceMatch.COMMERCIAL_UPDATE)
            .with(VersionFilter.RELEASED)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE)
            .with(SalesItemInTracking.NO)
            .build());

        add(new MetaServiceBuilder("Commercial SUCE", COMMERCIAL_SUCE, LogicType.SOFTWARE_UPDATE_CONTENT_ERASE)
            .with(DeviceMatch.COMMERCIAL_UPDATE)
            .with(VersionFilter.RELEASED)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE)
            .with(SalesItemInTracking.NO)
            .build());

        // Refurbish is the first released commercial kind with SalesItemInTracking.YES; the
        // customize and RATPU entries below also set YES.
        add(new MetaServiceBuilder("Commercial Refurbish", COMMERCIAL_REFURBISH, LogicType.REFURBISH)
            .with(DeviceMatch.COMMERCIAL_UPDATE)
            .with(VersionFilter.RELEASED)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE)
            .with(SalesItemInTracking.YES)
            .build());

        add(new MetaServiceBuilder("Commercial Customize", COMMERCIAL_CUST, LogicType.CUSTOMIZE)
            .with(DeviceMatch.COMMERCIAL_CUST)
            .with(VersionFilter.RELEASED)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE)
            .with(SalesItemInTracking.YES)
            .build());

        add(new MetaServiceBuilder("Commercial RATPU", COMMERCIAL_RATPU, LogicType.REFURBISH_AND_THEFT_PROTECTION_UNLOCK)
            .with(DeviceMatch.COMMERCIAL_UPDATE)
            .with(VersionFilter.RELEASED)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE)
            .with(SalesItemInTracking.YES)
            .build());
    }

    /**
     * Only refurbish and RATPU have PREVIOUS-filter variants. Both keep the COMMERCIAL_SW_SERVICE
     * naming and sales-item tracking of their released counterparts and change only the filter.
     */
    private void createCommercialPrevious() {
        add(new MetaServiceBuilder("Commercial Refurbish Prev", COMMERCIAL_REFURBISH_PREV, LogicType.REFURBISH)
            .with(CustomizationType.SOFTWARE)
            .with(DeviceMatch.COMMERCIAL_UPDATE)
            .with(VersionFilter.PREVIOUS)
            .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE)
            .with(SalesItemInTracking.YES)
            .build());

        add(new MetaServiceBuilder("Commercial RATPU Prev", COMMERCIAL_RATPU_PREV, LogicType.REFURBISH_AND_THEFT_PROTECTION_UNLOCK)
            .with(CustomizationType.SOFTWARE)
            .with(DeviceMatch.COMMERCIAL_UPDATE)
            .with(VersionFilter.PREVIOUS)
            .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE)
            .with(SalesItemInTracking.YES)
            .build());
    }

    /**
     * The pre-release CSU pair uses CR_SOFTWARE_UPDATE with the cust-match device rule, like
     * PRE_RELEASE_SU, and CA_SW_SERVICE naming. The test variant widens the filter to ALL.
     */
    private void createPreReleaseCSU() {
        add(new MetaServiceBuilder("Pre-release CSU", PRE_RELEASE_CSU, LogicType.CR_SOFTWARE_UPDATE)
        .with(DeviceMatch.PRE_RELEASE_UPDATE_CUST_MATCH)
        .with(VersionFilter.RELEASED)
        .with(CustomizationType.SOFTWARE)
        .with(SoftwareServiceNaming.CA_SW_SERVICE)
        .with(SalesItemInTracking.NO)
        .build());
        add(new MetaServiceBuilder("Pre-release CSU Test", PRE_RELEASE_CSU_TEST, LogicType.CR_SOFTWARE_UPDATE)
        .with(DeviceMatch.PRE_RELEASE_UPDATE_CUST_MATCH)
        .with(VersionFilter.ALL)
        .with(CustomizationType.SOFTWARE)
        .with(SoftwareServiceNaming.CA_SW_SERVICE)
        .with(SalesItemInTracking.NO)
        .build());
    }

    /**
     * Commercial CSU has released, test and all-version variants. Only the all-version one
     * switches to COMMERCIAL_SW_SERVICE_VERSION naming, matching createCommercialAll, and no CSU
     * variant tracks a sales item.
     */
    private void createCommercialCSU(){
        add(new MetaServiceBuilder("Commercial CSU", COMMERCIAL_CSU, LogicType.CR_SOFTWARE_UPDATE)
        .with(DeviceMatch.COMMERCIAL_UPDATE)
        .with(VersionFilter.RELEASED)
        .with(CustomizationType.SOFTWARE)
        .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE)
        .with(SalesItemInTracking.NO)
        .build());
        add(new MetaServiceBuilder("Commercial CSU Test", COMMERCIAL_CSU_TEST, LogicType.CR_SOFTWARE_UPDATE)
        .with(DeviceMatch.COMMERCIAL_UPDATE)
        .with(VersionFilter.TEST)
        .with(CustomizationType.SOFTWARE)
        .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE)
        .with(SalesItemInTracking.NO)
        .build());
        add(new MetaServiceBuilder("Commercial CSU All", COMMERCIAL_CSU_ALL, LogicType.CR_SOFTWARE_UPDATE)
        .with(DeviceMatch.COMMERCIAL_UPDATE)
        .with(VersionFilter.ALL)
        .with(CustomizationType.SOFTWARE)
        .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_VERSION)
        .with(SalesItemInTracking.NO)
        .build());
    }

    /**
     * Both B2B adjustment variants use COMMERCIAL_SW_SERVICE_VERSION naming and track a sales
     * item; they differ only in EVER_RELEASED versus ALL filtering.
     */
    private void createB2bAdjustment() {
        add(new MetaServiceBuilder("Commercial B2B Adjustment Ever Released", COMMERCIAL_B2B_ADJ_EVER_RELEASED, LogicType.B2B_ADJUSTMENT)
            .with(DeviceMatch.COMMERCIAL_UPDATE)
            .with(VersionFilter.EVER_RELEASED)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_VERSION)
            .with(SalesItemInTracking.YES)
            .build());

        add(new MetaServiceBuilder("Commercial B2B Adjustment All Gen2", COMMERCIAL_B2B_ADJ_ALL, LogicType.B2B_ADJUSTMENT)
            .with(DeviceMatch.COMMERCIAL_UPDATE)
            .with(VersionFilter.ALL)
            .with(CustomizationType.SOFTWARE)
            .with(SoftwareServiceNaming.COMMERCIAL_SW_SERVICE_VERSION)
            .with(SalesItemInTracking.YES)
            .build());
    }

    /**
     * Single entry point into aRepo. Map.put returns the value previously stored under the key, so
     * a non-null result means another service already used that key.
     */
    private void add(MetaService pMetaService) {
        // The key comes from the built service's getKey rather than from a separate argument. The
        // put happens before the check, so on a clash the new service has already replaced the old
        // one when the exception escapes the constructor, and the holder never publishes that
        // instance.
        MetaService removedValue = aRepo.put(pMetaService.getKey(), pMetaService);
        if (removedValue != null) {
            // The message carries the key through KeyString's string form, to show which
            // registration collided.
            throw new IllegalArgumentException("Duplicate key: " + pMetaService.getKey());
        }
    }
}
