package com.velnenor.cs.ma3.updateservice.ui.animation;

import java.util.List;

/**
 * Utility class for animation.
 */
public class AnimationUtil {

	/**
	 * Adds a delta for all Actors and some Changes.
	 * 
	 * @param aAnimation
	 *        the Animation to modify
	 * @param aDeltaX
	 *        The number of pixels to add to the x position of the dynamic elements
	 * @param aDeltaY
	 *        The number of pixels to add to the y position of the dynamic elements
	 */
	public static void translateAnimation(Animation aAnimation, int aDeltaX, int aDeltaY) {
		// Actors and absolute move targets are shifted together, so the animation keeps its shape.
		// Relative moves need no shift.
		moveEveryActor(aAnimation.getActors(), aDeltaX, aDeltaY);
		for (KeyFrame aKeyFrame : aAnimation.getKeyFrames()) {
			moveEveryChange(aKeyFrame.getChanges(), aDeltaX, aDeltaY);
		}
	}

	static void moveEveryActor(List<Actor> aActors, int aDeltaX, int aDeltaY) {
		for (Actor aActor : aActors) {
			aActor.getPosition().translate(aDeltaX, aDeltaY);
		}
	}

	static void moveEveryChange(List<Change> aChanges, int aDeltaX, int aDeltaY) {
		for (Change aChange : aChanges) {
			// Only MoveAbsolute stores absolute coordinates. Other Change types are left as they
			// are.
			if (aChange instanceof MoveAbsolute) {
				MoveAbsolute aMoveAbsolute = (MoveAbsolute) aChange;
				// Changes the end Point in place.
				aMoveAbsolute.getEndInternal().translate(aDeltaX, aDeltaY);
			}
		}
	}

	/** Prevents instantiation of this class.*/
	private AnimationUtil() {
	}

}
