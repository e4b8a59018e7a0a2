/*
 * Property tester that reports change password as available only when the session properties mark
 * the user as not internal, ignoring the receiver, property, arguments and expected value.
 */
package com.velnenor.cs.ma3.client.emma.ui.guestlogintest;

import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;

import org.eclipse.core.expressions.PropertyTester;

/** Determines whether the change password capability is available. */
public class ChangePasswordAvailableTester extends PropertyTester {

    @Override
    public boolean test(final Object pReceiver, final String pProperty, final Object[] pArgs,
            final Object pExpectedValue) {
        return !SessionProperties.getInstance().isInternalUser();
    }

}
