/*
 * Parses the installer XML into a TargetInstaller with its file and jre sections, then trims the
 * whitespace around their string values. XStream is rebuilt for each call and limited to the
 * installer types and String. Parse errors come back as ApplicationMetaDataException.
 */
package com.velnenor.cs.ma3.update.ta;

import com.sonyericsson.cs.ma3.common.data.ng.XStreamFactory;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.InputStream;

public class TargetInstallerFileXmlHelper {

    private XStreamFactory aXStreamFactory = new XStreamFactory();

    /**
     * @param inputStream the inputStream that is providing the XML represented bytes.
     * @return a new TargetInstaller instance retrieved from parsing the XML content.
     */
    public TargetInstaller parseXML(InputStream inputStream) throws ApplicationMetaDataException {

        XStream xStream = aXStreamFactory.createXStreamInstance();
        xStream.processAnnotations(TargetInstaller.class);
        xStream.processAnnotations(TargetInstallerFile.class);
        xStream.processAnnotations(TargetInstallerJre.class);
        xStream.setClassLoader(TargetInstaller.class.getClassLoader());
        // After clearing all permissions, only null, primitives, the three installer classes and
        // String may be created; unlike the application parser, no Collection type is allowed,
        // since these classes hold no lists.
        xStream.addPermission(NoTypePermission.NONE);
        xStream.addPermission(NullPermission.NULL);
        xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xStream.allowTypes(new Class[] {TargetInstaller.class, TargetInstallerFile.class, TargetInstallerJre.class,
                String.class});
        try {
            TargetInstaller targetInstaller = (TargetInstaller) xStream.fromXML(inputStream);

            // Either section may be absent from the XML, so both trim methods accept null and then
            // do nothing.
            trimFileElements(targetInstaller.getFile());
            trimJreElements(targetInstaller.getJre());

            return targetInstaller;
        } catch (XStreamException e) {
            // Wraps XStream failures and keeps the original as the cause.
            throw new ApplicationMetaDataException("Error parsning file:" + e.getMessage(), e);
        }
    }

    /**
     * Trims the strings within a target installer file.
     */
    protected void trimFileElements(TargetInstallerFile targetInstallerFile) {
        // Because the getters map null to an empty string, a missing name, version or url is
        // stored as an empty string after trimming; for example " 1.2 " becomes "1.2".
        if(targetInstallerFile != null) {
            if (targetInstallerFile.getName() != null) {
                targetInstallerFile.setName(targetInstallerFile.getName().trim());
            }
                 
            if (targetInstallerFile.getVersion() != null) {
                targetInstallerFile.setVersion(targetInstallerFile.getVersion().trim());
            }
            
            if (targetInstallerFile.getURL() != null) {
                targetInstallerFile.setURL(targetInstallerFile.getURL().trim());
            }
        }
    }
    
    /**
     * Trims the strings within a target installer Jre.
     */
    protected void trimJreElements(TargetInstallerJre targetInstallerJre) {
        // Same treatment as the file section: an update of " 45 " is stored as "45", and a missing
        // update as an empty string.
        if(targetInstallerJre != null) {
            if (targetInstallerJre.getVersion() != null) {
                targetInstallerJre.setVersion(targetInstallerJre.getVersion().trim());
            }
                 
            if (targetInstallerJre.getUpdate() != null) {
                targetInstallerJre.setUpdate(targetInstallerJre.getUpdate().trim());
            }
            
            if (targetInstallerJre.getURL() != null) {
                targetInstallerJre.setURL(targetInstallerJre.getURL().trim());
            }
        }
    }
    
}
