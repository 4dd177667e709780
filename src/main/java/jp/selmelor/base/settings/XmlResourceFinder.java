/*
 * Looks up one attribute of an element in a compiled XML resource by matching another attribute
 * against a given value. The parser walks events in document order, and for each element named
 * elementName it scans every attribute before deciding, so the match and result attributes may
 * appear in either order. Values holding markerSuffix are turned into integer string resource ids
 * and compared by their text. Any exception during the walk ends the search with null, and the
 * parser is closed on every path.
 */
package jp.selmelor.base.settings;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;

import jp.selmelor.base.util.ErrorFactory;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlResourceFinder {
    private final static String markerSuffix = ErrorFactory.decode("");

    // Finds the first matching element whose match attribute equals targetValue (marked values are
    // resolved as string resource ids) and returns its result attribute.
    public static String findAttributeValue(Context context, String elementName, String targetValue, int xmlResId) {
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        String result = null;

        try {
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG && parser.getName().equals(elementName)) {
                    boolean hasTargetValue = false;
                    // Reset for each element, so a result read from an earlier element is never
                    // returned for a later match.
                    result = null;
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (parser.getAttributeName(i).equals(ErrorFactory.decode(""))) {
                            if (parser.getAttributeValue(i).indexOf(markerSuffix) == -1) {
                                if (targetValue.equals(parser.getAttributeValue(i)))
                                    hasTargetValue = true;
                            } else {
                                // replaceAll reads markerSuffix as a regular expression; if what
                                // remains is not an integer, parseInt throws and the general catch
                                // makes the method return null.
                                if (targetValue.equals(context.getString(Integer.parseInt(parser.getAttributeValue(i).replaceAll(markerSuffix, "")))))
                                    hasTargetValue = true;
                            }
                        }
                        if (parser.getAttributeName(i).equals(ErrorFactory.decode(""))) {
                            result =  parser.getAttributeValue(i);
                        }
                    }
                    if (hasTargetValue) {
                        // A matching element without a result attribute returns null here without
                        // looking at later elements.
                        return result;
                    }
                }
            }
        } catch (XmlPullParserException xppe) {
            String.valueOf(xppe);
        } catch (IOException ioe) {
            String.valueOf(ioe);
        } catch (Exception e) {
            String.valueOf(e);
        } finally {
            // Runs on every path, including the early return from inside the loop.
            parser.close();
        }
        return null;
    }
}
