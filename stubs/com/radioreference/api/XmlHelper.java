// Stand-in for the RadioReference client library's XML helper; see README. Reads XML into a
// Simple XML annotated class.
package com.radioreference.api;

import org.simpleframework.xml.core.Persister;

import java.io.IOException;
import java.io.InputStream;

public class XmlHelper {
    public static <T> T fromXml(Class<T> type, InputStream is) throws IOException {
        try {
            return new Persister().read(type, is);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Could not read " + type.getSimpleName(), e);
        }
    }
}
