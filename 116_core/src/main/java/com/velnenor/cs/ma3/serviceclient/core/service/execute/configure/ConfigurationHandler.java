/*
 * Turns a configuration's named attributes into the typed map the TESS engine consumes, resolving
 * each file-synch attribute through the local DB into a file object that can stream its stored
 * content. Callers may first redirect file attributes to local files with overrideFileAttribute.
 * Both createAttributeMap and getFileAttributes read those overrides at call time, so an override
 * only affects calls made after it is set. DB failures reach callers of createAttributeMap as
 * SQLException, while getFileAttributes wraps them in EmmaRuntimeException.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute.configure;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.sonyericsson.cs.ma.tess.engine.injector.TypeNameKey;
import com.sonyericsson.cs.ma3.common.data.serviceclient.BlobIdTranslator;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataConfigurationAttribute;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFile;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileAttribute;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileProperty;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileSynch;
import com.velnenor.cs.ma.client.core.EmmaRuntimeException;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.domain.service.config.FileAttribute;
import com.velnenor.cs.ma.fc.domain.service.config.LegacyFileType;
import com.velnenor.cs.ma.fc.localdb.extension.LocalDbFacade;
import com.velnenor.cs.ma3.serviceclient.core.device.session.DeviceUnitSessionStats;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.tess.LegacyFileTypeTranslator;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationHandler {

    /**
     * Attributes keyed by name; the constructor keeps the given map by reference and every call
     * reads it.
     */
    private final Map<String, DataConfigurationAttribute> aOriginalAttribs;

    /**
     * Replacement files keyed by attribute name; only file-attribute names are added, and passing
     * a null file removes the entry.
     */
    private final Map<String, File> aOverrideFileMap;
    private final LocalDbFacade aLocalDB;

    private final DeviceUnitSessionStats aStatsCollector;

    public ConfigurationHandler(final Map<String, DataConfigurationAttribute> attribs, final LocalDbFacade localDB,
            DeviceUnitSessionStats statsCollector) {
        this.aOriginalAttribs = attribs;
        this.aStatsCollector = statsCollector;
        this.aOverrideFileMap = new HashMap<String, File>();
        this.aLocalDB = localDB;
    }

    /**
     * Each entry is keyed by the value's runtime class and the attribute name. File-synch values
     * are keyed under TessFile instead, so the engine finds them whether they end up internal or
     * external. Every attribute value must be non-null, since its class is read.
     */
    public Map<TypeNameKey, Object> createAttributeMap() throws SQLException {
        Map<TypeNameKey, Object> attributeMap = new HashMap<TypeNameKey, Object>();

        for (Map.Entry<String, DataConfigurationAttribute> entry : aOriginalAttribs.entrySet()) {
            DataConfigurationAttribute dataAttrib = entry.getValue();
            String attribName = entry.getKey();

            Object attribValue = dataAttrib.getAttributeValue();
            Class<?> attribType = attribValue.getClass();

            // For file attributes - make an InternalLegacyTessFile (or an ExternalTessFile for an override file)
            if (attribValue instanceof DataFileSynch) {
                attribType = TessFile.class;

                /*
                 * Use the override file for the attribute (if set), keeping the type, version and properties of the file
                 * from the local DB.
                 */
                InternalLegacyTessFile file = getTessFileFromDb((DataFileSynch) attribValue);
                // The DB file is loaded even when overridden, because the external file takes its
                // legacy type, version and properties from it; only its content, name and length
                // come from the override.
                if (aOverrideFileMap.containsKey(attribName)) {
                    File external = aOverrideFileMap.get(attribName);
                    LegacyFileType type = file.getLegacyFileType();
                    attribValue = new ExternalTessFile(external, type, file.getVersion(), file.getProperties());
                } else {
                    attribValue = file;
                }
            }
            attributeMap.put(new TypeNameKey(attribType, attribName), attribValue);
        }

        return attributeMap;
    }

    /**
     * Needs two DB queries, one for the file row and one for its verification code. Properties are
     * flattened by category name, so a repeated category keeps its last value and no properties
     * gives an empty map.
     */
    InternalLegacyTessFile getTessFileFromDb(DataFileSynch aValue) throws SQLException {
        DataFile dataFile = aLocalDB.getFile(aValue);

        /*
         * The content verification code is not part of the DataFile, so it needs an additional query.
         */
        long verificationCode = aLocalDB.getFileContentVerificationCode(aValue);
        long fileContentId = aValue.getFileContentInfoId();
        DataFileProperty[] properties = dataFile.getFileProperties();
        Map<String, String> propertyMap = new HashMap<String, String>();
        for (DataFileProperty prop : properties) {
            propertyMap.put(prop.getFilePropertyCategoryName(), prop.getFilePropertyValue());
        }

        LegacyFileType type = LegacyFileTypeTranslator.toLegacyFileType(dataFile.getFileTypeTag());

        InternalLegacyTessFile file = new InternalLegacyTessFile(dataFile.getFileContentLength(), dataFile.getFileName(),
                dataFile.getFileVersionName(), type, BlobIdTranslator.buildBlobIdentifier(aValue), propertyMap, new FileContentId(
                    fileContentId), verificationCode, aStatsCollector);
        return file;
    }

    /**
     * Only attributes that are DataFileAttribute instances can be overridden or listed, because
     * both of those operations check this set.
     */
    Set<String> getFileAttributeNames() {
        Set<String> set = new HashSet<String>();
        for (String name : aOriginalAttribs.keySet()) {
            DataConfigurationAttribute attrib = aOriginalAttribs.get(name);
            if (attrib instanceof DataFileAttribute) {
                set.add(name);
            }
        }

        return set;
    }

    /**
     * Pairs each file attribute with its DB file and its override, or null when none is set;
     * callers get a read-only list.
     */
    public Collection<FileAttribute> getFileAttributes() {
        List<FileAttribute> attribs = new ArrayList<FileAttribute>(aOriginalAttribs.size());
        try {
            for (String attribName : getFileAttributeNames()) {
                DataFileAttribute dataAttrib = (DataFileAttribute) aOriginalAttribs.get(attribName);

                InternalLegacyTessFile file = getTessFileFromDb(dataAttrib.getAttributeValue());
                attribs.add(new FileAttributeImpl(attribName, file, aOverrideFileMap.get(attribName)));

            }
        } catch (SQLException sqle) {
            throw new EmmaRuntimeException("The local DB is corrupt: " + sqle.getMessage(), sqle);
        }

        return Collections.unmodifiableList(attribs);
    }

    /**
     * A new file replaces any earlier override and null clears it. An unknown name is rejected,
     * even when clearing.
     */
    public void overrideFileAttribute(String attribute, File file) throws IllegalArgumentException {
        if (getFileAttributeNames().contains(attribute)) {
            if (file != null) {
                aOverrideFileMap.put(attribute, file);
            } else {
                aOverrideFileMap.remove(attribute);
            }
        } else {
            throw new IllegalArgumentException("The configuration does not contain any attribute with the name: " + attribute);
        }
    }

    /**
     * True from the first override until every override has been cleared with null.
     */
    public boolean isAnyFileOverriden() {
        return !aOverrideFileMap.isEmpty();
    }

}
