/*
 * Stand-in for an Android repackaging of Apache Xerces (the "mf." packages), which no registry
 * here serves. Only the members that XmlValidator calls; the validation itself is done by the
 * real Xerces (xerces:xercesImpl).
 */
package mf.javax.xml.transform.stream;

import java.io.InputStream;

import mf.javax.xml.transform.Source;

public class StreamSource implements Source {
    private final InputStream inputStream;

    public StreamSource(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    @Override
    public javax.xml.transform.Source toJaxpSource() {
        return new javax.xml.transform.stream.StreamSource(inputStream);
    }
}
