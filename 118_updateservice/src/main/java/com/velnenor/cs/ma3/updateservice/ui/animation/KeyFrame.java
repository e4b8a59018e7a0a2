package com.velnenor.cs.ma3.updateservice.ui.animation;

import java.util.LinkedList;
import java.util.List;

/**
 * An object that represents a moment in time in an Animation.
 */
public class KeyFrame {

	/**
	 * Changes run in the order they were added, on every lifecycle call.
	 */
	private final List<Change> aChangeList;
	private final int aDuration;

	/**
	 * A KeyFrame applies its Changes to the Actor objects over the given duration, after
	 * the preceding KeyFrame of the Animation has ended.
	 *
	 * @param aDuration the duration in ms of this element.
	 * @see Actor
	 */
	public KeyFrame(int aDuration) {
		this.aChangeList = new LinkedList<Change>();
		this.aDuration = aDuration;
	}

	/**
	 *
	 * @param aChange A movement or other change to apply during the KeyFrame.
	 * @see #getDuration()
	 */
	public void addChange(Change aChange) {
		aChangeList.add(aChange);
	}

	/**
	 *
	 * @param aChanges
	 *        Movements or other changes to apply during the KeyFrame.
	 * @see #getDuration()
	 */
	public void addChanges(Change... aChanges) {
		for (Change aChange : aChanges) {
			addChange(aChange);
		}
	}

	/**
	 * Gives a reference to the internal list.
	 * @return a reference to the internal list that keeps the Change objects.
	 * @see Change
	 */
	List<Change> getChanges() {
		// Returns the live list. AnimationUtil changes the entries in place.
		return aChangeList;
	}

	/**
	 * Gets the duration of this Animation moment.
	 * @return The duration in ms specified in the constructor (aDuration).
	 * @see KeyFrame
	 * @see #KeyFrame(int)
	 */
	public int getDuration() {
		return aDuration;
	}


	/**
	 * Calls the before() method of every change.
	 * @see Change#before()
	 */
	void before() {
		for (Change aChange : aChangeList) {
			aChange.before();
		}
	}

	/**
	 * Calls the after() method of every change.
	 * @see Change#after()
	 */
	void after() {
		for (Change aChange : aChangeList) {
			aChange.after();
		}
	}

	/**
	 * Calls the applyChange() method of every change.
	 * @param aFraction a fraction for the completion level between 0 and 1.
	 * @see Change#applyChange(float)
	 */
	void applyChange(float aFraction) {
		for (Change aChange : aChangeList) {
			aChange.applyChange(aFraction);
		}
	}
}
