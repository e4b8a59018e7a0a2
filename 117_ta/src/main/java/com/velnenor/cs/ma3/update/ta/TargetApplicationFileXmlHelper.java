/*
 * Reads and rewrites an XML meta data file that lists application files, each with a name, path
 * and version, plus one overall application version, and exposes it through the
 * ApplicationMetaDataHandler operations. Each interface call first checks that a file was given,
 * and creates it with an empty skeleton when it is absent or zero-length. It then parses the whole
 * file through XStream into a TargetApplication. Updates are read-modify-write: the file is
 * parsed, one part is replaced, the object is serialised again, and the file is overwritten with
 * an XML header followed by the body. Nothing is cached, so every call sees the file's current
 * content on disk.
 */
package com.velnenor.cs.ma3.update.ta;

import com.sonyericsson.cs.ma3.common.data.ng.XStreamFactory;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataApplicationFile;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.charset.StandardCharset;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>This an XML helper to provide target application meta data.</p>
 */
public class TargetApplicationFileXmlHelper implements ApplicationMetaDataHandler {

    /**
     * Shared by every instance and assigned only by a constructor called with logging set to true;
     * all warnings and debug messages go through it.
     */
    private static Logger aLogger;
    /**
     * The meta data file that every interface method works on; it stays null with the no-argument
     * and boolean constructors, and then those methods fail with ApplicationMetaDataException.
     */
    private File aTargetApplicationFile;

    private XStreamFactory aXStreamFactory = new XStreamFactory();
    
    public TargetApplicationFileXmlHelper() {
        this(true);
    }
    
    /**
     * Builds a helper with no meta data file, usable for parseXML, toXML and writeToStream on
     * streams the caller supplies.
     */
    public TargetApplicationFileXmlHelper(boolean logging) {
        super();
        if (logging) {
            aLogger = LoggerFactory.getLogger(TargetApplicationFileXmlHelper.class);
        }
    }
    
    /**
     * Binds the helper to the given file, which does not need to exist yet because the first
     * interface call creates it.
     */
    public TargetApplicationFileXmlHelper(File targetMetaFile) {
        this(true);
        this.aTargetApplicationFile = targetMetaFile;
    }

    /**
     * @param inputStream the inputStream that is providing the XML represented bytes.
     * @return a new TargetApplication instance retrieved from parsing the XML content.
     * @throws ApplicationMetaDataException
     */
    public TargetApplication parseXML(InputStream inputStream) throws ApplicationMetaDataException {

        // A new XStream is configured on every call, so annotations and permissions are registered
        // each time.
        XStream xStream = aXStreamFactory.createXStreamInstance();
        xStream.processAnnotations(TargetApplication.class);
        xStream.processAnnotations(TargetApplicationFile.class);
        // Resolves the mapped classes through the loader that loaded TargetApplication.
        xStream.setClassLoader(TargetApplication.class.getClassLoader());
        // Clearing all type permissions first means only the types allowed below can be created
        // from the input; any other class named in the XML makes fromXML throw.
        xStream.addPermission(NoTypePermission.NONE);
        xStream.addPermission(NullPermission.NULL);
        xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xStream.allowTypes(new Class[] {TargetApplication.class, TargetApplicationFile.class, String.class});
        // Needed because the implicit file list is unmarshalled into a collection type.
        xStream.allowTypeHierarchy(Collection.class);
        try {
            TargetApplication targetApplication = (TargetApplication) xStream.fromXML(inputStream);
            
            // Trimming works on the list held by the parsed object, so the returned instance
            // carries the trimmed values.
            trimElements(targetApplication.getFileList());
            
            return targetApplication;
        } catch (XStreamException e) {
            // Malformed XML or a disallowed type comes out as the checked exception, with the
            // XStream error kept as the cause.
            throw new ApplicationMetaDataException("Error parsning file:" + e.getMessage(), e);
        }
    }

    /**
     * Converts the target application to XML.
     * @param targetApplication the TargetApplication instnance to be converted.
     * @return An XML representation of the supplied TargetApplication.
     */
    public String toXML(TargetApplication targetApplication) {
        
        // Serialisation needs only the alias annotations, not the parse permissions; the result
        // has no XML declaration, which writeToStream adds.
        XStream xStream = aXStreamFactory.createXStreamInstance();
        xStream.processAnnotations(TargetApplication.class);
        xStream.processAnnotations(TargetApplicationFile.class);
        return xStream.toXML(targetApplication);
    }
    
    /**
     * Writes the XML to the provided Output stream.
     * @param xmlString
     * @param outputStream
     * @throws IOException 
     */
    public void writeToStream(String xmlString, OutputStream outputStream) throws IOException {
        // The header is plain ASCII, so ISO-8859-1 encodes it the same as UTF-8; the body is
        // encoded as UTF-8 to match the declared encoding.
        outputStream.write(ByteUtils.stringToBytes(
                new String("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"), -1, StandardCharset.ISO_8859_1_CHARSET,
                false));
        outputStream.write(xmlString.getBytes("UTF-8"));
    }
    
