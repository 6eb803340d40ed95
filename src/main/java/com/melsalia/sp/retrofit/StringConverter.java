/*
 * A Retrofit converter that hands back a response body as plain text. fromBody reads the stream
 * through fromStream, whatever target type is requested.
 */
package com.melsalia.sp.retrofit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class StringConverter implements Converter {
    /*
     * Precondition: the inputstream is able to be read.
     */
    public static String fromStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder out = new StringBuilder();
        String newLine = System.getProperty("line.separator");
        String line;
        // Appends the platform line separator after every line, including the last one. For
        // example, "a\r\nb" comes back as "a", separator, "b", separator.
        while ((line = reader.readLine()) != null) {
            out.append(line);
            out.append(newLine);
        }
        return out.toString();
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        String text = null;
        try {
            text = fromStream(body.in());
        } catch (IOException e) {
            // Wrapping the error in ConversionException makes Retrofit report the read failure
            // with kind CONVERSION, which ErrorCodes maps to its parsing message.
            throw new ConversionException(e);
        }
        return text;
    }

    @Override
    public TypedOutput toBody(Object object) {
        return null;
    }
}
