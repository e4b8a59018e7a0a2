package com.velnenor.swup.network.httpclient.win;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.protocol.HttpContext;

/**
 * NTLM authorization which uses Windows APIs to handle them.
 */
public class WindowsNTLMSchemeExtFactory implements AuthSchemeProvider {
    private String servicePrincipalName;

    /**
     * @param servicePrincipalName
     *            service principal name.
     */
    public WindowsNTLMSchemeExtFactory( String servicePrincipalName ) {
        this.servicePrincipalName = servicePrincipalName;
    }

    /**
     * Each call builds a fresh scheme, so no handshake state is shared between connections; the
     * name "NTLM" selects that protocol in the Windows layer.
     */
    @Override
    public AuthScheme create( HttpContext context ) {
        return new WindowsNegotiateSchemeExt( "NTLM", servicePrincipalName);
    }
}
