package com.velnenor.cs.ma3.updateservice.ui.animation;

/**
 * A {@link Change} that can FadeIn or FadeOut it's Actor from/to a transparent state.
 * @see Change
 * @see #Fade(Actor, FadeType)
 * @see BasicAnimation#addFade(KeyFrame, FadeType, Actor...)
 */
public class Fade extends Change {

	/**
	 * FadeIn moves the alpha from 0 to 1, and FadeOut from 1 to 0.
	 */
	public enum FadeType {FadeIn, FadeOut}

	private final FadeType aType;

	/**
	 * Instantiates a Fade that fades the Actor in or out.
	 * @param aActor the Actor that is affected.
	 * @param aType defines to fade in or out.
	 * @see BasicAnimation#addFade(KeyFrame, FadeType, Actor...)
	 */
	public Fade(Actor aActor, FadeType aType) {
		super(aActor);
		this.aType = aType;
	}

	@Override
	void applyChange(float aFraction) {
		if (aType == FadeType.FadeIn) {
			// The fraction is used directly as the alpha. For example, 0.25 through a fade-in
			// gives alpha 0.25.
			aActor.setAlpha(aFraction);
		} else {
			aActor.setAlpha(1 - aFraction);
		}
	}

}
