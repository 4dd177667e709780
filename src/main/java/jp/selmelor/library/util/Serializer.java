/*
 * Turns a collection into a JSON array of strings and reads such an array back into a collection
 * of a chosen class, both through one shared Jackson factory. serialize writes each element's
 * String.valueOf text, so a number 3 is stored as "3" and comes back as the string "3";
 * deserialize builds the target collection by reflection and fills it from the parser. Both return
 * null instead of throwing when I/O or reflection fails.
 */
package jp.selmelor.library.util;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;

/**
 * Stores collections of strings as JSON arrays.
 */
public final class Serializer {

    /**
     * One factory serves both methods; each call makes its own generator or parser from it.
     */
    private static final JsonFactory factory = new JsonFactory();

    public static String serialize(final Object value) {
        try {
            final StringWriter writer = new StringWriter();
            final JsonGenerator generator = factory.createJsonGenerator(writer);
            generator.writeStartArray();
            // The value must be a Collection; every element becomes a JSON string, a null element
            // as the text null.
            for (final Object item : (Collection<?>) value)
                generator.writeString(String.valueOf(item));
            generator.writeEndArray();
            // Closing flushes the generator into the writer, so the text is read only after it.
            generator.close();
            return writer.toString();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads a JSON array of strings into a new instance of type; null for null or unreadable text.
     */
    @SuppressWarnings("unchecked")
    public static Object deserialize(final String json, final Class<?> type) {
        if (json == null)
            return null;
        try {
            // type needs an accessible no-argument constructor; if construction fails, the catch
            // below turns that into null.
            final Collection<String> result = (Collection<String>) type.newInstance();
            final JsonParser parser = factory.createJsonParser(json);
            if (parser.nextToken() != JsonToken.START_ARRAY)
                return null;
            // Reading stops at the first token that is not a string: for ["a", 1, "b"] the result
            // holds only "a", and for [] it is empty.
            while (parser.nextToken() == JsonToken.VALUE_STRING)
                result.add(parser.getText());
            parser.close();
            return result;
        } catch (IOException | ReflectiveOperationException e) {
            return null;
        }
    }

}
