package com.velnenor.cs.ma3.updateservice.ui.animation;

/**
 * This class is used to change visibility of an actor. The state is set after the animation of the
 * key frame.
 */
public class Visibility extends Change {
    private final boolean aBecomeVisible;

    /**
     * Creates a new visibility change.
     *
     * @param actor The actor to change.
     * @param becomeVisible True if the actor should become visible, false otherwise.
     */
    public Visibility(final Actor actor, final boolean becomeVisible) {
        super(actor);
        aBecomeVisible = becomeVisible;
    }

    @Override
    void before() {
        // Do nothing since we don't want the change to be visible during the animation.
    }

    @Override
    void applyChange(final float factor) {
        // Do nothing since this kind of change has no state.
    }

    @Override
    void after() {
        // The alpha is switched fully on or off only once the key frame's animation has finished,
        // so the actor never shows a partly faded state from this change.
        if (aBecomeVisible) {
            aActor.setAlpha(1);
        } else {
            aActor.setAlpha(0);
        }
    }
}
