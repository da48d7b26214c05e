/*
 * Stand-in for an Android repackaging of Apache Xerces (the "mf." packages), which no registry
 * here serves. Only the members that XmlValidator calls; the validation itself is done by the
 * real Xerces (xerces:xercesImpl).
 */
package mf.javax.xml.validation;

import org.xml.sax.SAXException;

import mf.javax.xml.transform.Source;

public abstract class SchemaFactory {
    public abstract Schema newSchema(Source schemaSource) throws SAXException;
}
