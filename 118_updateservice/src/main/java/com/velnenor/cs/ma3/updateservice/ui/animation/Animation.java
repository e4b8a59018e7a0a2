package com.velnenor.cs.ma3.updateservice.ui.animation;

import java.util.List;

/**
 * The main implementation to span the core of the animation and control the Actor objects that
 * represents the animation. This interface is implemented by the Animation creator, and used
 * by the AnimationPanel that play them.
 */
public interface Animation {

	/**
	 * Get the Actor objects of the Animation instance. This will usually not be recalled
	 * during the lifetime of an animated flow, so implementations may cache the value.
	 *
	 * @return Each Actor object that is part of the animation instance
	 */
	public abstract List<Actor> getActors();

	/**
	 * Get the KeyFrame objects of the Animation instance. The order in the list is the
	 * order they will be executed. This will usually not be recalled
	 * during the lifetime of an animated flow, so implementations may cache the value.
	 * @return The KeyFrames of the Animation instance.
	 */
	public abstract List<KeyFrame> getKeyFrames();

}
