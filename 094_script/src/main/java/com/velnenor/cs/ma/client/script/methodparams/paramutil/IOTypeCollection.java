package com.velnenor.cs.ma.client.script.methodparams.paramutil;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
* Used to maintain the IO type collection in the Script Tool client.
* Used to collect legal addresses to IO_MEM and GDFS areas for specific IO types.
*/
public class IOTypeCollection {
    final static public String IMPLEMENTATION_STANDARD = "standard";
    final static public String IMPLEMENTATION_DB2000 = "db2000";
    final static public String IMPLEMENTATION_DB2010 = "db2010";
    final static public String IMPLEMENTATION_DB2020 = "db2020";
    final static public String IMPLEMENTATION_A2_PROTROM = "a2protrom";
    final static public String IMPLEMENTATION_A2_APPLICATION = "a2application";
    final static public String IMPLEMENTATION_S1 = "s1";
    final static public String IMPLEMENTATION_BHQ = "bhq1";
    final static public String IMPLEMENTATION_MEM_STK = "memstk";
    final static public String IMPLEMENTATION_ODM1 = "odm1";
    final static public String IMPLEMENTATION_IC = "ic";
    final static public String IMPLEMENTATION_PNX5230 = "pnx5230";
    final static public String IMPLEMENTATION_BLUECORE = "bluecore";
    final static public String IMPLEMENTATION_CALYPSO_ARIMA = "calypsoarima";
    final static public String IMPLEMENTATION_CALYPSO_FOXCONN = "calypsofoxconn";

    /**
     * Keys are the IMPLEMENTATION_* ids; every constant except nothing is registered below, and
     * Hashtable rejects null keys, so lookups must guard against a null ioType before calling get.
     */
    private static final Hashtable<String, IOClassification> aIoTypeCollection = new Hashtable<>();

    static {
        aIoTypeCollection.put(IMPLEMENTATION_STANDARD, new IOClassification(IMPLEMENTATION_STANDARD));
        aIoTypeCollection.put(IMPLEMENTATION_DB2000, new IOClassification(IMPLEMENTATION_DB2000, null, null));
        aIoTypeCollection.put(IMPLEMENTATION_DB2010, new IOClassification(IMPLEMENTATION_DB2010, null, null));
        aIoTypeCollection.put(IMPLEMENTATION_DB2020, new IOClassification(IMPLEMENTATION_DB2020, null, null));
        aIoTypeCollection.put(IMPLEMENTATION_MEM_STK, new IOClassification(IMPLEMENTATION_MEM_STK));
        aIoTypeCollection.put(IMPLEMENTATION_ODM1, new IOClassification(IMPLEMENTATION_ODM1));
        aIoTypeCollection.put(IMPLEMENTATION_IC, new IOClassification(IMPLEMENTATION_IC));
        aIoTypeCollection.put(IMPLEMENTATION_PNX5230, new IOClassification(IMPLEMENTATION_PNX5230));
        aIoTypeCollection.put(IMPLEMENTATION_BLUECORE, new IOClassification(IMPLEMENTATION_BLUECORE));
        aIoTypeCollection.put(IMPLEMENTATION_CALYPSO_ARIMA, new IOClassification(IMPLEMENTATION_CALYPSO_ARIMA));
        aIoTypeCollection.put(IMPLEMENTATION_CALYPSO_FOXCONN, new IOClassification(IMPLEMENTATION_CALYPSO_FOXCONN));

        aIoTypeCollection.put(IMPLEMENTATION_A2_PROTROM, new IOClassification(IMPLEMENTATION_A2_PROTROM,
                new String[] { "access", "application" }, null));
        aIoTypeCollection.put(IMPLEMENTATION_A2_APPLICATION,
                new IOClassification(IMPLEMENTATION_A2_APPLICATION, new String[] { "access", "application" },
                        new String[] { "accessGDFS", "applicationGDFS", "TA", "miscTA" }));
        aIoTypeCollection.put(IMPLEMENTATION_S1, new IOClassification(IMPLEMENTATION_S1, null,
                new String[] { "TA", "miscTA" }));
        aIoTypeCollection.put(IMPLEMENTATION_BHQ, new IOClassification(IMPLEMENTATION_BHQ, null,
                new String[] { "NV" }));
    }

