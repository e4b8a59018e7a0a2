package com.velnenor.cs.ma3.updateservice.ui.animation;

/**
 * Represents a change to an Actor within a KeyFrame.
 * 
 * @see KeyFrame
 */
abstract class Change {

	/**
	 * The Actor this Change works on.
	 */
	protected final Actor aActor;

	/**
	 * Creates a Change that will affect an Actor object during an Animation. A modification
	 * of a Change must be defined in a Keyframe object.
	 * 
	 * @param aActor
	 *        The Actor that will be affected.
	 */
	Change(Actor aActor) {
		this.aActor = aActor;
	}

	/**
	 * Lifecycle method used when a Change is executed by the keyframe and target triggers the begin event.
	 * 
	 * @see #applyChange(float)
	 */
	void before() {
	}

	/**
	 * Lifecycle method used when a Change is executed by the keyframe and target triggers the end event.
	 * 
	 * @see #applyChange(float)
	 */
	void after() {
	}

	/**
	 * @param aFraction
	 *        0.0 indicates start of operation, 1.0 indicates end of the keyframe and
	 *        values between these the progress in between.
	 */
	abstract void applyChange(float aFraction);
}
