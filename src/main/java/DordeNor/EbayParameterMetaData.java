package DordeNor;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of a prepared statement, or of a stored procedure, with the types known for them.
 */
public class EbayParameterMetaData implements ParameterMetaData {

	private final List<ParameterInfo> parameters;
	private final int[] modes;

	public EbayParameterMetaData(List<ParameterInfo> parameters) {
		this(parameters, null);
	}

	/**
	 * modes: the ParameterMetaData mode of each parameter, null when all are IN.
	 */
	public EbayParameterMetaData(List<ParameterInfo> parameters, int[] modes) {
		this.parameters = parameters == null ? new ArrayList<ParameterInfo>() : parameters;
		this.modes = modes;
	}

	private ParameterInfo parameter(int param) throws SQLException {
		if (param < 1 || param > parameters.size()) {
			throw new GeneralSQLException(Messages.format("Index out of range: The index must be between 1 and {0}.", parameters.size()));
		}
		return parameters.get(param - 1);
	}

	@Override
	public int getParameterCount() throws SQLException {
		return parameters.size();
	}

	@Override
	public int isNullable(int param) throws SQLException {
		parameter(param);
		return parameterNullable;
	}

	@Override
	public boolean isSigned(int param) throws SQLException {
		return SqlTypes.isNumeric(getParameterType(param));
	}

	@Override
	public int getPrecision(int param) throws SQLException {
		parameter(param);
		return 0;
	}

	@Override
	public int getScale(int param) throws SQLException {
		parameter(param);
		return 0;
	}

	@Override
	public int getParameterType(int param) throws SQLException {
		int type = parameter(param).getType();
		return type == Types.NULL ? Types.VARCHAR : type;
	}

	@Override
	public String getParameterTypeName(int param) throws SQLException {
		return SqlTypes.nameOf(getParameterType(param));
	}

	@Override
	public String getParameterClassName(int param) throws SQLException {
		return new EbayResultSetMetaData(new ColumnDescriptor[] { new ColumnDescriptor(parameter(param).getName(),
				getParameterType(param), 0) }).getColumnClassName(1);
	}

	@Override
	public int getParameterMode(int param) throws SQLException {
		parameter(param);
		return modes == null ? parameterModeIn : modes[param - 1];
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException(Messages.getMessage("Feature is not supported."));
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
