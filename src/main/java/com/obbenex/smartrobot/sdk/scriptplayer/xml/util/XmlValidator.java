package com.obbenex.smartrobot.sdk.scriptplayer.xml.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import mf.javax.xml.transform.Source;
import mf.javax.xml.transform.stream.StreamSource;
import mf.javax.xml.validation.Schema;
import mf.javax.xml.validation.SchemaFactory;
import mf.javax.xml.validation.Validator;
import mf.org.apache.xerces.jaxp.validation.XMLSchemaFactory;

import org.xml.sax.SAXException;

public class XmlValidator {

	/**
	 * xsd로 부터 xml validator 를 얻어온다
	 * 
	 * @param schemaSource
	 * @return
	 * @throws SAXException
	 */
	@SuppressWarnings("deprecation")
	private static Validator getValidatorFromSchema(Source schemaSource) throws SAXException {

		// The factory is created directly instead of through a SchemaFactory.newInstance lookup.
		SchemaFactory schemaFactory = new XMLSchemaFactory();

		// A malformed XSD fails here with SAXException, before any XML is read.
		Schema schema = schemaFactory.newSchema(schemaSource);

		// return the create Validator
		return schema.newValidator();

	}

	/**
	 * Validates an XML against XSD Schema
	 * 
	 * @param xsdPath
	 *            XSD Schema path
	 * @param xmlPath
	 *            XML file path to be validated
	 * @throws SAXException
	 * @throws IOException
	 */
	public static void validateXmlAgainstXsd(String xsdPath, String xmlPath) throws SAXException, IOException {

		// Both files are opened before validation starts; a missing path throws
		// FileNotFoundException, which is an IOException.
		try (InputStream xsdStream = new FileInputStream(xsdPath);
				InputStream xmlStream = new FileInputStream(xmlPath)) {
			validateXmlAgainstXsd(xsdStream, xmlStream);
		}
	}

	public static void validateXmlAgainstXsd(String xsdPath, InputStream xmlFileInputStream) throws SAXException,
			IOException {

		// Only the schema is opened from a path, and closed here; the XML stream comes from the
		// caller.
		try (InputStream xsdStream = new FileInputStream(xsdPath)) {
			validateXmlAgainstXsd(xsdStream, xmlFileInputStream);
		}
	}

	/**
	 * Validates an XML stream against an XSD Schema stream
	 * 
	 * @param xsdSchemaStream
	 * @param xmlFileInputStream
	 */
	public static void validateXmlAgainstXsd(InputStream xsdSchemaStream, InputStream xmlFileInputStream)
			throws SAXException, IOException {

		// get the Validator object
		Validator validator = getValidatorFromSchema(new StreamSource(xsdSchemaStream));

		// Returns normally when the XML conforms to the schema and throws SAXException when it
		// does not.
		Source xmlFileSource = new StreamSource(xmlFileInputStream);

		// perform the validation
		validator.validate(xmlFileSource);

	}
}
