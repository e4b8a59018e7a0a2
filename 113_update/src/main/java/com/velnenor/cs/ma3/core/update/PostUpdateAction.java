package com.velnenor.cs.ma3.core.update;

/**
 * <p>
 * The PostUpdateAction interface can be implemented to provide
 * platform specific actions that shall be run after the update of
 * the application.
 * </p>
 *
 */
public interface PostUpdateAction {

    /**
     * Run any post-update actions.
     *
     * @return True upon success.
     */
    boolean performAction();
}
