package com.velnenor.cs.ma3.updateservice.ui.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Linkifer {

    private final String aText;

    public Linkifer(String text) {
        aText = text;
    }

    public String httpLinkifyAll() {
        final Pattern urlPattern = Pattern
                .compile("(<a\\s+href=\")?(https?://)?(www\\.[\\w_/\\\\.]+)");
        final Matcher matcher = urlPattern.matcher(aText);
        final StringBuffer buffer = new StringBuffer();

        while (matcher.find()) {
            String search = matcher.group(0);
            // Matches inside an existing anchor get no replacement, so a later appendReplacement
            // or appendTail copies them unchanged.
            if (matcher.group(1) == null) {

                // Find prepended protocol
                String protocol = matcher.group(2);

                // Find and remove appended period
                String url = matcher.group(3);
                while (url.endsWith(".")) {
                    url = url.substring(0, url.length() - 1);
                }
                String replace;
                if (protocol != null) {
                    replace = "<a href=\"" + protocol + url + "\">" + protocol + url + "</a>";

                    matcher.appendReplacement(buffer, Matcher.quoteReplacement(replace));
                } else {
                    replace = "<a href=\"http://" + url + "\">" + url + "</a>";
                    matcher.appendReplacement(buffer, Matcher.quoteReplacement(search.replace(url, replace)));
                }
            }
        }

        matcher.appendTail(buffer);
        return buffer.toString();

    }
}
