/*
 * Adapts UI model objects to a ModelImage, a pair of normal and inverted icons taken from a shared
 * image registry. getAdapter dispatches on the object's type, sending connector sockets and device
 * sessions to separate selectors, and returns null for anything else. Connector icons depend on
 * dark mode. Session icons depend on the session state and, for completed sessions, on the Android
 * update type and whether activation is needed.
 */
package com.velnenor.cs.ma3.client.emma.ui.adapters;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.dist.representation.deviceservice.AndroidVersionUpdateType;
import com.velnenor.cs.ma.fc.core.equipment.connector.ConnectorType;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;
import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;
import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitSessionModel;
import com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.resource.ImageRegistry;

public class ModelImageAdapterFactory implements IAdapterFactory {

	private static LoggerInterface aLogger = LoggingHandler.createLogger();
	/**
	 * The only adapter type this factory advertises to the adapter framework.
	 */
	private static final Class[] aTypes = { ModelImage.class };
	private ImageRegistry aImageReg;

	public ModelImageAdapterFactory(ImageRegistry pImageRegistry) {
		super();
		aImageReg = pImageRegistry;
	}

	@Override
	public Object getAdapter(Object pAdaptableObject, Class pAdapterType) {
		// Returns null for any other adapter type or for any other object type.
		if (pAdapterType == ModelImage.class) {
			if (pAdaptableObject instanceof ConnectorSocketModel) {
				return getModelImageForConnector((ConnectorSocketModel) pAdaptableObject);
			} else if (pAdaptableObject instanceof DeviceUnitSessionModel) {
				return getModelImageForRunningService((DeviceUnitSessionModel) pAdaptableObject);
			}
		}
		return null;
	}

	@Override
	public Class[] getAdapterList() {
		return aTypes;
	}

	protected ModelImage getModelImageForConnector(ConnectorSocketModel pConnSocket) {
	    ConnectorType vConnectorDeviceType = pConnSocket.getConnectorDeviceType();
		// USB and unmatched types get the same icons; an unmatched type also logs a warning. In
		// dark mode the two images swap, so the normal image is the inverted USB icon and the
		// inverted image is the plain one.
		switch (vConnectorDeviceType) {
			case USB:
				return new ModelImageImpl(aImageReg.get(GuiUtil.isDarkMode() ? "images/16x16-usb-inverted.png" : "images/16x16-usb.png"),
						aImageReg.get(GuiUtil.isDarkMode() ? "images/16x16-usb.png" : "images/16x16-usb-inverted.png"));
			default:
				aLogger.warn(EmmaUIErrorCodes.EC_B1_004, "No match for device type:" + vConnectorDeviceType);
				return new ModelImageImpl(aImageReg.get(GuiUtil.isDarkMode() ? "images/16x16-usb-inverted.png" : "images/16x16-usb.png"),
						aImageReg.get(GuiUtil.isDarkMode() ? "images/16x16-usb.png" : "images/16x16-usb-inverted.png"));
		}
	}

	private ModelImage getModelImageForRunningService(DeviceUnitSessionModel pService) {
	    DeviceUnitSessionModel.ServiceState vServiceState = pService.getState();
		switch (vServiceState) {
			// Both of these states show the attention icon.
			case SELECT_SERVICE:
			case ATTENTION_NEEDED:
				return new ModelImageImpl(aImageReg.get("images/16x16-attention.png"),
						aImageReg.get("images/16x16-attention-inverted.png"));
			case COMPLETED_SUCCESSFULLY:
				EssService vService = pService.getCurrentService();
				// A completed session still shows attention if its service is an intermediate
				// Android version update or if activation is needed. Only otherwise does it show
				// the checked icon, whose normal image has a dark-mode variant while its inverted
				// image does not.
				if (vService != null) {
					if (AndroidVersionUpdateType.INTERMEDIATE
							.equals(vService
									.getAndroidVersionUpdateType())) {
						return new ModelImageImpl(aImageReg.get("images/16x16-attention.png"),
								aImageReg.get("images/16x16-attention-inverted.png"));
					}
				}
				if (pService.isActivationNeeded()) {
					return new ModelImageImpl(aImageReg.get("images/16x16-attention.png"),
							aImageReg.get("images/16x16-attention-inverted.png"));
				} else {
					return new ModelImageImpl(aImageReg.get(
							GuiUtil.isDarkMode() ? "images/16x16-checked_dark.png" : "images/16x16-checked.png"),
							aImageReg.get("images/16x16-checked-inverted.png"));
				}
			case ABORTED:
				return new ModelImageImpl(aImageReg.get("images/16x16-warning.png"),
						aImageReg.get("images/16x16-warning-inverted.png"));
			case FAILED:
				return new ModelImageImpl(aImageReg.get("images/16x16-error.png"),
						aImageReg.get("images/16x16-error-inverted.png"));
			// An unknown state logs a warning and returns a ModelImage holding two null images, so
			// callers may receive nulls here.
			default:
				aLogger.warn(EmmaUIErrorCodes.EC_B1_005, "No match for state:" + vServiceState);
				return new ModelImageImpl(null, null);
		}
	}
}
