package com.velnenor.cs.ma.client.addons;

import com.velnenor.cs.ma.client.addons.services.IdentifiersAddonService;
import com.velnenor.cs.ma.client.api.AddonService;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Simple activator class.
 *
 */
public class Activator extends AbstractUIPlugin
{
    /**
     * Single helper class instance.
     */
    private static Activator aPlugin;

    /**
     * Unique plugin identifier.
     */
    private static final String PLUGIN_IN = "com.velnenor.cs.ma.client.addons"; //$NON-NLS-1$

    /**
     * Registration of the add-on service.
     */
    private ServiceRegistration<AddonService> aServiceRegistration;
    
    /**
     * Icon visualising all identifier data are ok.
     */
    public static final String IDENTIFIER_DATA_OK = "images/16x16-checked.png";  //$NON-NLS-1$
    
    /**
     * Icon visualising all identifier data are not ok, some data are missing.
     */
    public static final String IDENTIFIER_DATA_NOK = "images/16x16-not-checked.png";  //$NON-NLS-1$
    
    /**
     * Icon registry for this bundle.
     */
    private static ImageRegistry aImageRegistry;

    /**
     * Returns singleton instance of this class.
     * 
     * @return The instance.
     */
    public static Activator getInstance()
    {
        // Returns null before start() has run, because the instance field is only assigned there.
        return aPlugin;
    }

    /**
     * Returns image based on image key.
     * 
     * @param pImageKey The image key.
     * @return The image or <code>null</code>
     */
    public static Image getImage(String pImageKey)
    {
        // Only usable after start() has filled the static registry; before that this throws a
        // NullPointerException, and after stop() it reads from a disposed registry.
        return aImageRegistry.get(pImageKey);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext pContext) throws Exception
    {
        super.start(pContext);
        aPlugin = this;
        // Guards against registering the add-on service twice if start is called again without a
        // stop in between.
        if (aServiceRegistration == null)
        {
            Display vDisplay = Display.getDefault();
            // The image registry must be built on the UI thread, so this blocks until the display
            // thread has run the block.
            vDisplay.syncExec(() ->
            {

                ImageRegistry vImageRegistry = getImageRegistry();
                // Published as a static field so that getImage can reach the registry without an
                // Activator instance.
                aImageRegistry = vImageRegistry;
                ImageDescriptor vImageDescriptor = imageDescriptorFromPlugin(PLUGIN_IN, IDENTIFIER_DATA_OK);
                vImageRegistry.put(IDENTIFIER_DATA_OK, vImageDescriptor);
                vImageDescriptor = imageDescriptorFromPlugin(PLUGIN_IN, IDENTIFIER_DATA_NOK);
                vImageRegistry.put(IDENTIFIER_DATA_NOK, vImageDescriptor);
            });

            IdentifiersAddonService vIdentifiersAddonService = new IdentifiersAddonService();
            // Registered only after the images exist, so callers of the service can already look
            // up the status icons.
            aServiceRegistration = pContext.registerService(AddonService.class, vIdentifiersAddonService, null);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext pContext) throws Exception
    {
        // The registration is still cleared after the parent stop, so the guard in start sees null
        // on the next start.
        super.stop(pContext);
        if (aServiceRegistration != null)
        {
            // This releases a use of the reference rather than unregistering, so the service
            // registration itself is left to the framework.
            pContext.ungetService(aServiceRegistration.getReference());
            Display vDisplay = Display.getDefault();
            vDisplay.syncExec(() ->
            {
                ImageRegistry vImageRegistry = Activator.this.getImageRegistry();
                // Disposing frees the SWT images and has to run on the display thread; afterwards
                // the static aImageRegistry still points at the disposed registry.
                vImageRegistry.dispose();
            });

            aServiceRegistration = null;
        }
    }

}
