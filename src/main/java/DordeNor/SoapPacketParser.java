package DordeNor;

import java.io.IOException;

class SoapPacketParser implements StatementFactory {

    /**
     * Builds the error message reported for a parse failure.
     */
    private String formatParseError(Throwable e) {
        String diagnostics = e.getMessage() + "\r\n" + RsbUtils.a(e);
        return "Failure parsing SOAP: " + diagnostics;
    }

    private void parseSoapPacket(String soapResponse,
                         Attribute attribute) throws ServiceException {
        try {
            /* Parse the response SOAP packet. */
            ParseHandler responseHandler = new SoapContentHandler(attribute);
            XmlParser parser = new XmlParser(responseHandler, new Object());
            parser.l(false);
            parser.s(soapResponse);
        } catch (Throwable e) {
            throw new ServiceException("rsb:parse_soap_packet", formatParseError(e));
        }
    }

    @Override
    public Attribute create(RequestContext inputContext,
                       ResponseBody response) throws ServiceException {
        Attribute attr = inputContext.h("_input");
        attr.b("*");
        attr.a("@soap", "@soap");
        /* Parse the soap body. */
        try {
            parseSoapPacket(response.p(), attr);
        } catch (IOException e) {
            throw new ServiceException("rsb:soap_input_check", formatParseError(e));
        }
        return attr;
    }

    private class SoapContentHandler implements ParseHandler {
        private Attribute target;
        private StringBuffer buffer = new StringBuffer(16);

        public SoapContentHandler(Attribute targetAttribute) {
            target = targetAttribute;
        }

        @Override
        public void a(String name, String value) {
        }

        @Override
        public void a(String namespace, String elementName, String qualifiedName, boolean flag) {
            if(!RsbUtils.a(elementName)) {
                try {
                    // Add the key#count combination of the element name.
                    int count = target.h(elementName);
                    String key = elementName + '#' + (count + 1);
                    target.a(key, buffer.toString());

                    // Add the key#count combination of the element name without namespace prefix.
                    int colon = elementName.indexOf(":");
                    if(colon != -1) {
                        elementName = elementName.substring(colon + 1);
                        count = target.h(elementName);
                        key = elementName + '#' + (count + 1);
                        target.a(key, buffer.toString());
                    }

                    buffer.setLength(0);
                } catch(Throwable e) {
                }
            }
        }

        @Override
        public void b(String playId) {
        }

        @Override
        public void c(String playId) {
        }

        @Override
        public void a(String playId, String[] words) {
        }

        @Override
        public void d(String playId) {
        }

        @Override
        public void a(int ch, String playId) {
        }

        @Override
        public void e(String ch) {
        }

        @Override
        public void f(String playId) {
        }

        @Override
        public void b(String playId, String bookmark) {
        }

        @Override
        public void b(String playId, String recordedVoicePath, String bookmark, boolean cancelled) {
            buffer.setLength(0);
        }

        @Override
        public void a(String recordedVoicePath) {
            buffer.append(recordedVoicePath);
        }
    }
}
