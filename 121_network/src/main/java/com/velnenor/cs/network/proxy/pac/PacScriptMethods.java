package com.velnenor.cs.network.proxy.pac;

/**
 * The helper functions that a PAC script may call. The script engine bridges each method to a
 * JavaScript function of the same name, so the names and the number of parameters must stay those
 * of the proxy auto-config functions.
 */
public interface PacScriptMethods {

    /**
     * @param aHost the host name from the URL
     * @return true if the host name holds no domain name (no dot)
     */
    boolean isPlainHostName(String aHost);

    /**
     * @param aHost the host name from the URL
     * @param aDomain the domain name to test the host name against
     * @return true if the domain of the host name matches
     */
    boolean dnsDomainIs(String aHost, String aDomain);

    /**
     * @param aHost the host name from the URL
     * @param aHostDom the fully qualified host name to match against
     * @return true if the host name matches exactly, or if it holds no domain name and its
     *         unqualified name matches
     */
    boolean localHostOrDomainIs(String aHost, String aHostDom);

    /**
     * @param aHost the host name from the URL
     * @return true if the host name can be resolved
     */
    boolean isResolvable(String aHost);

    /**
     * @param aHost a host name or an IP address
     * @param aPattern an IP address pattern
     * @param aMask the mask telling which parts of the IP address to match against the pattern
     * @return true if the IP address of the host matches the pattern
     */
    boolean isInNet(String aHost, String aPattern, String aMask);

    /**
     * @param aHost the host name to resolve
     * @return the IP address of the host, or an empty string if it cannot be resolved
     */
    String dnsResolve(String aHost);

    /**
     * @return the IP address of the machine the script runs on, or an empty string
     */
    String myIpAddress();

    /**
     * @param aHost the host name from the URL
     * @return the number of DNS domain levels (number of dots) in the host name
     */
    int dnsDomainLevels(String aHost);

    /**
     * @param aStr the string to compare, e.g. the URL or the host name
     * @param aShellExp a shell expression, with the wildcards * and ?
     * @return true if the string matches the shell expression
     */
    boolean shExpMatch(String aStr, String aShellExp);

    /**
     * @param aWd1 the first weekday, e.g. "MON"
     * @param aWd2 the last weekday, may be undefined
     * @param aGmt "GMT" for GMT time, may be undefined for local time
     * @return true if today is within the weekday range
     */
    boolean weekdayRange(String aWd1, String aWd2, String aGmt);

    /**
     * Tests the current date against a range given as days, months and years; unused parameters
     * are undefined.
     *
     * @return true if the current date is within the range
     */
    boolean dateRange(Object aDay1, Object aMonth1, Object aYear1, Object aDay2, Object aMonth2,
            Object aYear2, Object aGmt);

    /**
     * Tests the current time against a range given as hours, minutes and seconds; unused
     * parameters are undefined.
     *
     * @return true if the current time is within the range
     */
    boolean timeRange(Object aHour1, Object aMin1, Object aSec1, Object aHour2, Object aMin2,
            Object aSec2, Object aGmt);
}
