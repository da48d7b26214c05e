/*
 * Stand-in for an Android repackaging of Apache Xerces (the "mf." packages), which no registry
 * here serves. Only the members that XmlValidator calls; the validation itself is done by the
 * real Xerces (xerces:xercesImpl).
 */
package mf.javax.xml.validation;

import java.io.IOException;

import org.xml.sax.SAXException;

import mf.javax.xml.transform.Source;

public class Validator {
    private final javax.xml.validation.Validator validator;

    public Validator(javax.xml.validation.Validator validator) {
        this.validator = validator;
    }

    /** Returns when the source conforms and throws SAXException (with its line) when it does not. */
    public void validate(Source source) throws SAXException, IOException {
        validator.validate(source.toJaxpSource());
    }
}
