package com.velnenor.cs.ma3.updateservice.ui.animation;

import com.velnenor.cs.ma3.updateservice.ui.util.ImageReader;

import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.List;

/**
 * An easy-to-use implementation of an Animation instance. Expand, if needed.
 */
public class BasicAnimation implements Animation {

	private final List<Actor> aActors;
	private final List<KeyFrame> aKeyFrames;

	/**
	 * Creates an object container for dynamic elements and serial displacements, which
	 * will become an animation. Though they are visually parallel they are technically
	 * executed in sequence by the {@link AnimationPanel}.
	 */
	public BasicAnimation() {
		aActors = new LinkedList<Actor>();
		aKeyFrames = new LinkedList<KeyFrame>();
	}

	/**
	 * Adds a KeyFrame to this animation. Most times KeyFrames needs no further modification
	 * after this method has been used.
	 * 
	 * @param aDuration
	 *        The time of the entire keyframe in milliseconds. Most implementations will
	 *        show the applied Changes as continous movements and transitions, but a
	 *        sudden jump in the end may not necessarily be considered an error.
	 * @return the KeyFrame object, which may be modified to include applicable Changes.
	 * @see KeyFrame
	 */
	public KeyFrame addKeyFrame(int aDuration) {
		// Key frames play in the order they are added here.
		KeyFrame aKeyFrame = new KeyFrame(aDuration);
		aKeyFrames.add(aKeyFrame);
		return aKeyFrame;
	}

	/**
	 * Constructs a new Actor by its path in classpath. The actor is named after the path,
	 * without the part up to the first "/".
	 * 
	 * @param aImagePath
	 *        the path of the image of the Actor.
	 * @param aX
	 *        the x location of the Actor on the panel.
	 * @param aY
	 *        the y location of the Actor on the panel.
	 * @return A reference to the Actor object that was created.
	 */
	public Actor addActor(String aImagePath, int aX, int aY) {
		BufferedImage bufferedImage = ImageReader.readImage(aImagePath);
		String aActorName = aImagePath;
		// Drops only up to the first "/". For example, "img/a/b.png" gives the name "a/b.png". A
		// path with no "/" is used whole.
		if (aActorName.indexOf("/") != -1) {
			aActorName = aActorName.substring(aActorName.indexOf("/") + 1);
		}
		return addActor(aActorName, bufferedImage, aX, aY);
	}

	/**
	 * Creates an Actor that will be part of a either definition of a KeyFrame or the animation
	 * precondition.
	 *
	 * @param aName the name of the actor.
	 * @param aImage the Image of this Actor.
	 * @param aPoint the location of the Actor on the panel.
	 * @return A reference to the Actor object that was created.
	 */
	public Actor addActor(String aName, Image aImage, Point aPoint) {
		// The Actor copies the point, so changing aPoint later does not move this actor.
		Actor aActor = new Actor(aName, aImage, aPoint);
		aActors.add(aActor);
		return aActor;
	}

	/**
	 * Creates an Actor that will be part of a either definition of a KeyFrame or the animation
	 * precondition.
	 * 
	 * @param aName
	 *        the name of the actor.
	 * @param aImage
	 *        the Image of this Actor.
	 * @param x
	 *        the x location of the Actor on the panel.
	 * @param y
	 *        the y location of the Actor on the panel.
	 * @return A reference to the Actor object that was created.
	 */
	public Actor addActor(String aName, Image aImage, int x, int y) {
		Actor aActor = new Actor(aName, aImage, new Point(x, y));
		aActors.add(aActor);
		return aActor;
	}

	/**
	 * Applies the complete transparency to {@link Actor} objects. This change takes place
	 * in the preconditions of an {@link Animation}.
	 * @param aActors
	 *        The Actor objects that will be invisible initially.
	 */
	public void setInvisible(Actor... aActors) {
		for (Actor aActor : aActors) {
			// Sets the alpha right away, on the actor's initial state, and not as part of a key
			// frame.
			aActor.setAlpha(0f);
		}
	}

	/**
	 * Applies Fade to an KeyFrame.
	 * @param aKeyFrame the KeyFrame that the {@link Fade} will be applied to.
	 * @param aFadeType {@link Fade.FadeType} describing the fade operation.
	 * @param aActors the Actor objects that will be affected.
	 * @see KeyFrame
	 * @see Fade
	 */
	public void addFade(KeyFrame aKeyFrame, Fade.FadeType aFadeType, Actor... aActors) {
		for (Actor aActor : aActors) {
			// One Fade per actor, all added to the same key frame, so they run in parallel.
			aKeyFrame.addChange(new Fade(aActor, aFadeType));
		}
	}

	@Override
	public List<Actor> getActors() {
		return aActors;
	}

	@Override
	public List<KeyFrame> getKeyFrames() {
		return aKeyFrames;
	}
}
