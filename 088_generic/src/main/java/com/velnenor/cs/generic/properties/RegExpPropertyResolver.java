package com.velnenor.cs.generic.properties;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExpPropertyResolver implements PropertyResolver {

    /** Regular expression pattern to use for handling property values. */
    public static final Pattern ANT_STYLE_PATTERN_TEMPLATE = Pattern
            .compile(".*(\\$\\{(.*)\\})+.*");

    /** The regexp pattern for resolving properties. */
    private final Pattern aPattern;

    public RegExpPropertyResolver(Pattern aPattern) {
        this.aPattern = aPattern;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Properties resolveAll(Properties aProperties) {
        Properties lResult = new Properties();
        // Only String keys with String values are resolved; any other entries are left out of the
        // result.
        for (String lKey : aProperties.stringPropertyNames()) {
            String lValue = aProperties.getProperty(lKey);
            String lResolvedValue = resolveProperty(lValue, aProperties);
            lResult.setProperty(lKey, lResolvedValue);
        }
        return lResult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String resolveProperty(String aValue, Properties aProperties) {
        String lResult = aValue;
        Matcher lMatcher = aPattern.matcher(lResult);
        // Replacement repeats until nothing matches, so nested references resolve in turn.
        while (lMatcher.matches()) {
            String lPropertyKey = lMatcher.group(2);
            // An unknown key stops resolution and leaves the rest of the value unchanged.
            if (!aProperties.containsKey(lPropertyKey)) {
                break;
            }
            String lDest = aProperties.getProperty(lPropertyKey);
            // So does a key whose value refers back to it, directly or through other keys, whose
            // replacement would never stop.
            if (refersTo(lDest, lPropertyKey, aProperties, new HashSet<String>())) {
                break;
            }
            // replace swaps every occurrence of the matched reference, not just the first.
            lResult = lResult.replace(lMatcher.group(1), lDest);
            lMatcher = aPattern.matcher(lResult);
        }
        return lResult;
    }

    /**
     * Tells whether aValue refers to aKey, directly or through the values of the keys it refers
     * to; aVisited holds the keys already followed.
     */
    private boolean refersTo(String aValue, String aKey, Properties aProperties,
            Set<String> aVisited) {
        Matcher lMatcher = aPattern.matcher(aValue);
        if (!lMatcher.matches()) {
            return false;
        }
        String lPropertyKey = lMatcher.group(2);
        if (lPropertyKey.equals(aKey) || aVisited.add(lPropertyKey)
                && aProperties.containsKey(lPropertyKey)
                && refersTo(aProperties.getProperty(lPropertyKey), aKey, aProperties, aVisited)) {
            return true;
        }
        return refersTo(aValue.replace(lMatcher.group(1), ""), aKey, aProperties, aVisited);
    }

}
