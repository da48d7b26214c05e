/*
 * Stand-in for an Android repackaging of Apache Xerces (the "mf." packages), which no registry
 * here serves. Only the members that XmlValidator calls; the validation itself is done by the
 * real Xerces (xerces:xercesImpl).
 */
package mf.javax.xml.transform;

public interface Source {
    /** The same source as the JDK's transform API takes it. */
    javax.xml.transform.Source toJaxpSource();
}
