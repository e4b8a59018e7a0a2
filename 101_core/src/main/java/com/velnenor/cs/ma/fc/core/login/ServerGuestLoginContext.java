/*
 * Login context that can report whether guest login is offered and can perform it.
 */
package com.velnenor.cs.ma.fc.core.login;

public interface ServerGuestLoginContext extends LoginContext {
    
    boolean isGuestLoginAvailable();    
    
    String loginGuest() throws LoginException2;

}