    /** Encapsulates what addresses and GDFS areas that are possible to used for a specific IO type */
    private static class IOClassification {
        /**
         * Holds only the name given at construction; lookups go by the map key, which the static
         * block always sets equal to this name.
         */
        String aClassificationName;
        /**
         * Null means the type has no address list, which hasAddresses reports as false; an empty
         * array would instead count as having addresses.
         */
        String[] aAddresses;
        String[] aGdfsAreas;

        /**
         * Leaves both arrays null, so the type reports neither addresses nor GDFS areas.
         */
        public IOClassification(final String ioClassificationName) {
            aClassificationName = ioClassificationName;
        }

        public IOClassification(final String ioClassificationName, final String[] addresses,
                final String[] gdfsAreas) {
            aClassificationName = ioClassificationName;
            aAddresses = addresses;
            aGdfsAreas = gdfsAreas;
        }


    }

    /**
    * @param ioType The IO classification type.
    * @return List of addresses valid for the IO classification type.
    */
    public static String[] getAddresses(final String ioType) {
        if (ioType != null) {
            IOClassification ioClassification = aIoTypeCollection.get(ioType);
            // Returns the stored array itself, so a caller that writes into it changes the entry
            // seen by every later caller.
            return ioClassification != null ? ioClassification.aAddresses : null;
        } else {
            // A null type and an unknown type both give null, the same result as a known type
            // without addresses.
            return null;
        }
    }

    /**
    * @param ioType The IO classification type.
    * @return List of GDFS areas valid for the IO classification type.
    */
    public static String[] getGdfsAreas(final String ioType) {
        if (ioType != null) {
            IOClassification ioClassification = aIoTypeCollection.get(ioType);
            // Same sharing as getAddresses: the stored array is returned, and null covers null,
            // unknown and area-less types alike.
            return ioClassification != null ? ioClassification.aGdfsAreas : null;
        } else {
            return null;
        }
    }

    /**
    * @return List of the IO classifications encapsulated by this class.
    */
    public static String[] getIOClassificationTypes() {
        // Array is sized from the map before the keys are listed; since the map is only filled in
        // the static block, the sizes always agree.
        String[] retIoTypes = new String[aIoTypeCollection.size()];
        List<String> ioTypeNameEnum = Collections.list(aIoTypeCollection.keys());
        // Keys come out of the Hashtable in no fixed order, so sorting gives callers a stable,
        // alphabetical list, e.g. "a2application" before "bhq1".
        Collections.sort(ioTypeNameEnum);
        ioTypeNameEnum.toArray(retIoTypes);
        return retIoTypes;
    }

    /**
    * Returns whether the specified IO classification type encapsulate addresses.
    * @param ioType The type of IO classification to process.
    * @return false if no IO classification addresses, otherwise true.
    */
    public static boolean hasAddresses(final String ioType) {
        if (ioType != null) {
            IOClassification ioClassification = aIoTypeCollection.get(ioType);
            // Tests only for a null array, so the result is true exactly when the type was
            // registered with an address array.
            return ioClassification != null ? (ioClassification.aAddresses != null) : false;
        } else {
            return false;
        }
    }

    /**
    * Returns whether the specified IO classification type encapsulate GDFS areas.
    * @param ioType The type of IO classification to process.
    * @return false if no IO classification GDFS areas, otherwise true.
    */
    public static boolean hasGdfsAreas(final String ioType) {
        if (ioType != null) {
            IOClassification ioClassification = aIoTypeCollection.get(ioType);
            // True only for a2application, s1 and bhq1, the entries given a non-null area array.
            return ioClassification != null ? (ioClassification.aGdfsAreas != null) : false;
        } else {
            return false;
        }
    }
}
