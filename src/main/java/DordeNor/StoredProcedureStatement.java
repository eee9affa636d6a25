/*
 * Runs a stored procedure call. createResult binds parameters, then runs names listed in
 * EXCLUDED_PROCEDURES as a script entry and hands the others to the data provider.
 * parseProcedureName splits the name into catalog, schema and name, and parameter metadata is
 * fetched once and cached. When refreshTableRef turns on ValidateStoredProcedureParameters,
 * prepareExecution checks that the procedure exists and bindParameters checks each parameter name.
 */
package DordeNor;

import java.util.Hashtable;

/**
 * Statement class for stored procedure execution.
 */
class StoredProcedureStatement extends AbstractQueryStatement {
	/**
	 * procedureState stays UNSET until isExcludedProcedure first runs, then keeps one of the two
	 * states for the life of the statement.
	 */
	private static final int UNSET = -1;
	private static final int STATE_EXCLUDED = 0;
	private static final int STATE_ALLOWED = 1;
	
	/**
	 * These names are matched against the name part by ConfigUtil.sameText, and a match routes
	 * execution to executeRsbProcedure and makes getFetchSize return 0.
	 */
	private static final String[] EXCLUDED_PROCEDURES = new String[] { 
		"sys_installtriallicense",
		"sys_activatelicense"
	};

	protected ParameterMetadata metadata2;
	protected ParameterMetadata resultMetadata;
	private int procedureState = UNSET;
	private boolean validateParams = false;
		
	public StoredProcedureStatement() {	
	}
	
	@Override
	public void refreshTableRef() { 
		
		validateParams = connection.getBoolean("ValidateStoredProcedureParameters", false);
		
	} 

	/**
	 * Loads the metadata on first call and keeps it in metadata2, and a lookup failure is rethrown
	 * as a ConfigException carrying the cause's message.
	 */
	public ParameterMetadata getMetadata() throws ConfigException {

		if (metadata2 == null) {
			SqlSource src = parseProcedureName();
			
			try {
				String dsname = src.getCatalog();
				String magName = src.getSchema();
				String objName = src.getName();
				metadata2 = connection.getProcedureParameters(dsname, magName, objName);
			} catch (Exception e) {
				throw new ConfigException("StoredProcedureStatement", ApplicationException.messageOf(e), e);
			}
		}
		
		return metadata2;
	}
	
	@Override
	protected RecordSource createResult() throws Exception {

		// Binding comes first so positional names are already replaced when parameters reach the
		// script or provider.
		bindParameters();

		if (0 == isExcludedProcedure())
			return executeRsbProcedure();

		DataProvider dSrc = getDataSource();
		RecordSource result;

		if (preparedCache != null)
			result = dSrc.execute(preparedCache, params, getMode());
		else
			result = dSrc.execute(new ServiceRequest(query, getResultType(), null, null), params, getMode());

		// A null result from the provider is reported as the procedure not being found.
		if (result == null) {
			throw ErrorFactory.create("ExecuteException", "The \"{0}\" Stored Procedure is not found.", new Object[] { query.getProcedureName() });
		}
		
		return result;
	}
	
	@Override
	protected void onInit() throws Exception {
		super.onInit();
		
		if (initialized && !connection.supports(32))
			throw ErrorFactory.create("SpStatement", "The provider does not allow the \"{0}\" operation.", new Object[] { "EXECUTE" });
		
		if ( connection.getBoolean("readonly",false) && !connection.isWriteAllowed() ) throw ErrorFactory.create("ExecuteException","The read-only data source supports only SELECT queries.", new Object[0]);

	}

	@Override
	protected void prepareExecution() throws Exception {
		SqlSource src = parseProcedureName();

		if (validateParams) {
			// Stored Procedure Validation requires
			// procedure existence.
			ProcedureInfoList rs = null;

			// A lookup that throws leaves rs null, so it is reported the same as a missing
			// procedure.
			try {
				rs = connection.getProcedures(src.getCatalog(), src.getSchema(), src.getName(), true);
			} catch (Exception e) {
			}

			if (rs == null || rs.size() == 0)
				throw ErrorFactory.create("ExecuteException", "The procedure '{0}' does not exist.", new Object[] { src.getName() });
		}
	}

