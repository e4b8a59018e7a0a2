package com.velnenor.cs.ma3.updateservice.ui.animation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.triggers.TimingTrigger;
import org.jdesktop.animation.timing.triggers.TimingTriggerEvent;

/**
 * A JPanel intended for playing animations, the animation is set via {@link #setAnimation(Animation)}
 * Start the animation with {@link #start(boolean)} and stop it with {@link #stop()}.
 */
public class AnimationPanel extends JPanel {

	/** All animations will accelerate with similar force, this is the value of it.*/
	private static final float ACCELERATION = 0.2f;

	/** All animations will decelerate with similar force, this is the value of it.*/
    private static final float DECELERATION = 0.2f;

	private static final long serialVersionUID = 1L;
	/**
	 * Null until setAnimation is given a non-null animation.
	 */
	private List<Actor> aActors;
	private List<Point> aStartPositions;
	private final Vector<Animator> aAnimators;
	private Animator aResetAnimator;
	private final Color aBackgroundColor;
	/**
	 * Set by the first key frame's begin. While it is false, painting falls back to the plain
	 * JPanel.
	 */
	boolean aIsPlaying;
	private Graphics2D aGraphics;
	private Image aImage;

	/**
	 * Constructor for AnimationPanel.
	 * @param aBackgroundColor the color this JPanel will use in the bounds that are not painted
	 * by Actors. Note that this may also be used after the animation has played. To use it
	 * as transparent use Color(0,0,0,0).
	 */
	public AnimationPanel(Color aBackgroundColor) {
		setName("Animation_Panel");
		this.aBackgroundColor = aBackgroundColor;
		this.setBackground(this.aBackgroundColor);
		aAnimators = new Vector<Animator>();
	}

	/**
	 * Sets the animation used, note that any current animation will be cleared.
	 * In order to start the animation {@link #start(boolean)} must be called afterwards.
	 * @param aAnimation the animation to use.
	 * @see #start(boolean)
	 */
	public void setAnimation(Animation aAnimation) {
		// Old animators are dropped but not cancelled, so stop should be called before replacing a
		// playing animation.
		aAnimators.clear();
		if (aAnimation == null) {
			// Throws if no animation was ever set, because the lists are still null.
			aActors.clear();
			aStartPositions.clear();
			return;
		}

		aActors = aAnimation.getActors();
		// Start positions are copied so the reset can restore them after the actors have moved.
		aStartPositions = deepCopyAllPositions(aActors);

		for (KeyFrame aKeyFrame : aAnimation.getKeyFrames()) {
			addKeyFrame(aKeyFrame);
		}
	}

	static List<Point> deepCopyAllPositions(List<Actor> aActors) {
		ArrayList<Point> aList = new ArrayList<Point>();
		for (Actor aActor : aActors) {
			Point aPosition = aActor.getPosition();
			aList.add(new Point(aPosition));
		}
		return aList;
	}

	/**
	 * Stops the animation if one is playing.
	 * After this operation {@link #paintComponent(Graphics)} will revert to its default functionality.
	 */
	public void stop() {
		aIsPlaying = false;
		// Cancels every animator. Trigger chains do not fire the next one when an animator is
		// cancelled.
		for (Animator animator : aAnimators) {
			animator.cancel();
		}
		if (aResetAnimator != null) {
			aResetAnimator.cancel();
		}
		this.repaint();
	}

	void createImage() {
		// Needs a displayed, non-zero size. Otherwise createImage returns null and getGraphics
		// throws.
		aImage = createImage(getWidth(), getHeight());
		aGraphics = (Graphics2D) aImage.getGraphics();
	}

	/**
	 * Start the animation.
	 * @param aInfinityReplay if true immediately after all the animations have been executed,
	 * the Actor objects will be moved to the starting position and then run the sequence in an
	 * endless loop. If you intend to play the animation only once, call this method with
	 * the value {@code false}.
	 * @see #stop()
	 */
	public void start(boolean aInfinityReplay) {
		createImage();
		// With no key frames nothing plays. The buffer is still created.
		if (aAnimators.isEmpty()) {
			return;
		}

		Animator aFirstAnimator = aAnimators.firstElement();
		if (aInfinityReplay) {
			Animator aLastAnimator = aAnimators.lastElement();
			ResetPositionsTarget aTarget = new ResetPositionsTarget();

			// A short Animator resets the positions between the last and the first key frame
			aResetAnimator = new Animator(100, aTarget);
			// Closes the loop: last frame, then reset, then first frame. Calling start again adds
			// these triggers a second time.
			TimingTrigger.addTrigger(aLastAnimator, aResetAnimator, TimingTriggerEvent.STOP);
			TimingTrigger.addTrigger(aResetAnimator, aFirstAnimator, TimingTriggerEvent.STOP);
		}
		aFirstAnimator.start();
	}

	void addKeyFrame(KeyFrame aKeyFrame) {
		KeyFrameTarget aTarget = new KeyFrameTarget(aKeyFrame);
		Animator aAnimator = new Animator(aKeyFrame.getDuration(), aTarget);
		aAnimator.setAcceleration(ACCELERATION);
		aAnimator.setDeceleration(DECELERATION);

		// Each new animator is triggered by the stop of the previous one, so key frames run
		// strictly in order.
		if (!aAnimators.isEmpty()) {
			Animator aPastTiming = aAnimators.lastElement();
			TimingTrigger.addTrigger(aPastTiming, aAnimator, TimingTriggerEvent.STOP);
		}
		this.aAnimators.add(aAnimator);
	}

	@Override
	public void paintComponent(Graphics aGraphics) {

		if (!aIsPlaying) {
			super.paintComponent(aGraphics);
			return;
		}

		// Draws into an off-screen buffer first and then copies it in one step, so the panel is
		// not cleared and redrawn on screen.
		this.aGraphics.setBackground(aBackgroundColor);
		this.aGraphics.clearRect(0, 0, getWidth(), getHeight());

		for (Actor aActor : aActors) {
			aActor.draw(this.aGraphics);
		}

		// Draw the buffered image on the panel itself
		aGraphics.drawImage(aImage, 0, 0, this);
		// Disposes the Graphics passed in by Swing.
		aGraphics.dispose();
	}

	class ResetPositionsTarget extends TimingTargetAdapter {
		@Override
		public void end() {
			// Relies on aActors and aStartPositions having the same order and size, as set
			// together in setAnimation.
			for (int i = 0; i < aActors.size(); i++) {
				aActors.get(i).setPosition(aStartPositions.get(i));
			}
		}
	}

	class KeyFrameTarget extends TimingTargetAdapter {
		private final KeyFrame aKeyFrame;

		KeyFrameTarget(KeyFrame aKeyFrame) {
			this.aKeyFrame = aKeyFrame;
		}

		@Override
		public void begin() {
			// before runs first so Changes can record their start positions before the first
			// timingEvent.
			aKeyFrame.before();
			aIsPlaying = true;
			repaint();
		}

		@Override
		public void timingEvent(float aFraction) {
			aKeyFrame.applyChange(aFraction);
			repaint();
		}

		@Override
		public void end() {
			aKeyFrame.after();
			repaint();
		}

	}

}
