package com.velnenor.cs.ma3.client.emma.ui.model;

/**
 * Interface for the update handling observer pattern implementation, i.e. the listeners of model updates.
 * <p>
 */
public interface ModelUpdateListener {

	/**
	 * Notifies the listener on model updates, like adding/removing model objects or updating properties of the model
	 * objects.
	 * <p>
	 *
	 * @param event
	 *            Encapsulates the notification with object and reason of updating the model.
	 */
	void modelUpdated(ModelUpdatedEvent event);
}