	@Override
	public int getFetchSize() {
		return (0 == isExcludedProcedure()) ? 0 : super.getFetchSize();
	}

	protected SqlSource parseProcedureName() {
		
		if (query.getProcedureCall() != null) return query.getProcedureCall().getTable();
		
		String[] names = null;   

		try {
			// The split gives catalog, schema and name, and if splitting throws, the whole text
			// becomes the SqlSource.
			names = Strings.splitQualifiedName(new ApiSession(query.getProcedureName()));
		} catch (Exception e) {
			return new SqlSource( query.getProcedureName() );
		}

		return new SqlSource( names[0], names[1], names[2] );

	}

	protected void bindParameters() throws Exception {
		ParameterMetadata meta = null;

		if (this.params != null) {
			for (Parameter param : this.params) {
				String pname = param.getName();

				if (pname == null || pname.length() <= 0)
					throw ErrorFactory.create("ExecuteException", "Parameter name is empty.", new Object[] { pname });

				if (pname.startsWith("@"))
					pname = pname.substring(1);

				int pIndex = -1;
				char basechar = 0;

				// numeric names refer to parameters by position
				if (pname.length() > 0 && (basechar = pname.charAt(0)) >= '1' && basechar <= '9') {
					try {
						pIndex = Integer.parseInt(pname);
					} catch (Exception e) { }

					if (meta == null)
						meta = getMetadata();

					if (pIndex != -1 && pIndex-1 < meta.getCount()) {
						pname = meta.getName(pIndex-1);
						param.setName(pname);
					}
				}

				if (validateParams) {
					if (meta == null)
						meta = getMetadata();

					if (meta.indexOf(pname) == -1) {
						// A suffix after '#' is allowed, so "amount#1" passes when "amount" is a
						// known parameter.
						int eindex = pname.indexOf('#');

						if (eindex == -1 || meta.indexOf(pname.substring(0, eindex)) == -1)
							throw ErrorFactory.create("ExecuteException", "The parameter '{0}' does not exist.", new Object[] { pname });
					}
				}
			}

			// Alternate Date Formatter
			ItemCollector.applyDateFormat( query, params, DriverSettings.GLOBAL.getNamedValue(DriverOption.SourceDatetimeStringFormat, "yyyy-MM-dd'T'HH:mm:ss.fffzzz") );
		}
	}

	private int isExcludedProcedure() {
		
		if (UNSET == procedureState) {
			procedureState = STATE_ALLOWED;
			SqlSource src = parseProcedureName();

			if (src != null) {
				for (String proc : EXCLUDED_PROCEDURES)
					if (ConfigUtil.sameText(proc, src.getName()))
						procedureState = STATE_EXCLUDED;
			}
		}
		
		return procedureState;
	}
	
	private RecordSource executeRsbProcedure() throws Exception {
		SqlSource src = parseProcedureName();
		ScriptEngine meta = new ScriptEngine(connection, null);
		EntryInfo obj = meta.findEntry(src.getName() + "." + "rsb", 2);

		if (obj == null)
			throw ErrorFactory.create("ExecuteException", "The procedure '{0}' does not exist.", new Object[] { src.getName() });

		Hashtable params = new Hashtable();

		if (this.params != null) {
			int len2 = this.params.size();

			for (int n = 0; n < len2; n++) {
				Parameter param = this.params.get(n);
				// Names are lowercased as keys, so two names differing only in case keep the later
				// value.
				params.put(param.getName().toLowerCase(), param.getValue());
			}
		}

		ScriptHandler handler = new ScriptHandler();
		String queryString = ScriptQuery.build(src.getName(), params);
		meta.run(meta.prepare(queryString, handler), obj);
		return new ExecutionResult();
	}
}
