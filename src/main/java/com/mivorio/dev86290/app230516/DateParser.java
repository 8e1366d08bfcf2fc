/*
 * Trims the input, then tries three RFC 822 style patterns in order and returns the first parse
 * that succeeds.
 */
package com.mivorio.dev86290.app230516;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the dates found in feeds and playlists: RSS (RFC 822) dates.
 */
final class DateParser {
    private static final String[] FORMATS = {
            "EEE, dd MMM yyyy HH:mm:ss zzz",
            "EEE, dd MMM yyyy HH:mm:ss Z",
            "dd MMM yyyy HH:mm:ss zzz"
    };

    private DateParser() {
    }

    /**
     * Returns null when the text matches none of the formats.
     */
    static Date parse(String text) {
        if (text != null) {
            String trimmed = text.trim();
            for (String format : FORMATS) {
                // Each attempt gets a new US-locale parser, so English day and month names parse
                // whatever the device locale is, and no instance is shared between calls.
                // Non-lenient parsing rejects out-of-range fields instead of rolling them over.
                SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
                parser.setLenient(false);
                try {
                    return parser.parse(trimmed);
                } catch (ParseException e) {
                    // try the next format
                }
            }
        }
        return null;
    }
}
