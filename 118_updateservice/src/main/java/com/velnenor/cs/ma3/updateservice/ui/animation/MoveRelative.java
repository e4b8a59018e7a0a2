package com.velnenor.cs.ma3.updateservice.ui.animation;

import java.awt.Point;

/**
 * A {@link Change} that moves an {@link Actor} from it's current position with a defined
 * displacement by delta in x and y.
 */
public class MoveRelative extends Change {

	private Point aStart;
	private final int aDeltaX;
	private final int aDeltaY;
	private final Point aCurrent;

	/**
	 * Defines a displacement of the current position with a relative x and y value.
	 *
	 * @param aActor the Actor that will be moved.
	 * @param aPoint the displacement in x and y.
	 */
	public MoveRelative(Actor aActor, Point aPoint) {
		this(aActor, aPoint.x, aPoint.y);
	}

	/**
	 * Defines a displacement of the current position with a relative x and y value.
	 *
	 * @param aActor the Actor that will be moved.
	 * @param aX the actor will be moved with this x displacement.
	 * @param aY the actor will be moved with this y displacement.
	 */
	public MoveRelative(Actor aActor, int aX, int aY) {
		super(aActor);
		this.aDeltaX = aX;
		this.aDeltaY = aY;
		this.aCurrent = new Point();
	}

	@Override
	void applyChange(float aChangePercentage) {
		// The move is relative to the position at frame begin. For example, start x=4, delta 10,
		// fraction 0.3 gives x=7.
		aCurrent.x = (int) (aStart.x + (aChangePercentage * aDeltaX));
		aCurrent.y = (int) (aStart.y + (aChangePercentage * aDeltaY));
		this.aActor.setPosition(aCurrent);
	}

	@Override
	void before() {
		// Must run before applyChange, which needs aStart and throws while it is null.
		this.aStart = new Point(aActor.getPosition());
	}


}
