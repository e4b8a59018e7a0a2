/*
 * Supplies the Java side of the PAC helper functions that PacScriptEngineFactory exposes to
 * scripts as JavaScript bridge functions. Host-name tests are plain string checks. The address
 * helpers do lookups through InetAddress and report failure as an empty string or false rather
 * than throwing. The weekday, date and time helpers accept any arguments and return true.
 */
package com.velnenor.swup.network.proxy.pac;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.network.internal.NetworkErrorCodes;

import java.net.InetAddress;
import java.net.UnknownHostException;

class PacScriptMethodsImpl implements PacScriptMethods {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public boolean isPlainHostName(String aHost) {
        return !aHost.contains(".");
    }

    @Override
    public boolean dnsDomainIs(String aHost, String aDomain) {
        return aHost.endsWith(aDomain);
    }

    @Override
    public boolean localHostOrDomainIs(String aHost, String aHostDomain) {
        return aHostDomain.startsWith(aHost);
    }

    @Override
    public boolean isResolvable(String aHost) {
        // Relies on dnsResolve returning an empty string when the lookup fails.
        return !dnsResolve(aHost).isEmpty();
    }

    @Override
    public boolean isInNet(String aHost, String aPattern, String aMask) {
        try {
            if (aHost != null && aPattern != null && aMask != null) {

                InetAddress hostAddr = InetAddress.getByName(aHost);
                InetAddress patternAddr = InetAddress.getByName(aPattern);
                InetAddress maskAddr = InetAddress.getByName(aMask);

                byte[] hostIpAddr = hostAddr.getAddress();
                byte[] patternIpAddr = patternAddr.getAddress();
                byte[] maskIpAddr = maskAddr.getAddress();

                // Host, pattern and mask must have the same byte length, so mixing an IPv4 and an
                // IPv6 address gives false.
                if (hostIpAddr.length != patternIpAddr.length || hostIpAddr.length != maskIpAddr.length
                        || patternIpAddr.length != maskIpAddr.length) {
                    return false;
                }

                for (int i = 0; i < hostIpAddr.length; i++) {
                    byte host = hostIpAddr[i];
                    byte pattern = patternIpAddr[i];
                    byte mask = maskIpAddr[i];
                    if ((host & mask) != pattern)
                        return false;
                }

                return true;
            }
        }
        catch (Exception e) {
            aLogger.error(NetworkErrorCodes.EC_C2_003, "Exception in isInNet method: " + e.getMessage(), e);
        }

        return false;
    }

    @Override
    public String dnsResolve(String aHost) {
        try {
            InetAddress addr = InetAddress.getByName(aHost);
            return addr.getHostAddress();
        }
        catch (UnknownHostException ex) {
            aLogger.error(NetworkErrorCodes.EC_C2_004, "DNS name not resolvable: " + ex.getMessage(), ex);
        }

        // The empty string signals an unresolvable host to callers such as isResolvable.
        return "";
    }

    @Override
    public String myIpAddress() {
        try {
            InetAddress addr = InetAddress.getLocalHost();
            return addr.getHostAddress();
        }
        catch (UnknownHostException ex) {
            aLogger.error(NetworkErrorCodes.EC_C2_005, "Failed to resolve local address.", ex);
        }

        return "";
    }

    @Override
    public int dnsDomainLevels(String aHost) {
        int ln = 0;
        int start = 0;
        int i = aHost.indexOf(".");

        // Counts the dots, so "a.b.c" has 2 levels and a plain host name has 0.
        while (i > -1) {
            ln++;
            start = i + 1;
            i = aHost.indexOf(".", start);
        }

        return ln;
    }

    @Override
    public boolean shExpMatch(String aString, String aShellExp) {
        String regex = aShellExp.replace(".", "\\.").replace("*", ".*").replace("?", ".");
        return aString.matches(regex);
    }

    @Override
    public boolean weekdayRange(String wd1, String wd2, String gmt) {
        aLogger.error(NetworkErrorCodes.EC_C2_006, "The weekdayRange(...) method is not implemented - always "
                + "returns true.");
        // Logs an error on every call and returns true regardless of the arguments, as dateRange
        // and timeRange below also do.
        return true;
    }

    @Override
    public boolean dateRange(Object day1, Object month1, Object year1, Object day2, Object month2, Object year2,
            Object gmt) {
        aLogger.error(NetworkErrorCodes.EC_C2_007, "The dateRange(...) method is not implemented - always returns "
                + "true.");
        return true;
    }

    @Override
    public boolean timeRange(Object h1, Object m1, Object s1, Object h2, Object m2, Object s2, Object gmt) {
        aLogger.error(NetworkErrorCodes.EC_C2_008, "The timeRange(...) method is not implemented - always returns "
                + "true.");
        return true;
    }
}
