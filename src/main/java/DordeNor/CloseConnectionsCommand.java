/*
 * Releases kept-alive HTTP connections for a connection id. If any iteratorid values are given,
 * only those keys are released; otherwise everything under the connection id as a prefix is
 * released.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.List;

public class CloseConnectionsCommand implements Command2 {

    public CloseConnectionsCommand() {
    }

	@Override
	public String describe() {
		final StringBuilder sb = new StringBuilder();
		sb.append("<rsb:info desc='Close the alive http connections.'>");
	    sb.append("<input name='connectionid' desc='The connection id.' required='true' />");
	    sb.append("<input name='iteratorid#' desc='The iterator ids.' />");
		sb.append("</rsb:info>");
		return sb.toString();
	}

	@Override
    public void execute(final Request3 req) throws ConfigException {
		final ConfigSource config = req.getConfig();
		// The number of iteratorid values decides between releasing specific keys and releasing by
		// prefix.
		final int idCount = config.getCount("iteratorid");
		if (idCount > 0) {
			List<String> keys = new ArrayList<String>();
			for (int i = 0; i < idCount; i++) {
				keys.add(config.getValue("iteratorid", i));
			}
			HttpConnector.releaseKeys(req.getString("connectionid"), keys);
		}
		else {
			HttpConnector.releaseByPrefix(req.getString("connectionid"));
		}
	}
}
