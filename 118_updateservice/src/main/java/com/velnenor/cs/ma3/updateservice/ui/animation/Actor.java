package com.velnenor.cs.ma3.updateservice.ui.animation;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;

/**
 * Part of the data structure implementation for AnimationPanel. The Actor represents
 * an animated image that has a position.
 */
public class Actor {
	/**
	 * Position, name and image are final, but the Point itself is changed in place by setPosition.
	 */
	private final Image aImage;
	private final String aName;
	private final Point aPosition;
	private boolean aApplyAlpha;
	private float aAlpha;

	/**
	 * Constructor of Actor.
	 * @param aName The name of this Actor.
	 * @param aImage The Image to be used as the visual representation of this Actor.
	 * @param aPosition The current and initial position of the coordinates of this Actor.
	 */
	public Actor(final String aName, final Image aImage, Point aPosition) {
		this.aImage = aImage;
		// Copies the point so that later changes to the caller's Point do not move the actor.
		this.aPosition = new Point(aPosition);
		this.aName = aName;
		this.setAlpha(1f);
	}

	/**
	 * Set the transparency level of this Actor that will be used when painting the image.
	 * @param aAlpha 1 is opaque, 0 is totally transparent.
	 */
	public void setAlpha(float aAlpha) {
		this.aAlpha = aAlpha;
		// Any alpha below 1 switches on composite painting, and 1 or above paints opaque. For
		// example, alpha 0.5 draws at half opacity.
		aApplyAlpha = this.aAlpha < 1f;
	}

	float getAlpha() {
		return aAlpha;
	}

	/**
	 * Place this Actor at the specified coordinates. The update will take effect the next
	 * time painting is being made.
	 * @param aPosition The new position of this Actor.
	 * @see #draw(Graphics2D)
	 */
	public void setPosition(Point aPosition) {
		// Copies the coordinates into the existing Point, so Changes can keep reusing one scratch
		// Point.
		this.aPosition.setLocation(aPosition);
	}

	/**
	 * The current position of this Actor.
	 * @return The current position of this Actor.
	 */
	Point getPosition() {
		// Returns the live Point and not a copy. Translating it, as AnimationUtil does, moves the
		// actor.
		return this.aPosition;
	}

	/**
	 * Draw this Actor onto a canvas. The actual painting won't be initiated here,
	 * but this is the point everything is painted onto the Graphics2D.
	 * @param aGraphics2d The Graphics2D of the currently painted canvas - usually a JPanel.
	 */
	void draw(Graphics2D aGraphics2d) {
		if (this.aApplyAlpha) {
			// The previous composite is saved and restored so the alpha does not leak into later
			// drawing on the shared Graphics2D.
			final Composite aComposite = aGraphics2d.getComposite();
			aGraphics2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.aAlpha));
			aGraphics2d.drawImage(this.aImage, this.aPosition.x, this.aPosition.y, null);
			aGraphics2d.setComposite(aComposite);
		} else {
			aGraphics2d.drawImage(this.aImage, this.aPosition.x, this.aPosition.y, null);
		}
	}

	public String getName() {
		return this.aName;
	}

	@Override
	public String toString() {
		StringBuilder aDescription = new StringBuilder("Actor: ");
		aDescription.append(this.aName);
		aDescription.append(" \tat: x=").append(this.aPosition.x).append(" y=").append(this.aPosition.y);
		if (this.aApplyAlpha) {
			aDescription.append(" alpha: ").append(this.aAlpha);
		}
		return aDescription.toString();
	}
}
