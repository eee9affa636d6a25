package DordeNor;

import java.util.Vector;

/**
 * The WSDL (1.1, document/literal over SOAP 1.1) of an operation, built from its <code>info</code>: a request
 * element with one element per input, a response element with a row element per output row.
 */
public class WsdlBuilder {

	private static final String XS = "http://www.w3.org/2001/XMLSchema";

	public String build(OperationInfo info, ItemData params) {
		String op = info.getDisplayName();
		String tns = "http://www.rssbus.com/ns/rsbscript/2/" + op;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append("<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\"")
				.append(" xmlns:xs=\"").append(XS).append("\" xmlns:tns=\"").append(RsbUtils.escapeXml(tns))
				.append("\" targetNamespace=\"").append(RsbUtils.escapeXml(tns)).append("\">\n");
		if (!ConfigUtil.isNullOrEmpty(info.getDescription())) {
			sb.append("  <wsdl:documentation>").append(RsbUtils.escapeXml(info.getDescription())).append("</wsdl:documentation>\n");
		}
		sb.append("  <wsdl:types>\n    <xs:schema elementFormDefault=\"qualified\" targetNamespace=\"").append(RsbUtils.escapeXml(tns)).append("\">\n");
		sb.append("      <xs:element name=\"").append(op).append("\">\n        <xs:complexType><xs:sequence>\n");
		appendElements(sb, info.getInputs(), true, "          ");
		sb.append("        </xs:sequence></xs:complexType>\n      </xs:element>\n");
		sb.append("      <xs:element name=\"").append(op).append("Response\">\n        <xs:complexType><xs:sequence>\n");
		sb.append("          <xs:element name=\"row\" minOccurs=\"0\" maxOccurs=\"unbounded\">\n            <xs:complexType><xs:sequence>\n");
		appendElements(sb, info.getOutputs(), false, "              ");
		sb.append("            </xs:sequence></xs:complexType>\n          </xs:element>\n");
		sb.append("        </xs:sequence></xs:complexType>\n      </xs:element>\n");
		sb.append("    </xs:schema>\n  </wsdl:types>\n");
		sb.append("  <wsdl:message name=\"").append(op).append("In\"><wsdl:part name=\"parameters\" element=\"tns:").append(op).append("\"/></wsdl:message>\n");
		sb.append("  <wsdl:message name=\"").append(op).append("Out\"><wsdl:part name=\"parameters\" element=\"tns:").append(op).append("Response\"/></wsdl:message>\n");
		sb.append("  <wsdl:portType name=\"").append(op).append("PortType\">\n    <wsdl:operation name=\"").append(op).append("\">\n");
		sb.append("      <wsdl:input message=\"tns:").append(op).append("In\"/>\n      <wsdl:output message=\"tns:").append(op).append("Out\"/>\n");
		sb.append("    </wsdl:operation>\n  </wsdl:portType>\n");
		sb.append("  <wsdl:binding name=\"").append(op).append("Binding\" type=\"tns:").append(op).append("PortType\">\n");
		sb.append("    <soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>\n");
		sb.append("    <wsdl:operation name=\"").append(op).append("\">\n      <soap:operation soapAction=\"").append(RsbUtils.escapeXml(tns)).append("\"/>\n");
		sb.append("      <wsdl:input><soap:body use=\"literal\"/></wsdl:input>\n      <wsdl:output><soap:body use=\"literal\"/></wsdl:output>\n");
		sb.append("    </wsdl:operation>\n  </wsdl:binding>\n");
		sb.append("  <wsdl:service name=\"").append(op).append("\">\n    <wsdl:port name=\"").append(op).append("Port\" binding=\"tns:").append(op).append("Binding\">\n");
		sb.append("      <soap:address location=\"").append(RsbUtils.escapeXml(RsbUtils.getBaseUrl())).append("\"/>\n");
		sb.append("    </wsdl:port>\n  </wsdl:service>\n</wsdl:definitions>\n");
		return sb.toString();
	}

	private static void appendElements(StringBuilder sb, Vector params, boolean inputs, String indent) {
		for (int i = 0; i < params.size(); i++) {
			ParamDef p = (ParamDef) params.elementAt(i);
			AttrDef ad = RsbUtils.parseAttribute(p.name);
			if (ad == null || ad.isHidden) {
				continue;
			}
			sb.append(indent).append("<xs:element name=\"").append(RsbUtils.escapeXml(ad.altName)).append("\" type=\"xs:")
					.append(xsType(p.dataType)).append("\"");
			if (!inputs || !p.required) {
				sb.append(" minOccurs=\"0\"");
			}
			if (ad.isCollection) {
				sb.append(" maxOccurs=\"unbounded\"");
			}
			sb.append("/>\n");
		}
	}

	private static String xsType(String dataType) {
		if (dataType == null) {
			return "string";
		}
		String t = dataType.toLowerCase();
		if (t.equals("int") || t.equals("integer") || t.equals("long") || t.equals("decimal") || t.equals("double")
				|| t.equals("float") || t.equals("boolean") || t.equals("date") || t.equals("time")) {
			return t.equals("int") ? "integer" : t;
		}
		return t.equals("datetime") ? "dateTime" : "string";
	}
}
