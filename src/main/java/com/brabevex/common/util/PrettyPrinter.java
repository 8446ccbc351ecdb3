/*
 * Reformats JSON and XML text into indented form. Each result is cached by its exact input, up to
 * 100 entries per cache, evicted by size only, so repeated input is formatted once. JSON is read
 * through JsonUtil into generic maps and lists, then written back with a shared
 * DefaultPrettyPrinter. XML is parsed by dom4j with external entities and DTD loading turned off,
 * then written with four-space indentation.
 */
package com.brabevex.common.util;

import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.common.base.Strings;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class PrettyPrinter {

    private static final Cache<String, String> jsonCache = CacheBuilder.newBuilder()
            .maximumSize(100)
            .build();
    private static final Cache<String, String> xmlCache = CacheBuilder.newBuilder()
            .maximumSize(100)
            .build();

    static final DefaultPrettyPrinter printer = new DefaultPrettyPrinter();

    static {
        // By default array elements stay on one line; this indenter puts each element on its own
        // line.
        printer.indentArraysWith(DefaultIndenter.SYSTEM_LINEFEED_INSTANCE);
    }

    public static String formatJson(String json) throws Exception {
        try {
            return jsonCache.get(json, new Callable<String>() {
                @Override
                public String call() throws Exception {
                    String pure = TextUtils.removeLineBreaks(json);
                    // Blank input is returned unchanged instead of being parsed.
                    if (Strings.isNullOrEmpty(pure.trim())) {
                        return json;
                    }
                    // Floats come back as BigDecimal, as set in JsonUtil, so a value like 1.10 is
                    // written back as 1.10, not 1.1.
                    Object jsonObject = JsonUtil.getInstance().readValue(pure, Object.class);
                    return JsonUtil.getInstance().writer().with(printer).with((SerializationFeature.INDENT_OUTPUT)).writeValueAsString(jsonObject);
                }
            });
        } catch (ExecutionException e) {
            // Checked failures from the loader, such as a JSON parse error, arrive wrapped here.
            // Unchecked ones pass as Guava's UncheckedExecutionException instead.
            throw new Exception("Error occurred while formatting JSON", e);
        }
    }

    public static String formatXml(String xmlString) throws Exception {
        try {
            return xmlCache.get(xmlString, () -> {
                // Empty input is returned as is.
                if (!Strings.isNullOrEmpty(xmlString)) {
                    String pure = xmlString.trim();
                    pure = TextUtils.removeLineBreaks(pure);
                    OutputFormat outputFormat = OutputFormat.createPrettyPrint();
                    outputFormat.setIndentSize(4);
                    // The XML declaration is written only if the input began with one.
                    outputFormat.setSuppressDeclaration(!pure.startsWith("<?xml "));
                    outputFormat.setEncoding("UTF-8");

                    Document document = parseText(pure);

                    StringWriter sw = new StringWriter();

                    XMLWriter xmlWriter = new XMLWriter(sw, outputFormat);
                    xmlWriter.write(document);
                    pure = sw.toString();
                    pure = TextUtils.removeBlankLines(pure);
                    return pure;
                }
                return xmlString;
            });
        } catch (ExecutionException e) {
            throw new Exception("Error occurred while formatting XML", e);
        }
    }

    private static Document parseText(String text) throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // A reader that rejects a feature fails as a DocumentException, so callers handle one
            // exception type.
            throw new DocumentException(e.getMessage(), e);
        }
        // Any entity still resolved gets empty content instead of being fetched.
        reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        return reader.read(new InputSource(new StringReader(text)));
    }

}
