/*
 * Sends the API call named by the operationname attribute and reads only the Errors part of the
 * response. The XML body is built from inputs that are mapped to element paths. The shared params
 * are filled in order, then passed to configure before the response is read and Success is
 * reported.
 */
package DordeNor;

import java.util.Vector;

/**
 * A request whose response is read for its errors only.
 */
public class ErrorOnlyRequest extends ApiRequest implements Command2 {
	private final Vector<String[]> errorMappings = new Vector<String[]>();

	/**
	 * Executes the request and marks the result as successful.
	 */
	@Override
	public void execute(Request3 r) throws ServiceException {
		initialize(r);
		// The mappings must be filled before buildParameters reads them on the next lines.
		initErrorMappings(r);

		this.params.set("callname", r.getAttribute("operationname"));
		this.params.set("postdata", buildRequestXml(this.params, buildParameters(r, errorMappings)));
		this.params.set("url", this.params.get("TraidingApiUrl"));
		// Limits response reading to the Errors path and keeps only long messages.
		this.params.set("relativexpath", "Errors/");
		this.params.set("onlyLongMessage", "true");

		configure(this.params);

		// read the response
		r.readResponse(new PaginatedDataHandler(), this.params);
		// Success is set to True whenever readResponse returns without throwing.
		r.setOutput("Success", "True");

		r.finish();
	}

	private void initErrorMappings(Request3 context) throws ConfigException {
		int count = context.getInputs().getCount("VariationSpecificName");

		errorMappings.add(new String[] {"Action", "Action"});
		errorMappings.add(new String[] {"ItemId", "ItemID"});
		errorMappings.add(new String[] {"NoteText", "NoteText"});
		errorMappings.add(new String[] {"OrderLineItemId", "OrderLineItemID"});
		errorMappings.add(new String[] {"SKU", "SKU"});
		errorMappings.add(new String[] {"TransactionId", "TransactionID"});

		for (int i = 1; i <= count; i++) {
			// Input numbering starts at one and list indexes start at zero. With a count of 2,
			// VariationSpecificName#1 maps to NameValueList[0]/Name and #2 maps to
			// NameValueList[1]/Name.
			errorMappings.add(new String[] {"VariationSpecificName#" + i, "VariationSpecifics/NameValueList[" + (i - 1) + "]/Name"});
			errorMappings.add(new String[] {"VariationSpecificValue#" + i, "VariationSpecifics/NameValueList[" + (i - 1) + "]/Value"});
		}
	}

	@Override
	public String getInfo() {
		return "";
	}
}
