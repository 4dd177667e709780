package jp.selmelor.slidelauncherpro.usage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NumberPatterns {
    // True when the whole string is an optional minus sign followed by digits
    public static boolean isInteger(String text) {
        // \A and \z anchor the whole input, so "12%" or " 7" do not match.
        Pattern pattern = Pattern.compile("\\A[-]?[0-9]+\\z");
        Matcher matcher = pattern.matcher(text);
        return matcher.find();
    }
}
