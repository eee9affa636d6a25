/*
 * Collects namespace attributes and header and body fragments, then renders them into a SOAP
 * envelope through XmlRequestWriter. toXml writes the namespaces as attributes of soap:Envelope,
 * then the headers and bodies in the order they were added. executeSoap sends the request through
 * the inherited invoke. recordError turns a response containing a SOAP fault into an error.
 */
package DordeNor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SoapEnvelopeBuilder extends SoapHandler {
    /**
     * The name and value vectors are parallel: entry i of a names vector pairs with entry i of its
     * values vector.
     */
    private Vector headerNames = new Vector();
    private Vector headerValues = new Vector();
    private Vector bodyNames = new Vector();
    private Vector bodyValues = new Vector();
    private Hashtable namespaces = new Hashtable();

    private XmlRequestWriter xmlBuilder = new XmlRequestWriter();

    public SoapEnvelopeBuilder(Request3 connection) throws ConfigException {
        super(connection);
    }

    public void addDefaultNamespaces() {
        namespaces.put("xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
    }

    public String toXml() throws ConfigException {
        Enumeration enNamespaces;
        // The default soap namespace is put on every call, replacing any earlier xmlns:soap value;
        // Hashtable order means the attributes are not written in insertion order.
        addDefaultNamespaces();
        enNamespaces = namespaces.keys();
        while (enNamespaces.hasMoreElements()) {
            String namespaceName = (String)enNamespaces.nextElement();
            xmlBuilder.add("soap:Envelope@" + namespaceName, (String)namespaces.get(namespaceName));
        }

        for (int i = 0; i < headerNames.size(); i++) {
            xmlBuilder.add("soap:Envelope/soap:Header/" + (String)headerNames.get(i),
                    (String)headerValues.get(i));
        }

        for (int i = 0; i < bodyNames.size(); i++) {
            xmlBuilder.add("soap:Envelope/soap:Body/" + (String)bodyNames.get(i),
                    (String)bodyValues.get(i));
        }

        return xmlBuilder.toString();
    }

    public void addNamespace(String namespace, String location) {
        namespaces.put(namespace, location);
    }

    public void addHeader(String name, String xml) {
        headerNames.add(name);
        headerValues.add(xml);
    }

    public void addBody(String name, String xml) {
        bodyNames.add(name);
        bodyValues.add(xml);
    }

    public void executeSoap(String url, Hashtable headers, String resultXPath, boolean useGet) throws ConfigException {
        if (ConfigUtil.isBlank(resultXPath)) {
            // A blank XPath defaults to "/Envelope".
            resultXPath = "/Envelope";
        }
        invoke(url, headers, resultXPath, useGet);
    }

    @Override
    public void recordError(String source) {
        // Only the first error is kept.
        if (error != null) {
            return;
        }

        try {
            String bufferValue = responseBuffer.toString();

            // A "<soap:fault>" in the buffered response, matched case-insensitively, becomes the
            // error; a failure while reading the buffer becomes the error itself. The base
            // handling runs in every case except when an error was already recorded.
            if (bufferValue.toLowerCase().contains("<soap:fault>")) {
                error = new EngineRuntimeException("SOAP Fault: " + source);
            }
        } catch (Exception e) {
            error = e;
        }
        
        super.recordError(source);
    }
}
