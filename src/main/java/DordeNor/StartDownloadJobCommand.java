/*
 * Sends a startDownloadJob SOAP call to the bulk data URL from the config, using the job type and
 * UUID taken from the request. A SoapHandler parses the response and reports records back through
 * onRecord. The failed flag, set before parsing, decides whether each record becomes an output row
 * or is read for its error message.
 */
package DordeNor;

import java.util.ArrayList;

public class StartDownloadJobCommand extends ApiRequest implements DataListener, Command2 {

	/**
	 * Decides in onRecord between pushing a row and capturing the error text.
	 */
	private boolean failed;
	private String errorMessage;

	private static final String RESPONSE_PATH = "/startDownloadJobResponse/";

	@Override
	public void onColumns(final ArrayList<ConfigSource> arCfg)
			throws ConfigException {
	}

	@Override
	public void onRecord(final RequestParams req)
			throws ServiceException {
		if (!failed)
			req.pushRow();
		else
			errorMessage = req.getValues().get(
					"errorMessage_error_message");
	}

	@Override
	public void execute(final Request3 req)
			throws ConfigException {

		initialize(req);

		ArrayList pars = new ArrayList();

		// Both parameters are required; a null or empty value throws before any HTTP call is made.
		if (!StringUtil.isNullOrEmpty(req.getParameter("downloadJobType"))) {
			pars.add(new Parameter("downloadJobType", req.getParameter("downloadJobType")));

		} else {
			throw DriverMessages.createException("",
					"Paremeter [{0}] has a null value. Please provide a value other than null.",
					new Object[] { "DownloadJobType" });
		}

		if (!StringUtil.isNullOrEmpty(req.getParameter("UUID"))) {
			pars.add(new Parameter("UUID", req.getParameter("UUID")));
		} else {
			throw DriverMessages.createException("",
					"Paremeter [{0}] has a null value. Please provide a value other than null.",
					new Object[] { "UUID" });
		}

		config.set("callname", "startDownloadJob");
		SoapHandler sh = new SoapHandler(req);
		sh.setListener(this);

		HttpRequestConfig cfg = new HttpRequestConfig(config);
		// The operation name and the access token from the config travel as request headers.
		cfg.setVariable("X-EBAY-SOA-OPERATION-NAME",
				"startDownloadJob");
		cfg.setVariable("X-EBAY-SOA-SECURITY-TOKEN",
				config.get("accesstoken"));
		cfg.setAccept("application/soap+xml");
		cfg.setUrl(config.get("BulkDataApiUrl"));

		HttpRequestEngine htc = new HttpRequestEngine(cfg);

		htc.setRequestBody(buildRequestBody(config, pars));

		String res = (new ContentFetcher()).fetch(htc);

		sh.setContentType(htc.getContentType());
		htc.reset();

		// Reset on every call so an earlier failure does not mark a later response as an error.
		failed = false;

		// Failure is found by substring match. The response is still parsed so onRecord can
		// capture errorMessage, which is then put into the thrown message.
		if (res.indexOf("<ack>Failure</ack>") != -1) {
			failed = true;
			sh.parse(res, RESPONSE_PATH);

			throw DriverMessages.createException("500", "Error : "
					+ errorMessage, new Object[0]);
		}

		sh.parse(res, RESPONSE_PATH);

	}

	@Override
	public String getDescription() {
		return "";
	}

}
