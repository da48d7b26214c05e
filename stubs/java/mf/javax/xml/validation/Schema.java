/*
 * Stand-in for an Android repackaging of Apache Xerces (the "mf." packages), which no registry
 * here serves. Only the members that XmlValidator calls; the validation itself is done by the
 * real Xerces (xerces:xercesImpl).
 */
package mf.javax.xml.validation;

public class Schema {
    private final javax.xml.validation.Schema schema;

    public Schema(javax.xml.validation.Schema schema) {
        this.schema = schema;
    }

    public Validator newValidator() {
        return new Validator(schema.newValidator());
    }
}
