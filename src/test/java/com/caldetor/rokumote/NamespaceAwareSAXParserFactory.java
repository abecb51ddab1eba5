/*
 * Wraps the JDK's default SAX factory with namespace awareness switched on, and forwards parser
 * creation and feature settings to it. RokuDevice.setData's SAXParserFactory.newInstance()
 * therefore yields parsers that fill localName.
 */
package com.caldetor.rokumote;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The host's SAX parser for the Robolectric runs: Android's SAXParserFactory
 * processes namespaces, so handlers get element names as localName; the
 * JDK's does not unless asked. Named in META-INF/services of the test resources.
 */
public class NamespaceAwareSAXParserFactory extends SAXParserFactory {
	/**
	 * newDefaultInstance skips the service lookup, so this factory never returns a new instance of
	 * itself here.
	 */
	private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

	public NamespaceAwareSAXParserFactory() {
		jdk.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return jdk.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		jdk.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return jdk.getFeature(name);
	}
}
