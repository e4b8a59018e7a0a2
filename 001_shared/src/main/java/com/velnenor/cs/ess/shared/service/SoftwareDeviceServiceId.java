/*
 * Identifies a software service by package id, meta service key and an optional sales item
 * identifier, and converts it to and from a dash-separated string. serialize writes "id-key" or
 * "id-key-identifier", and deserialize parses either form back into a new instance.
 */
package com.velnenor.cs.ess.shared.service;

import com.velnenor.cs.ess.shared.KeyString;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SoftwareDeviceServiceId {

    private static final int PRODUCT_ID_INDEX = 1;

    private static final int META_SERVICE_KEY_INDEX = 2;

    private static final int SALES_ITEM_IDENTIFIER_INDEX = 3;

    private static final char SEPARATOR = '-';

    /**
     * The first two parts must be non-empty and dash-free, while the optional third part takes the
     * rest, dashes included: "42-ABC-P-1" gives id 42, key "ABC" and identifier "P-1".
     */
    private static final Pattern DESERIALIZE_PATTERN = Pattern.compile("^([^-]+)-([^-]+)(?:-(.*))?$");

    private final Long softwarePackageId;

    private final KeyString metaServiceKey;

    private final String salesItemIdentifier;

    public SoftwareDeviceServiceId(Long softwarePackageId, KeyString metaServiceKey, String salesItemIdentifier) {
        this.softwarePackageId = softwarePackageId;
        this.metaServiceKey = metaServiceKey;
        this.salesItemIdentifier = salesItemIdentifier;
    }

    /**
     * Leaves the sales item identifier null, so serialize writes only the first two parts.
     */
    public SoftwareDeviceServiceId(Long softwarePackageId, KeyString metaServiceKey) {
        this(softwarePackageId, metaServiceKey, null);
    }

    public Long getSoftwarePackageId() {
        return softwarePackageId;
    }

    public KeyString getMetaServiceKey() {
        return metaServiceKey;
    }

    /**
     * @deprecated use getSalesItemIdentifier instead
     */
    @Deprecated
    public String getSalesItemPartId() {
        return salesItemIdentifier;
    }

    public String getSalesItemIdentifier() {
        return salesItemIdentifier;
    }

    /**
     * Requires a non-null package id and key. An empty identifier is treated like null and left
     * out, so "42-ABC-" deserializes with identifier "" and serializes back as "42-ABC".
     */
    public String serialize() {
        StringBuilder builder = new StringBuilder(softwarePackageId.toString());
        builder.append(SEPARATOR);
        builder.append(metaServiceKey.getValue());
        if (salesItemIdentifier != null && !salesItemIdentifier.isEmpty()) {
            builder.append(SEPARATOR);
            builder.append(salesItemIdentifier);

        }
        return builder.toString();
    }

    public static SoftwareDeviceServiceId deserialize(String pData) {

        Matcher matcher = DESERIALIZE_PATTERN.matcher(pData);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("The software device service id was not valid: " + pData);
        }
        // Long.valueOf throws NumberFormatException when the first part is dash-free but not a
        // decimal number, or when it exceeds the long range.
        Long id = Long.valueOf(matcher.group(PRODUCT_ID_INDEX));
        KeyString metaServiceKey = new KeyString(matcher.group(META_SERVICE_KEY_INDEX));
        // Null when the string had no third part, and an empty string when the string ended in a
        // dash.
        String salesItemIdentifier = matcher.group(SALES_ITEM_IDENTIFIER_INDEX);
        SoftwareDeviceServiceId serviceIdToReturn;
        if (salesItemIdentifier != null) {
            serviceIdToReturn = new SoftwareDeviceServiceId(id, metaServiceKey, salesItemIdentifier);
        } else {
            serviceIdToReturn = new SoftwareDeviceServiceId(id, metaServiceKey);
        }
        return serviceIdToReturn;
    }

    @Override
    public String toString() {
        return "SoftwareDeviceServiceId [serialize()=" + serialize() + "]";
    }
}
