/*
 * Supplies the Java side of the helper functions that PAC scripts call through the bridge
 * functions defined in the script engine. The host tests rely on plain string comparison. The
 * address helpers resolve names with InetAddress and return an empty string instead of throwing
 * when a name cannot be resolved. The weekday, date and time range helpers ignore their arguments,
 * log an error on each call and return true.
 */
package com.velnenor.cs.network.proxy.pac;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.network.internal.NetworkErrorCodes;
import com.velnenor.swup.network.proxy.pac.PacScriptMethods;

import java.net.InetAddress;
import java.net.UnknownHostException;

class PacScriptMethodsImpl implements PacScriptMethods {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();


    @Override
    public boolean isPlainHostName(String aHost) {
        return ! aHost.contains(".");
    }

    @Override
    public boolean dnsDomainIs(String aHost, String aDomain) {
        return aHost.endsWith(aDomain);
    }

    @Override
    public boolean localHostOrDomainIs(String aHost, String aHostDom) {
        return aHostDom.startsWith(aHost);
    }

    @Override
    public boolean isResolvable(String aHost) {
        // Relies on dnsResolve returning an empty string when resolution fails.
        return !dnsResolve(aHost).isEmpty();
    }

    @Override
    public boolean isInNet(String aHost, String aPattern, String aMask) {
        try {
            if (aHost == null || aPattern == null || aMask == null) {
                return false;
            }

            // getByName looks up names but takes literal addresses as they are, so the pattern and
            // mask given as dotted text need no lookup.
            InetAddress hostAddress = InetAddress.getByName(aHost);
            InetAddress patternAddress = InetAddress.getByName(aPattern);
            InetAddress maskAddress = InetAddress.getByName(aMask);

            byte[] host = hostAddress.getAddress();
            byte[] pattern = patternAddress.getAddress();
            byte[] mask = maskAddress.getAddress();

            // IPv4 gives four bytes and IPv6 sixteen, so mixing the two families returns false.
            if (host.length != pattern.length || host.length != mask.length
                    || pattern.length != mask.length) {
                return false;
            }

            for (int i = 0; i < host.length; i++) {
                byte hostByte = host[i];
                byte patternByte = pattern[i];
                byte maskByte = mask[i];

                if ((hostByte & maskByte) != patternByte) {
                    return false;
                }
            }

            // host matched pattern using the netmask.
            return true;
        } catch (Exception e) {
            // Any failure, including a name that cannot be resolved, ends in false.
            aLogger.error(NetworkErrorCodes.EC_C2_003,
                    "Exception in isInNet method: " + e.getMessage(), e);
            return false;
        }
    }

    @Override
    public String dnsResolve(String aHost) {
        try {
            InetAddress address = InetAddress.getByName(aHost);
            return address.getHostAddress();
        } catch (UnknownHostException e) {
            aLogger.error(NetworkErrorCodes.EC_C2_004,
                    "DNS name not resolvable: " + e.getMessage());
            return "";
        }
    }

    @Override
    public String myIpAddress() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            aLogger.error(NetworkErrorCodes.EC_C2_005,"Failed to resolve local address.", e);
            return "";
        }
    }

    @Override
    public int dnsDomainLevels(String aHost) {
        int count = 0;
        int pos = aHost.indexOf(".");
        while (pos > -1) {
            count++;
            pos = aHost.indexOf(".", pos + 1);
        }
        return count;
    }


    @Override
    public boolean shExpMatch(String aStr, String aShellExp) {
        /* Replace . with \\. to escape it for regexp use.
         * Replace * with .* which is what it means to have * in regexp
         * Replace ? with . which is what it means to have ? in regexp
         */
        return aStr.matches(aShellExp.replace(".","\\.").replace("*", ".*").replace("?", "."));
    }


    /**
     * PAC rules guarded by this method or either of the two range methods below therefore always
     * take their true branch.
     */
    @Override
    public boolean weekdayRange(String aWd1, String aWd2, String aGmt) {
        aLogger.error(NetworkErrorCodes.EC_C2_006, "The weekdayRange(...) method is not implemented - always returns true.");
        return true;
    }

    @Override
    public boolean dateRange(Object aDay1, Object aMd1, Object aYr1, Object aDay2, Object aMd2,
            Object aYr2, Object aGmt) {
        aLogger.error(NetworkErrorCodes.EC_C2_007, "The dateRange(...) method is not implemented - always returns true.");
        return true;
    }


    @Override
    public boolean timeRange(Object aHour1, Object aHour2, Object aMin1, Object aMin2, Object aGmt,
            Object aHour3, Object aMin3) {
        aLogger.error(NetworkErrorCodes.EC_C2_008, "The timeRange(...) method is not implemented - always returns true.");
        return true;
    }
}
