package com.velnenor.swup.network.httpclient.win;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.protocol.HttpContext;

/**
 * NEGOTIATE authorization which uses Windows APIs to handle them.
 */
public class WindowsNegotiateSchemeExtFactory implements AuthSchemeProvider {
    private String servicePrincipalName;

    /**
     * @param servicePrincipalName
     *            service principal name.
     */
    public WindowsNegotiateSchemeExtFactory( String servicePrincipalName ) {
        this.servicePrincipalName = servicePrincipalName;
    }

    /**
     * A new scheme per call keeps each connection's challenge-response state separate; "Negotiate"
     * lets Windows pick Kerberos or fall back to NTLM.
     */
    @Override
    public AuthScheme create( HttpContext context ) {
        return new WindowsNegotiateSchemeExt( "Negotiate", servicePrincipalName);
    }
}
