/*
 * Bundle activator for this UI plugin. Its start method registers an UnknownModelPicker OSGi
 * service, loads the plugin's images into its image registry and registers an image adapter
 * factory for two model classes. It then publishes the instance for getInstance. The stop method
 * unregisters the service, disposes the image registry and clears the instance. A single
 * FormToolkit is created on first request and shared afterwards.
 */
package com.velnenor.cs.ma3.client.emma.ui;

import com.velnenor.cs.ma.client.api.UnknownModelPicker;
import com.velnenor.cs.ma3.client.emma.ui.adapters.ModelImageAdapterFactory;
import com.velnenor.cs.ma3.client.emma.ui.color.EmmaFormColors;
import com.velnenor.cs.ma3.client.emma.ui.connectorregistration.UnknownModelPickerView;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;
import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;
import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitSessionModel;

import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

@SuppressWarnings("javadoc")
public class Activator extends AbstractUIPlugin {

	private static Activator aPlugin;

	private FormToolkit aFormToolkit;

	private ServiceRegistration<UnknownModelPicker> aUnknownModelPickerService;


	public static final Activator getInstance() {
		return aPlugin;
	}


	/**
	 * Synchronized so that concurrent first calls build only one toolkit. The Display passed on
	 * the first call fixes its colors, and later arguments are ignored.
	 */
	public synchronized FormToolkit getFormToolkit(final Display pDisplay) {
		if (aFormToolkit == null) {
			aFormToolkit = new FormToolkit(new EmmaFormColors(pDisplay));
		}

		return aFormToolkit;
	}

	private void setupImagesAndAdapterFactory() {
		ImageRegistry vImageRegistry = getImageRegistry();
		// Images must be in the registry before the adapter factory is built on it.
		EmmaImages.initialize("com.velnenor.cs.ma3.client.emma.ui", vImageRegistry);

		ModelImageAdapterFactory vImgAdapterFactory = new ModelImageAdapterFactory(vImageRegistry);
		IAdapterManager vAdapterMgr = Platform.getAdapterManager();
		vAdapterMgr.registerAdapters(vImgAdapterFactory, ConnectorSocketModel.class);
		vAdapterMgr.registerAdapters(vImgAdapterFactory, DeviceUnitSessionModel.class);
	}

	@Override
	public void start(final BundleContext pContext) throws Exception {
		super.start(pContext);
		aUnknownModelPickerService = pContext.registerService(UnknownModelPicker.class, new UnknownModelPickerView(), null);
		setupImagesAndAdapterFactory();
		// Set last, so getInstance returns null until the service and images are ready.
		aPlugin = this;
	}

	@Override
	public void stop(final BundleContext pContext) throws Exception {
		aUnknownModelPickerService.unregister();

		ImageRegistry vImageRegistry = getImageRegistry();
		vImageRegistry.dispose();

		// Cleared before super.stop so getInstance no longer hands out a stopping plugin.
		aPlugin = null;
		super.stop(pContext);
	}
}
