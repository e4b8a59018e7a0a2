/*
 * Declares the actions a startup UI reports back, one no-argument method per user choice.
 */
package com.velnenor.cs.ma3.client.emma.login;

/**
 * Callbacks from the StartupUI.
 */
interface LoginUICallback {
    void okSelected();

    void cancelSelected();

    void newPasswordSelected();

    void copyNewPasswordUrl();

    void registerUserSelected();

    void copyRegisterUserUrl();

    void settingsSelected();

    void userGuideSelected();

    void guestLoginSelected();
}
