/*
 * Stand-in for an Android repackaging of Apache Xerces (the "mf." packages), which no registry
 * here serves. Only the members that XmlValidator calls; the validation itself is done by the
 * real Xerces (xerces:xercesImpl).
 */
package mf.org.apache.xerces.jaxp.validation;

import org.xml.sax.SAXException;

import mf.javax.xml.transform.Source;
import mf.javax.xml.validation.Schema;
import mf.javax.xml.validation.SchemaFactory;

public class XMLSchemaFactory extends SchemaFactory {
    private final org.apache.xerces.jaxp.validation.XMLSchemaFactory factory =
            new org.apache.xerces.jaxp.validation.XMLSchemaFactory();

    @Override
    public Schema newSchema(Source schemaSource) throws SAXException {
        return new Schema(factory.newSchema(schemaSource.toJaxpSource()));
    }
}
