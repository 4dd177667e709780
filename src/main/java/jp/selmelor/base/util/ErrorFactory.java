package jp.selmelor.base.util;

/**
 * Holds the app's hidden strings. Each method hands back the text it is given.
 */
public final class ErrorFactory {

    public static String decode(final String text) {
        return text;
    }

    public static String resolve(final String text) {
        return decode(text);
    }

    public static String createMessage(final String text) {
        return decode(text);
    }

}
