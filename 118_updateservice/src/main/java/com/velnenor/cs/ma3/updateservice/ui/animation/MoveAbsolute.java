package com.velnenor.cs.ma3.updateservice.ui.animation;

import java.awt.Point;

/**
 * A {@link Change} that moves an {@link Actor} from it's current position to an absolute
 * end position defined in {@link #MoveAbsolute(Actor, Point)}.
 *
 * To shift a ready {@link Animation}, use {@link AnimationUtil#translateAnimation(Animation, int, int)}.
 * @see AnimationUtil
 */
public class MoveAbsolute extends Change {

	private Point aStart;
	private final Point aEnd;
	private final Point aCurrent;

	private int aDeltaX;
	private int aDeltaY;

	/**
	 * Defines a movement from the current position to the specific absolute position.
	 * @param aActor the Actor that will be moved to {@code aPoint}.
	 * @param aPoint the end coordinate.
	 */
	public MoveAbsolute(Actor aActor, Point aPoint) {
		this(aActor, aPoint.x, aPoint.y);
	}

	/**
	 * Defines a movement from the current position to the specific absolute position.
	 * @param aActor the Actor that will be moved to {@code x, y}.
	 * @param x the actor will be moved to this x coordinate.
	 * @param y the actor will be moved to this y coordinate.
	 */
	public MoveAbsolute(Actor aActor, int x, int y) {
		super(aActor);
		aEnd = new Point(x, y);
		aCurrent = new Point();
	}

	/**
	 * Gives a reference to the end {@link Point} of this Change.
	 * @return the same instance of the Point that is used to calculate target position.
	 */
	Point getEndInternal() {
		return aEnd;
	}

	@Override
	void applyChange(float aChangePercentage) {
		// The result is truncated toward zero. For example, start 10, delta 5, fraction 0.5 gives
		// x = (int)12.5 = 12.
		aCurrent.x = (int) (aStart.x + (aChangePercentage * aDeltaX));
		aCurrent.y = (int) (aStart.y + (aChangePercentage * aDeltaY));
		// The same aCurrent is reused on every tick; Actor copies its coordinates.
		aActor.setPosition(aCurrent);
	}

	@Override
	void before() {
		this.aStart = new Point(aActor.getPosition());
		// The delta is measured from wherever the actor is when the frame begins, not when the
		// Change was made.
		aDeltaX = aEnd.x - aStart.x;
		aDeltaY = aEnd.y - aStart.y;
	}

}
