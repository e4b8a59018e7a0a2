package com.velnenor.cs.ma3.updateservice.model;

/**
 * Used for action callbacks in the application.
 */
public interface ActionCallback<T> {

	/**
	 * Direction of a navigation callback, as passed to an ActionCallback of type Navigate.
	 */
	enum Navigate {
		/**
		 * Back button pressed.
		 */
		Back,

		/**
		 * Next button pressed.
		 */
		Next;
	}

	/**
	 * Used for callbacks, with associated data.
	 * 
	 * @param t
	 *        Data associated with the callback.
	 */
	void callback(T t);
}
