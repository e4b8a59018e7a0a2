package com.velnenor.swup.ma.client.uiresources.configuration;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.product.MarketName;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.digester3.Digester;
import org.osgi.framework.BundleContext;
import org.osgi.framework.wiring.BundleWiring;
import org.xml.sax.SAXException;

/**
 * The resource importer contains methods needed to create a collection of
 * UIResources objects.
 */
public final class ResourceImporter {

    /**
     * The logger.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The XML filename.
     */
    private String aXmlFileName;

    /**
     * The context of the uiresources bundle.
     */
    private BundleContext aContext;

    /**
     * The singleton instance of this class.
     */
    private static ResourceImporter aInstance;

    /**
     * Instantiates a new resource importer.
     */
    private ResourceImporter() {
    }

    /**
     * Get the singleton instance
     *
     * @return instance of this class
     */
    public static synchronized ResourceImporter getInstance() {
        // Synchronized so concurrent callers share one instance; its setters are not synchronized,
        // so setup and parsing by different threads can interleave.
        if (aInstance == null) {
            aInstance = new ResourceImporter();
        }
        return aInstance;
    }

    /**
     * Sets the resource bundle context.
     *
     * @param aBundleContext the bundle context
     */
    public void setContext(final BundleContext aBundleContext) {
        aContext = aBundleContext;
    }

    /**
     * Sets the xml file name.
     *
     * @param aXMLFileName the name of the file to import.
     */
    public void setXmlFileName(final String aXMLFileName) {
        aXmlFileName = aXMLFileName;
    }

    /**
     * Gets the xml file name.
     *
     * @return the xml file name
     */
    public String getXmlFileName() {
        return aXmlFileName;
    }

    /**
     * Perform the actual import using the Digester API.
     *
     * @return the new UIResources object
     * @throws UIResourceException - If the configuration file can not be found
     *             or can not be parsed.
     */
    public UIResources getUIResources() throws UIResourceException {
        InputStream uIResourcesInputStream = null;
        try {
            // A missing file gives a null stream, which the Digester rejects and which is reported
            // as a UIResourceException.
            uIResourcesInputStream = getClass().getClassLoader()
                    .getResourceAsStream(getXmlFileName());
            return getUIResources(uIResourcesInputStream);
        } finally {
            // A close failure is rethrown and replaces any result or exception from the parse.
            try {
                if (uIResourcesInputStream != null) {
                    uIResourcesInputStream.close();
                }
            } catch (IOException e) {
                throw new UIResourceException("Unable to close the configuration file", e);
            }
        }
    }

    /**
     * Perform the actual import using the Digester API.
     *
     * @param aInputStream the input stream with the config file
     * @return the new UIResources object
     * @throws UIResourceException - If the configuration file can not be found
     *             or can not be parsed.
     */
    UIResources getUIResources(InputStream aInputStream)
            throws UIResourceException {
        // Every failure, including runtime ones, is logged at info level and wrapped so callers
        // handle one checked exception type.
        try {
            return (UIResources) getDigester().parse(aInputStream);
        } catch (IOException e) {
            aLogger.info("Failed to read UIResources configuration file. " + e.getMessage());
            throw new UIResourceException("Unable to read the configuration file", e);
        } catch (SAXException e) {
            aLogger.info("Failed to read UIResources configuration file. " + e.getMessage());
            throw new UIResourceException("Unable to read the configuration file", e);
        } catch (Exception e) {
            aLogger.info("Failed to read UIResources configuration file. " + e.getMessage());
            throw new UIResourceException("Unable to read the configuration file", e);
        }
    }

    /**
     * Setup a digester with the rules to create the objects from the XML
     * configuration
     *
     * @return the new Digester object
     */
    private Digester getDigester() {
        final Digester aconfigDigester = new Digester();
        // The bundle class loader is needed so the Digester can load this bundle's classes by name
        // inside the OSGi framework.
        aconfigDigester.setClassLoader(getBundleClassLoader());
        aconfigDigester.setValidating(false);
        // UIResources has no parent method, so it becomes the root object returned by parse.
        addRule(aconfigDigester, UIResources.class, null);
        addRule(aconfigDigester, UIResource.class, "add");
        // The same UIResource class is bound to several element names; each default element is
        // passed to its own setter rather than to add.
        addRule(aconfigDigester, UIResource.class, "setDefaultPhoneUIResource",
                "DefaultPhoneUIResource");
        addRule(aconfigDigester, UIResource.class, "setDefaultTabletUIResource",
                "DefaultTabletUIResource");
        addRule(aconfigDigester, UIResource.class, "setDefaultAccessoryUIResource",
                "DefaultAccessoryUIResource");
        addRule(aconfigDigester, UIResource.class, "setDefaultProjectorUIResource",
                "DefaultProjectorUIResource");
        addRule(aconfigDigester, UIResource.class, "setDefaultAgentUIResource",
                "DefaultAgentUIResource");
        addRule(aconfigDigester, ModelUI.class, "addModelUI");
        addRule(aconfigDigester, MarketName.class, "addMarketName");
        addRule(aconfigDigester, Instruction.class, "addInstruction");

        return aconfigDigester;
    }

    /**
     * Get class loader from the bundle context
     *
     * @return the classloader
     */
    private ClassLoader getBundleClassLoader () {
        // Without a context, as when parsing outside OSGi, the system class loader is used.
        if (aContext == null) {
            return  ClassLoader.getSystemClassLoader();
        }
        return aContext.getBundle().adapt(BundleWiring.class).getClassLoader();
    }

    /**
     * Add rule to digester. The element name for the rule is the simple name
     * of the class.
     *
     * @param aDigester the Digester
     * @param aClazz the class of the rule
     * @param aMethod the add method name
     */
    private void addRule(Digester aDigester, Class<?> aClazz, String aMethod) {
        addRule(aDigester, aClazz, aMethod,  aClazz.getSimpleName());
    }

    /**
     * Adds the rule to digester for the given element name.
     *
     * @param aDigester the Digester
     * @param aClazz the class of the rule
     * @param aMethod the add method name, or null if no parent method is called
     * @param name the name of the rule
     */
    private void addRule(Digester aDigester, Class<?> aClazz, String aMethod, String name) {
        aDigester.addObjectCreate("*/" + name, aClazz.getCanonicalName());
        aDigester.addSetProperties("*/" + name);
        if (aMethod != null) {
            // The new object is handed to the named method on the object beneath it on the stack,
            // that is, its enclosing element.
            aDigester.addSetNext("*/" + name, aMethod);
        }
    }
}
