/*
 * Extends the Windows negotiate auth scheme so that each header it produces is logged at debug
 * level before being returned unchanged; the scheme name and service principal name go straight to
 * the parent constructor.
 */
package com.velnenor.swup.network.httpclient.win;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.impl.auth.win.WindowsNegotiateScheme;
import org.apache.http.protocol.HttpContext;

public class WindowsNegotiateSchemeExt extends WindowsNegotiateScheme {
    /**
     * One static logger is shared by every instance.
     */
    private static LoggerInterface logger = LoggingHandler.createLogger();

    public WindowsNegotiateSchemeExt( String schemeName, String servicePrincipalName ) {
        super( schemeName, servicePrincipalName );
    }

    @Override
    public Header authenticate( Credentials credentials, HttpRequest request, HttpContext context ) throws AuthenticationException {
        // The parent builds the header; if it throws, nothing is logged and the exception
        // propagates to the caller.
        Header header = super.authenticate( credentials, request, context );
        // Only the header name is logged; the value carries the authentication token.
        logger.debug( String.format( "Windows authenticate: %s", header.getName() ) );
        return header;
    }
}
