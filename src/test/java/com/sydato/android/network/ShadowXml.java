/*
 * Stands in for android.util.Xml.parse(String, ContentHandler) under Robolectric. Each call builds
 * a fresh JVM SAX reader, attaches the caller's handler and feeds it the whole string, so the
 * handler gets its callbacks in document order on the calling thread.
 */
package com.sydato.android.network;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Robolectric's host has no native Expat, which android.util.Xml's SAX parse runs on (the redeem
 * answer is read with it). This parses with the JVM's SAX parser instead, namespace-aware as
 * Expat is, so handlers see the same local names.
 */
@Implements(Xml.class)
public class ShadowXml {

    @Implementation
    protected static void parse(String xml, ContentHandler contentHandler) throws SAXException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Without namespace awareness a SAX reader may pass empty local names to startElement,
            // so handlers that match on localName would see nothing.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(contentHandler);
            reader.parse(new InputSource(new StringReader(xml)));
        } catch (IOException | ParserConfigurationException e) {
            // I/O and parser configuration errors become an AssertionError that fails the test at
            // once. A SAXException from malformed XML is not caught and reaches the caller, as the
            // signature declares.
            throw new AssertionError(e);
        }
    }
}
