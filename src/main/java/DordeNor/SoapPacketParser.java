/*
 * Turns a SOAP response body into entries on the request's _input attribute. create clears that
 * attribute, marks it with @soap, and feeds the response text to a strict XmlParser. The parser's
 * handler collects the text between element start and end events. At each end tag that text is
 * stored under the element name with a running number, and again under the name without its
 * namespace prefix.
 */
package DordeNor;

import java.io.IOException;

class SoapPacketParser implements StatementFactory {

    /**
     * Builds the error message reported for a parse failure.
     */
    private String formatParseError(Throwable e) {
        // Joins the exception message and ConfigUtil.errorDetail(e) on separate lines; both
        // failure paths use it.
        String diagnostics = e.getMessage() + "\r\n" + ConfigUtil.errorDetail(e);
        return "Failure parsing SOAP: " + diagnostics;
    }

    private void parseSoapPacket(String soapResponse,
                         Attribute attribute) throws ServiceException {
        try {
            /* Parse the response SOAP packet. */
            ParseHandler responseHandler = new SoapContentHandler(attribute);
            XmlParser parser = new XmlParser(responseHandler, new Object());
            // Parsing is strict, and any throwable from the parser is rethrown as a
            // ServiceException with code rsb:parse_soap_packet.
            parser.setLenient(false);
            parser.parse(soapResponse);
        } catch (Throwable e) {
            throw new ServiceException("rsb:parse_soap_packet", formatParseError(e));
        }
    }

    @Override
    public Attribute create(RequestContext inputContext,
                       ResponseBody response) throws ServiceException {
        Attribute attr = inputContext.getItem("_input");
        attr.removeAttributes("*");
        attr.set("@soap", "@soap");
        /* Parse the soap body. */
        try {
            // Reading the body text can throw IOException, which is reported under
            // rsb:soap_input_check instead of the parse code.
            parseSoapPacket(response.getText(), attr);
        } catch (IOException e) {
            throw new ServiceException("rsb:soap_input_check", formatParseError(e));
        }
        return attr;
    }

    private class SoapContentHandler implements ParseHandler {
        private Attribute target;
        /**
         * Holds the text seen since the last element start; it is cleared on each start and after
         * each end tag is stored.
         */
        private StringBuffer buffer = new StringBuffer(16);

        public SoapContentHandler(Attribute targetAttribute) {
            target = targetAttribute;
        }

        @Override
        public void onEntity(String name, String value) {
        }

        @Override
        public void onEndTag(String elementName) {
            if(!RsbUtils.isNullOrEmpty(elementName)) {
                try {
                    // Add the key#count combination of the element name.
                    int count = target.count(elementName);
                    // The number is one more than target.count(name); for example, if count
                    // returns 0 for "soap:Body", the key becomes "soap:Body#1".
                    String key = elementName + '#' + (count + 1);
                    target.set(key, buffer.toString());

                    // Add the key#count combination of the element name without namespace prefix.
                    int colon = elementName.indexOf(":");
                    if(colon != -1) {
                        elementName = elementName.substring(colon + 1);
                        count = target.count(elementName);
                        key = elementName + '#' + (count + 1);
                        target.set(key, buffer.toString());
                    }

                    // Clearing here means a parent element stores only the text that follows its
                    // last child.
                    buffer.setLength(0);
                } catch(Throwable e) {
                }
            }
        }

        @Override
        public void onStartTag(String playId) {
        }

        @Override
        public void onComment(String playId) {
        }

        @Override
        public void onList(String playId, String[] words) {
        }

        @Override
        public void onCdata(String playId) {
        }

        @Override
        public void onError(int ch, String playId) {
        }

        @Override
        public void onProcessingInstruction(String ch) {
        }

        @Override
        public void onEmptyElement(String namespace, String playId, String urn, boolean empty) {
        }

        @Override
        public void onAttributeValue(String playId, String bookmark) {
        }

        @Override
        public void onElement(String playId, String recordedVoicePath, String bookmark, boolean cancelled) {
            // An element start discards any text collected so far.
            buffer.setLength(0);
        }

        @Override
        public void onText(String recordedVoicePath) {
            buffer.append(recordedVoicePath);
        }
    }
}
