package DordeNor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Lists the attributes held in the profile, with the connectors and operations that use them.
 */
public class ProfileAttributeLister implements NamedOperation, RowListener {
	/**
	 * Attributes set in the profile, keyed by name; the TreeMap keeps the output sorted by name.
	 */
	SortedMap attributesByName = new TreeMap();
	/**
	 * Attributes that operations use but the profile does not set; their entries keep an empty
	 * value.
	 */
	SortedMap pendingAttributesByName = new TreeMap();

	@Override
	public String getInfo() {
		return "" +
			"<rsb:info desc='Shows the attributes held in the profile.'>" +
			"<ns prefix='rsb' name='http://ns.example/ns?RsbOps/v2/'/>" +
			"<input name=mask desc='The pattern to use to filter profile attributes.' default='*'/>" +
			"<input name=source desc='The profile to be listed.' values='set, missing' default='set'/>" +
			"<output name=name desc='The name of the profile attribute.'/>" +
			"<output name=value desc='The current value of the profile attribute.'/>" +
			"<output name=connector# desc='The connectors that use this profile entry.'/>" +
			"<output name=operation# desc='The operations that use this profile entry.'/>" +
			"</rsb:info>";
	}

	@Override
	public void execute(RequestParams params) throws ServiceException {
		ItemData profile = null;

		RequestContext ctx = params;
		String mask = params.getParameter("mask");
		String source = params.getParameter("source");

		profile = ctx.getItemData("_profile");
		Vector values = profile.listNames("*");

		// Collect the attributes currently set in the profile.
		for (int i = 0; i < values.size(); i++) {
			// Extract the data from the vector.
			ProfileEntry entry = new ProfileEntry();
			String name = (String)values.get(i);
			entry.name = name;
			entry.value = profile.getValue(name);

			// This map must be filled before the operations are listed, so processRow attaches
			// each use to a set attribute instead of creating a pending one.
			attributesByName.put(name, entry);
		}

		// List all the operations so we can examine the parameters to see what ones use which attributes.
		params.executeOperation("rsbListOperations?listsource=true", null, this, null);

		// Any source value other than "missing" lists the set attributes.
		if (source.equals("missing")) {
			// Only list the attributes that are used but not set in the profile.
			attributesByName = new TreeMap(pendingAttributesByName);
		}

		// Output every attribute matching the mask, sorted by name.
		Iterator iter = attributesByName.values().iterator();
		while (iter.hasNext()) {
			ProfileEntry entry = (ProfileEntry)iter.next();

			// Check to see if this value matches the pattern provided.
			if (!RsbUtils.matchesPattern(entry.name, mask))
				continue;

			params.addOutput("name", entry.name);
			params.addOutput("value", entry.value);
			// Add the connectors that use this attribute.
			for (int j = 0; j < entry.connectors.size(); j++)
				params.addOutput("connector#", (String)entry.connectors.get(j));
			// Add the operations that use this attribute.
			for (int j = 0; j < entry.operations.size(); j++)
				params.addOutput("operation#", (String)entry.operations.get(j));

			params.endRow();
		}
	}

	/**
	 * Called for each operation row. rsb:source holds comma-separated attribute names; each use
	 * adds one connector and one operation, so repeated uses are kept.
	 */
	@Override
	public void processRow(Cookie info) throws ConfigException {
		// The profile attributes this operation uses.
		String attrs = info.getAttribute("rsb:source");
		if (attrs != null) {
			Vector list = RsbUtils.split(attrs, ",");
			for (int j = 0; j < list.size(); j++) {
				ProfileEntry entry;
				// Add it to the attribute/function map.
				if ((entry = (ProfileEntry)attributesByName.get((String)list.get(j))) == null) {
					// Next see if this key is already pending.
					if ((entry = (ProfileEntry)pendingAttributesByName.get((String)list.get(j))) == null) {
						entry = new ProfileEntry();
						pendingAttributesByName.put((String)list.get(j), entry);
					}
				}

				entry.name = (String)list.get(j);
				entry.connectors.add(info.getAttribute("rsb:connector"));
				entry.operations.add(info.getAttribute("rsb:shortname"));
			}
		}
	}

	class ProfileEntry {
		public ArrayList connectors = new ArrayList();
		public ArrayList operations = new ArrayList();
		public String value = "";
		public String name = "";
	}
}
