package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * What a data source can do of a query: its status and the parts it leaves to the in-memory evaluation
 * (UnsupportedFeature values, or the expressions, columns and tables it cannot evaluate).
 */
public class EvaluationResult {

	private final EvaluationStatus status;
	private final List<Object> unsupported;

	public EvaluationResult(EvaluationStatus status, List<Object> unsupported) {
		this.status = status;
		this.unsupported = unsupported == null ? new ArrayList<Object>() : unsupported;
	}

	public EvaluationStatus getStatus() {
		return status;
	}

	public List<Object> getUnsupported() {
		return unsupported;
	}

	/**
	 * Whether the data source leaves a part of SQL (a capability name) to the in-memory evaluation.
	 */
	public boolean isUnsupported(String capability) {
		if (status == EvaluationStatus.None) {
			return true;
		}
		for (Object o : unsupported) {
			if (o instanceof UnsupportedFeature && ((UnsupportedFeature) o).getCapability().equalsIgnoreCase(capability)) {
				return true;
			}
		}
		return false;
	}
}