    /**
     * Trims the strings within the Target application file.
     */
    protected void trimElements(List<TargetApplicationFile> targetApplicationFileList ) {
        // Because the getters turn null into an empty string, missing name, path, version or url
        // values are stored as empty strings after this pass; for example a path of " lib "
        // becomes "lib" and a missing path becomes "".
        for(TargetApplicationFile targetApplicationFile: targetApplicationFileList) {
            if (targetApplicationFile.getPath() != null) {
                targetApplicationFile.setPath(targetApplicationFile.getPath().trim());
            }
            if (targetApplicationFile.getName() != null) {
                targetApplicationFile.setName(targetApplicationFile.getName().trim());
            }
            if (targetApplicationFile.getVersion() != null) {
                targetApplicationFile.setVersion(targetApplicationFile.getVersion().trim());
            }
            if (targetApplicationFile.getURL() != null) {
                targetApplicationFile.setURL(targetApplicationFile.getURL().trim());
            }
        }
    }

    @Override
    public String getApplicationVersion() throws ApplicationMetaDataException {
        // The version is read from disk on each call; a freshly created skeleton yields an empty
        // string.
        verifyTargetFile();
        return parseFile(aTargetApplicationFile).getVersion();
    }

    @Override
    public Collection<DataApplicationFile> getMetaData() throws ApplicationMetaDataException {
        verifyTargetFile();
        TargetApplication targetApplication = parseFile(aTargetApplicationFile);
        return convert(targetApplication.getFileList());
    }

    @Override
    public void setApplicationVersion(String version) throws ApplicationMetaDataException {
        verifyTargetFile();
        TargetApplication currentTargetApplication = null;
        // The whole file is parsed and rewritten, so the file list is kept while only the version
        // changes.
        currentTargetApplication = parseFile(aTargetApplicationFile);
        currentTargetApplication.setVersion(version);
        String xml = toXML(currentTargetApplication);
        writeToFile(xml, aTargetApplicationFile);
    }

    @Override
    public void setMetaData(Collection<DataApplicationFile> metaData) throws ApplicationMetaDataException {
        verifyTargetFile();
        TargetApplication currentTargetApplication = null;
        currentTargetApplication = parseFile(aTargetApplicationFile);
        // The file list is replaced as a whole; the new entries carry only name, path and version,
        // so URL and size values previously stored in the file are not kept.
        currentTargetApplication.setTargetDataApplicationFileList(convert(metaData));
        String xml = toXML(currentTargetApplication);
        writeToFile(xml, aTargetApplicationFile);
    }

    /**
     * Copies name, path and version out of each parsed entry in list order; because the getters
     * are used, absent values arrive as empty strings.
     */
    private Collection<DataApplicationFile> convert(List<TargetApplicationFile> targetapplicationFiles) {
        Collection<DataApplicationFile> dataApplicationFiles = new ArrayList<DataApplicationFile>();
        for (TargetApplicationFile taf : targetapplicationFiles) {
            DataApplicationFile daf = new DataApplicationFile(taf.getName(), taf.getPath(), taf.getVersion());
            dataApplicationFiles.add(daf);
        }

        return dataApplicationFiles;
    }

    /**
     * Builds new entries from the public name, path and version fields of each item in iteration
     * order, using the constructor that leaves URL null, size zero and delete false.
     */
    private List<TargetApplicationFile> convert(Collection<DataApplicationFile> dataApplicationFiles) {
        List<TargetApplicationFile> targetApplicationFiles = new ArrayList<TargetApplicationFile>();

        Iterator<DataApplicationFile> iterator = dataApplicationFiles.iterator();
        while (iterator.hasNext()) {
            DataApplicationFile daf = iterator.next();
            TargetApplicationFile taf = new TargetApplicationFile(daf.aName, daf.aPath, daf.aVersion);
            targetApplicationFiles.add(taf);
        }

        return targetApplicationFiles;
    }

    @Override
    public DataApplicationFile findByName(String name) throws ApplicationMetaDataException {
        // A null path tells find to match an entry on any path.
        return find(name, null);
    }

