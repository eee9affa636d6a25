/*
 * Exposes the current request's response as named properties under the _response prefix: reads
 * return the redirect target or buffering flag, and writes set headers, status, redirects or
 * buffering, or stream file, base64 or text bytes into the response. The response comes from the
 * user taken from SecurityContext when the instance is built; if there was none, reads return null
 * and writes do nothing.
 */
package DordeNor;

import java.io.IOException;
import java.util.Vector;

class ResponseProperties extends AttributeProviderBase {
	public static final String RESPONSE_PREFIX = "_response";
	/**
	 * Holds the name passed to withName; starts as the wildcard.
	 */
	public String target = "*";

	private RequestContext connection = null;

	private UserInfo responseHolder = null;

	public ResponseProperties(RequestContext connection) {
		this.connection = connection;
		// Captured once here, so a copy made by withName picks up whichever user is current at
		// that moment.
		responseHolder = SecurityContext.getCurrent();
		itemName = RESPONSE_PREFIX;
	}

	@Override
	public ItemData withName(String name, boolean ignoreCase) {
		ResponseProperties ram = new ResponseProperties(this.connection);
		ram.target = name;
		return ram;
	}

	@Override
	public String getProperty(String name, boolean prefixed) {
		String type = "";

		// A name such as header:Location is split into a lowercased type and the bare property
		// name; only the bare name is matched below.
		int p = name.indexOf(':');
		if (p != -1) {
			type = name.substring(0, p).toLowerCase();
			name = name.substring(p + 1);
		}

		String v = null;
		if (name.equals("redirect")) {
			if (responseHolder != null)
				v = responseHolder.getResponse().getRedirect();
		} else if (name.equals("buffer")) {
			if (responseHolder != null)
				v = responseHolder.getResponse().getBuffer() + "";
		}

		return v;
	}

	@Override
	public Vector getPropertyNames(String filter, boolean filter_prefixed) {
		if (filter == null)
			filter = "*";

		Vector list = new Vector();

		String filterStr = "";

		// The same four names are returned whatever the filter.
		String[] props = new String[] { "writefile", "header", "redirect", "statuscode" };

		for (int i = 0; i < props.length; i++)
			list.add(props[i]);

		return list;
	}

	@Override
	public void putProperty(String name, String value) throws ServiceException {
		String type = "";
		String propName = name;

		int p = name.indexOf(':');
		if (p != -1) {
			type = name.substring(0, p).toLowerCase();
			propName = name.substring(p + 1);
		}

		// This check is separate from the chain below, so a header whose name is also a keyword,
		// such as header:write, additionally runs that keyword's action.
		if (type.equals("header") && responseHolder != null)
			responseHolder.getResponse().setHeader(propName, value);

		if (propName.equals("statuscode")) {
			if (responseHolder != null)
				responseHolder.getResponse().setStatusCode((int) ValueParser.parseLong(value));

		} else if (propName.equals("statusdescription")) {
			if (responseHolder != null)
				responseHolder.getResponse().setStatusDescription(value);

		} else if (propName.equals("redirect")) {
			if (responseHolder != null) {
				try {
					responseHolder.getResponse().redirect(value);
				} catch (IOException e) {
					// I/O failures are rethrown as ServiceException keyed by the property, e.g.
					// _response.redirect.
					throw new ServiceException("_response.redirect",
							"Could not redirect." + ApplicationException.messageOf(e));
				}
			}

		} else if (propName.equals("writefile")) {
			if (responseHolder != null) {
				// The path is resolved against the connection before the file is streamed into the
				// response.
				value = RsbUtils.resolvePath(connection, value);
				try {
					responseHolder.getResponse().writeFile(value);
				} catch (IOException e) {
					throw new ServiceException("_response.writefile",
							"Could not write the file to response." + ApplicationException.messageOf(e));
				}
			}

		} else if (propName.equals("writebase64")) {
			if (responseHolder != null) {
				byte[] b = RsbUtils.decodeBase64(value);
				try {
					responseHolder.getResponse().write(b, 0, b.length);
				} catch (IOException e) {
					throw new ServiceException("_response.writebase64",
							"Could not write the file to response." + ApplicationException.messageOf(e));
				}
			}

		} else if (propName.equals("buffer")) {
			if (responseHolder != null) {
				responseHolder.getResponse().setBuffer(ValueParser.parseBoolean(value));
			}
		} else if (propName.equals("write")) {
			if (responseHolder != null) {
				byte[] b = StringUtil.toBytes(value);
				try {
					responseHolder.getResponse().write(b, 0, b.length);
				} catch (IOException e) {
					throw new ServiceException("_response.write",
							"Could not write the data to response." + ApplicationException.messageOf(e));
				}
			}
		}
	}

}
