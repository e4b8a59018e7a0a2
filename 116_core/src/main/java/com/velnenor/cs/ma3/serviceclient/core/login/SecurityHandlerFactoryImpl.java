package com.velnenor.cs.ma3.serviceclient.core.login;

/**
 * Gives access to the security handler of the client. All callers share one handler.
 */
public final class SecurityHandlerFactoryImpl {

    /**
     * The shared security handler, created at first use.
     */
    private static SecurityHandler aSecurityHandler;

    private SecurityHandlerFactoryImpl() {
    }

    /**
     * Gets the security handler.
     * 
     * @return the shared security handler
     */
    public static synchronized SecurityHandler getSecurityHandler() {
        if (aSecurityHandler == null) {
            aSecurityHandler = new ServerSecurityHandler();
        }
        return aSecurityHandler;
    }
}
