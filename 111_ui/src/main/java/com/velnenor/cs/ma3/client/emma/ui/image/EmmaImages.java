/*
 * Loads plugin-relative image files into a shared JFace ImageRegistry and hands out the resulting
 * SWT images by path. initialize must run before any other call, because it sets the two static
 * fields that every other method reads; getImage dereferences the registry and would throw a
 * NullPointerException before that. Descriptors are registered eagerly in initialize or lazily in
 * getImage. The registry then creates each Image on first request and returns the same instance
 * afterwards.
 */
package com.velnenor.cs.ma3.client.emma.ui.image;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * If image is accessed this class should be used to get images.
 */
public class EmmaImages
{
    /**
     * Id of the bundle that image paths are resolved against; stays null until initialize runs.
     */
    private static String aPluginId;
    /**
     * Registry supplied by the UI plugin, keyed by the image path strings from ImageKeys.
     */
    private static ImageRegistry aImageRegistry;

    /**
     * Initialize images needed in the application. All images required to show that UI should be
     * loaded here. All loaded images are stored in aImageRegistry.
     * @param pluginId
     *            UI plugin instance id
     * @param imageRegistry
     *            UI plugin image registry.
     */
    public static void initialize( String pluginId, ImageRegistry imageRegistry )
    {
        // Both fields must be set before the registration calls below, since addImageToRegistry
        // and getImageDescriptor read them.
        aPluginId = pluginId;
        aImageRegistry = imageRegistry;
        // Keys double as plugin-relative paths; an image not registered here is added on its
        // first use.
        addImageToRegistry( ImageKeys.USB );
        addImageToRegistry( ImageKeys.USB_INVERTED );
        addImageToRegistry( ImageKeys.CONNECTOR_AUTOSERVICE );
        addImageToRegistry( ImageKeys.ABORTED );
        addImageToRegistry( ImageKeys.ABORTED_INVERTED );
        addImageToRegistry( ImageKeys.ATTENTION );
        addImageToRegistry( ImageKeys.ATTENTION_INVERTED );
        addImageToRegistry( ImageKeys.ERROR );
        addImageToRegistry( ImageKeys.ERROR_INVERTED );
        addImageToRegistry( ImageKeys.SUCCESSFUL );
        addImageToRegistry( ImageKeys.SUCCESSFUL_INVERTED );
        addImageToRegistry( ImageKeys.NOT_SUCCESSFUL );
        addImageToRegistry( ImageKeys.COPY_TO_CLIPBOARD );
        addImageToRegistry( ImageKeys.ERROR_LARGE );
        addImageToRegistry( ImageKeys.ATTENTION_LARGE );
        addImageToRegistry( ImageKeys.INFO_LARGE );
        addImageToRegistry( ImageKeys.SUCCESSFUL_LARGE );
        addImageToRegistry( ImageKeys.WARNING_LARGE );
        addImageToRegistry( ImageKeys.LOGO_SMALL );
        addImageToRegistry( ImageKeys.PROPERTIES_INFO );
        addImageToRegistry( ImageKeys.SERVICE_LIST_CHECKBOX_CHECKED );
        addImageToRegistry( ImageKeys.SERVICE_LIST_CHECKBOX_UNCHECKED );
        addImageToRegistry( ImageKeys.SERVICE_LIST_CHECKBOX_EXECUTING );
        addImageToRegistry( ImageKeys.SERVICE_LIST_CHECKBOX_ALREADY_UPDATED );
        addImageToRegistry( ImageKeys.SERVICE_LIST_SELECT_DATE );
        addImageToRegistry( ImageKeys.SERVICE_LIST_COLUMNS );
        addImageToRegistry( ImageKeys.SERVICE_LIST_COLUMN_VISIBLE );
        addImageToRegistry( ImageKeys.STARTUP_BACKGROUND );
        addImageToRegistry( ImageKeys.STARTUP_ONGOING );
        // STARTUP_COMPLETED holds the same path as SUCCESSFUL, so this call targets the same
        // registry key registered earlier rather than adding a second entry.
        addImageToRegistry( ImageKeys.STARTUP_COMPLETED );
        addImageToRegistry( ImageKeys.STARTUP_NOT_STARTED );
        addImageToRegistry( ImageKeys.DELETE_FROM_HISTORY );
        addImageToRegistry( ImageKeys.SERVER_CONNECTED );
        addImageToRegistry( ImageKeys.SERVER_DISCONNECTED );
        addImageToRegistry( ImageKeys.P2P_OFF );
        addImageToRegistry( ImageKeys.P2P_ON );
        addImageToRegistry( ImageKeys.P2P_DOWNLOADING );
        addImageToRegistry( ImageKeys.P2P_UPLOADING );
        addImageToRegistry( ImageKeys.P2P_BOTH_DOWN_AND_UPLOADING );
        addImageToRegistry( ImageKeys.DEREGISTER_CONNECTOR );
        addImageToRegistry( ImageKeys.PROGRESS_INDICATOR );
        addImageToRegistry( ImageKeys.SIM_LOCK );
        addImageToRegistry( ImageKeys.SIM_UNLOCK );
    }

    /**
     * Uses the path both to locate the file in the plugin and as the registry key, so later
     * getImage calls with the same string find this entry.
     */
    private static void addImageToRegistry( String imagePath )
    {
        ImageDescriptor desc = getImageDescriptor( imagePath );
        aImageRegistry.put( imagePath, desc );
    }

    /**
     * Resolves the path inside the plugin set by initialize without consulting or filling the
     * registry, so each call yields a fresh descriptor.
     */
    public static ImageDescriptor getImageDescriptor( String imagePath )
    {
        return AbstractUIPlugin.imageDescriptorFromPlugin( aPluginId, imagePath );
    }

    public static Image getImage( String imagePath )
    {
        // Tests getDescriptor rather than get so the check itself does not create an Image; only
        // an unknown path falls through to registration.
        if( aImageRegistry.getDescriptor( imagePath ) == null )
        {
            addImageToRegistry( imagePath );
        }
        // The Image is created by the registry on its first request and cached there, so repeated
        // calls return one shared instance. For example, getImage(ImageKeys.USER_REG_DATA_OK)
        // finds the entry already put under that same path by SUCCESSFUL.
        return aImageRegistry.get( imagePath );
    }

    /**
     * Kept private so the class is only used through its static methods.
     */
    private EmmaImages()
    {
        // Do nothing.
    }
}
