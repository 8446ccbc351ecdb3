package com.brabevex.common.util;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.StringReader;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import lombok.Getter;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XmlParser {
    /**
     * Holds up to 1000 documents for ten minutes after they are written, and equal text returns
     * the same shared Document instance.
     */
    private static final Cache<String, Document> documentCache = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .expireAfterWrite(10, TimeUnit.MINUTES)
            .build();

    @Getter
    private static final XmlParser instance = new XmlParser();

    private XmlParser() {
    }

    /**
     * Parses the provided XML text into a {@link Document}, using a Guava cache
     * to avoid re-parsing the same XML content multiple times.
     *
     * @param xmlText the XML text to parse.
     * @return the parsed {@link Document}.
     * @throws DocumentException if the XML is invalid.
     */
    public static Document parse(String xmlText) throws DocumentException {
        try {
            return documentCache.get(xmlText, () -> parseText(xmlText));
        } catch (ExecutionException e) {
            // A parse error is unwrapped and rethrown as is, and any other loader failure is
            // wrapped in a RuntimeException.
            if (e.getCause() instanceof DocumentException) {
                throw (DocumentException) e.getCause();
            }
            throw new RuntimeException(e);
        }
    }

    private static Document parseText(String text) throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            // External entities and external DTD loading are turned off, and a reader that rejects
            // these features fails as a DocumentException.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e.getMessage(), e);
        }
        // Any entity the reader still asks to resolve gets empty input.
        reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        return reader.read(new InputSource(new StringReader(text)));
    }
}