    /*
     * Parses the file metadata file and returns a TargetApplication
     * Log a warning if the file can't be parsed.
     */
    private TargetApplication parseFile(File file) throws ApplicationMetaDataException {
        
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            return parseXML(is);
        } catch (IOException e) {
            // Any IOException, including a missing file, is logged and rethrown without the
            // original cause; XStream errors come through parseXML's own wrapping instead.
            String msg = "Attempt to parse application XML from file failed "
                    + "because file '" + file.getName() + "' caused IO Exception:" + e.getMessage();
            aLogger.warn(msg);
            throw new ApplicationMetaDataException(msg);
        } finally {
            // Runs on both the success and failure paths so the stream is released after parsing.
            StreamUtils.closeInputStream(is);
        }
    }

    /*
     * Writes the serialized XML string to the file metadata
     * file. Log a warning if the file can't be found, throws an exception.
     */
    private void writeToFile(String serializedXMLData, File file) throws ApplicationMetaDataException {

        FileOutputStream os = null;
        try {
            // Opening the stream truncates any existing content before the new XML is written.
            os = new FileOutputStream(file);
            writeToStream(serializedXMLData, os);
        } catch (FileNotFoundException e) {
            String msg = "Attempt to write application XML to file failed because file '"
                    + file.getName() + "' does not exist.";
            aLogger.warn(msg);
            throw new ApplicationMetaDataException("Attempt to write XML to file failed because file '"
                    + file.getName() + "' does not exist.");
        } catch (IOException e) {
            String msg = "Attempt to write application XML to file failed, IOException: " + e.getMessage();
            aLogger.warn(msg);
            throw new ApplicationMetaDataException(msg);
        } finally {
            // Closes the stream whether or not the write succeeded.
            StreamUtils.closeOutputStream(os);
        }
    }

    @Override
    public DataApplicationFile find(String name, String path) throws ApplicationMetaDataException {
        // A null name is rejected with an unchecked exception before the file is touched, unlike
        // the other failures, which use ApplicationMetaDataException.
        if (name == null) {
            String msg = "Attempt to find 'null' name in meta data.";
            aLogger.warn(msg);
            throw new IllegalArgumentException("The specified name may not be null.");
        }
        
        verifyTargetFile();

        TargetApplication targetApplication = parseFile(aTargetApplicationFile);

        // Entries are scanned in file order and the first match wins; names and paths are compared
        // exactly and case-sensitively after trimming. With entries a.jar in lib and a.jar in ext,
        // find("a.jar", null) returns the lib one, find("a.jar", "ext") returns the second, and
        // find("b.jar", null) returns null.
        for (TargetApplicationFile taf : targetApplication.getFileList()) {
            if (taf.getName().equals(name) 
                    && (path == null || taf.getPath().equals(path))) {
                // return first found
                return new DataApplicationFile(taf.getName(), taf.getPath(), taf.getVersion());
            }
        }

        return null;
    }

    private void verifyTargetFile() throws ApplicationMetaDataException {
        // The specified check must run first, because ensureTargetFileExists dereferences the
        // field.
        verifyTargetFileSpecified();
        ensureTargetFileExists();
    }
    
    private void verifyTargetFileSpecified() throws ApplicationMetaDataException {
        if (aTargetApplicationFile == null) {
            String msg = "No meta data file has been specified.";
            aLogger.warn(msg);
            throw new ApplicationMetaDataException(msg);
        }
    }
    
    private void ensureTargetFileExists() throws ApplicationMetaDataException {
        // A zero-length file can't be parsed as XML, so it is deleted here and then recreated
        // below like a missing one.
        if (aTargetApplicationFile.exists() && aTargetApplicationFile.length() == 0L) {
            aLogger.debug("Found an empty meta data file, will delete it and recreate it.");
            aTargetApplicationFile.delete();
        }
        
        if (!aTargetApplicationFile.exists()) {
            aLogger.debug("No meta data file found. Will create a new empty file. (" 
                    + aTargetApplicationFile.getAbsolutePath() + ")");
            // create a new file and write skeleton meta data
            try {
                File parent = aTargetApplicationFile.getParentFile();
                if (parent != null) {
                    // Creates any missing parent directories; a file given without a parent
                    // directory is created relative to the working directory.
                    parent.mkdirs(); // ensure the parent exists
                }
                aTargetApplicationFile.createNewFile();
                // Writes the skeleton so that later parsing finds a valid root element instead of
                // an empty file.
                createSkeleton();
            } catch (IOException e) {
                aLogger.warn("No meta data file was found, and was unable to create it.");
                // Only the IOException message is passed on; the cause itself is not attached.
                throw new ApplicationMetaDataException(e.getMessage());
            }
        }
    }

    /**
     * <p>Creates a skeleton meta data file, with an empty version and no files.</p> 
     * @throws ApplicationMetaDataException
     */
    public void createSkeleton() throws ApplicationMetaDataException {
        // XStream omits the null list from the XML, and on parsing getFileList turns the absent
        // list into an empty one, so the skeleton reads back as version "" with no files.
        TargetApplication targetApplication = new TargetApplication("", null);
        String xml = toXML(targetApplication);
        writeToFile(xml, aTargetApplicationFile);
        
    }
}
