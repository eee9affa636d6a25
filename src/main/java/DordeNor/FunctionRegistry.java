/*
 * Resolves function names to ExpressionFunction objects from two static tables, builtin and
 * server-side, plus per-registry local and user tables. Static initialization seeds the builtin
 * table and fills the server table from the ServerSideFunctions setting. resolveFunction first
 * asks the parent lookup from the execution context, then findFunction. findFunction searches the
 * static tables in the order set by the SourceResolvesFunctions option before the local and user
 * tables. resolveCall chooses between builtin and server resolution for a parsed call, with
 * needsServerFunction deciding from the query's table source and the call's arguments.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public final class FunctionRegistry implements FunctionLookup {
	static {
		FunctionRegistry.initialize();
	}

	/**
	 * Names from the setting are upper-cased, and only the first occurrence of each is stored; a
	 * null setting leaves the server table empty.
	 */
	static void initialize() {
		builtinFunctions = BuiltinFunctions.create();
		FunctionRegistry.builtinFunctions.put("CASE", new CaseFunction());
		FunctionRegistry.builtinFunctions.put("CAST", new CastFunction());
		FunctionRegistry.builtinFunctions.put("ISNULL", new IsNullFunction());
		FunctionRegistry.builtinFunctions.put("SCOPE_IDENTITY", new ScopeIdentityFunction());
		FunctionRegistry.builtinFunctions.put("SYSTEM_VARIABLE", new SystemVariableFunction());
		FunctionRegistry.serverFunctions = new Hashtable<String, ExpressionFunction>();
		final String[] array = DriverSettings.GLOBAL.getNamedValue(DriverOption.ServerSideFunctions, (String[]) null);
		for (int i = 0; array != null && i < array.length; ++i) {
			final String upperCase = array[i].toUpperCase();
			if (!FunctionRegistry.serverFunctions.containsKey(upperCase)) {
				FunctionRegistry.serverFunctions.put(upperCase, createServerFunction(upperCase));
			}
		}
	}

	public FunctionRegistry(final ExecutionContext executionContext) {
		this(executionContext, (FunctionRegistry) null);
	}

	/**
	 * The local and user tables are shared by reference with the given registry, so functions put
	 * into an existing table show in both; a table created later by either registry is not shared.
	 */
	public FunctionRegistry(final ExecutionContext services, final FunctionRegistry functionRegistry) {
		this.userFunctionsEnabled = true;
		this.services = services;
		this.parent = (FunctionLookup) services.getService(FunctionLookup.class);
		if (functionRegistry != null) {
			this.userFunctions = functionRegistry.userFunctions;
			this.localFunctions = functionRegistry.localFunctions;
		}
		this.precedence = this.services.getNamedValue(DriverOption.SourceResolvesFunctions, "WithoutPrecedence");
	}

	/**
	 * The copy carries the same tables and enabled flag; the context is the table source that
	 * resolveCall later passes to needsServerFunction.
	 */
	public FunctionRegistry withContext(final TableSource context) {
		final FunctionRegistry functionRegistry = new FunctionRegistry(this.services);
		functionRegistry.localFunctions = this.localFunctions;
		functionRegistry.userFunctions = this.userFunctions;
		functionRegistry.userFunctionsEnabled = this.userFunctionsEnabled;
		functionRegistry.context = context;
		return functionRegistry;
	}

	/**
	 * Static, so it changes resolution for every registry: aggregates go to the server table and
	 * others to the builtin table, replacing any entry of the same upper-cased name. A null
	 * function or an empty name is ignored.
	 */
	public static void register(final ExpressionFunction expressionFunction) {
		final String name = (expressionFunction == null) ? null : expressionFunction.getName();
		if (StringUtil.isEmpty(name)) {
			return;
		}
		final String upperCase = name.toUpperCase();
		if (expressionFunction.isAggregate()) {
			FunctionRegistry.serverFunctions.put(upperCase, expressionFunction);
		} else {
			FunctionRegistry.builtinFunctions.put(upperCase, expressionFunction);
		}
	}

	public void addLocalFunction(final ExpressionFunction expressionFunction) {
		final String s = (expressionFunction == null) ? null : expressionFunction.getName();
		if (StringUtil.isEmpty(s)) {
			return;
		}
		final String upperCase = s.toUpperCase();
		if (this.localFunctions == null) {
			this.localFunctions = new Hashtable<String, ExpressionFunction>();
		}
		this.localFunctions.put(upperCase, expressionFunction);
	}

	public void setUserFunctionsEnabled(final boolean userFunctionsEnabled) {
		this.userFunctionsEnabled = userFunctionsEnabled;
	}

	@Override
	public ExpressionFunction resolveFunction(final String s, final int n) throws Exception {
		if (this.parent != null) {
			final ExpressionFunction resolveFunction = this.parent.resolveFunction(s, n);
			if (resolveFunction != null) {
				return resolveFunction;
			}
		}
		final ExpressionFunction function = this.findFunction(s, n);
		if (function == null) {
			throw new ConfigException("Functions", Messages.format("Unknown function: {0}", new Object[] { s }));
		}
		return function;
	}

	@Override
	public ExpressionFunction resolveFunctionCall(final FunctionCall2 functionCall) throws Exception {
		// The placeholder table name is non-empty, so resolveCall treats a table as present.
		return resolveCall(this, (RequestHandler) this.services.getService(RequestHandler.class), "DummyTableName", this.context, functionCall, this.precedence);
	}

	@Override
	public void addUserFunction(final ExpressionFunction expressionFunction) throws Exception {
		final String s = (expressionFunction == null) ? null : expressionFunction.getName();
		if (StringUtil.isEmpty(s)) {
			return;
		}
		final String upperCase = s.toUpperCase();
		// The duplicate check uses mode 0, so it sees the static tables and the local and user
		// functions, but not the parent lookup.
		if (this.findFunction(s, 0) != null) {
			throw new ConfigException("Functions", Messages.format("The function '{0}' already exists.", new Object[] { s }));
		}
		if (this.userFunctions == null) {
			this.userFunctions = new Hashtable<String, ExpressionFunction>();
		}
		this.userFunctions.put(upperCase, expressionFunction);
	}

	/**
	 * s is the table name and s2 the precedence option. Disable builds the fixed builtins.
	 * FullFunction, when a table name is present or SupportNoTableQuery is set, tries the server
	 * mode and otherwise synthesizes a server function. Every other value uses mode 1 or 2, as
	 * needsServerFunction decides.
	 */
	public static ExpressionFunction resolveCall(final FunctionLookup functionLookup, final RequestHandler requestHandler, final String s, final TableSource apiCall, final FunctionCall2 functionCall, final String s2) throws Exception {
		ExpressionFunction expressionFunction = null;
		final String name = functionCall.getName();
		final boolean namedFlag = DriverSettings.GLOBAL.getNamedFlag(DriverOption.SupportNoTableQuery, false);
		final boolean empty = StringUtil.isEmpty(s);
		if (s2 != null && s2.equalsIgnoreCase("Disable")) {
			expressionFunction = createBuiltinFunction(functionLookup, name, empty);
		} else if (s2 != null && s2.equalsIgnoreCase("FullFunction") && (!empty || namedFlag)) {
			try {
				expressionFunction = functionLookup.resolveFunction(name, 2);
			} catch (Exception ex) {}
			if (expressionFunction == null) {
				expressionFunction = createServerFunction(name);
			}
		} else {
			final boolean function = needsServerFunction(functionLookup, requestHandler, apiCall, functionCall);
			try {
				expressionFunction = functionLookup.resolveFunction(name, function ? 2 : 1);
			} catch (Exception ex2) {
				// A lookup failure is rethrown unless the option is UnregisteredFunction and
				// either a table name is present or SupportNoTableQuery is set; in that case the
				// call is accepted under its upper-cased name.
				if (s2 == null || !s2.equalsIgnoreCase("UnregisteredFunction") || (empty && !namedFlag)) {
					throw ex2;
				}
				expressionFunction = new SimpleFunction(name.toUpperCase(), -99, 0, 1000);
			}
		}
		return expressionFunction;
	}

	@Override
	public boolean isAggregateCall(final String s, final FunctionCall2 functionCall) {
		if (this.parent != null && this.parent.isAggregateCall(s, functionCall)) {
			return true;
		}
		try {
			final ExpressionFunction resolveCall = resolveCall(this, (RequestHandler) this.services.getService(RequestHandler.class), s, this.context, functionCall, this.precedence);
			return resolveCall != null && resolveCall.isAggregate();
		} catch (Exception ex) {
			return false;
		}
	}

	// n: 0 resolves by the configured precedence, 1 looks only at builtin functions, 2 only at server functions
	private ExpressionFunction findFunction(final String s, final int n) throws Exception {
		if (StringUtil.isEmpty(s)) {
			throw new ConfigException("Functions", Messages.format("Unknown function: {0}", new Object[] { "" }));
		}
		final String upperCase = s.toUpperCase();
		if (n == 1) {
			if (FunctionRegistry.builtinFunctions.containsKey(upperCase)) {
				return FunctionRegistry.builtinFunctions.get(upperCase);
			}
		} else if (n == 2) {
			if (FunctionRegistry.serverFunctions.containsKey(upperCase)) {
				return FunctionRegistry.serverFunctions.get(upperCase);
			}
			// In this case any name resolves, since createServerFunction never returns null, so
			// the local and user tables are not reached.
			if (StringUtil.equalsOption("FullFunction", this.precedence)) {
				return createServerFunction(s);
			}
		} else if (n == 0) {
			// The option is compared case-sensitively here. WithoutPrecedence tries builtin then
			// server, Disable tries only builtin, and any other value tries server then builtin.
			if (this.precedence.equals("WithoutPrecedence")) {
				if (FunctionRegistry.builtinFunctions.containsKey(upperCase)) {
					return FunctionRegistry.builtinFunctions.get(upperCase);
				}
				if (FunctionRegistry.serverFunctions.containsKey(upperCase)) {
					return FunctionRegistry.serverFunctions.get(upperCase);
				}
			} else if (this.precedence.equals("Disable")) {
				if (FunctionRegistry.builtinFunctions.containsKey(upperCase)) {
					return FunctionRegistry.builtinFunctions.get(upperCase);
				}
			} else {
				if (FunctionRegistry.serverFunctions.containsKey(upperCase)) {
					return FunctionRegistry.serverFunctions.get(upperCase);
				}
				if (FunctionRegistry.builtinFunctions.containsKey(upperCase)) {
					return FunctionRegistry.builtinFunctions.get(upperCase);
				}
			}
		}
		// Local functions shadow user functions, which count only while enabled. Mode 1 rejects an
		// aggregate hit and mode 2 a non-aggregate one, while mode 0 takes either.
		ExpressionFunction expressionFunction = null;
		if (this.localFunctions != null && this.localFunctions.containsKey(upperCase)) {
			expressionFunction = this.localFunctions.get(upperCase);
		}
		if (expressionFunction == null && this.userFunctionsEnabled && this.userFunctions != null && this.userFunctions.containsKey(upperCase)) {
			expressionFunction = this.userFunctions.get(upperCase);
		}
		if (expressionFunction != null) {
			if (n == 1 && expressionFunction.isAggregate()) {
				return null;
			}
			if (n == 2 && !expressionFunction.isAggregate()) {
				return null;
			}
		}
		return expressionFunction;
	}

	/**
	 * Returns true when the call must be resolved as a server function. A name that cannot be
	 * resolved needs the server, and a resolved non-aggregate one never does. Inside a nested or
	 * subquery table, a name also found in mode 1 does not need the server.
	 */
	public static boolean needsServerFunction(final FunctionLookup functionLookup, final RequestHandler requestHandler, final TableSource apiCall, final FunctionCall2 functionCall) {
		final String name = functionCall.getName();
		ExpressionFunction expressionFunction = null;
		if (isCursorScope(apiCall)) {
			try {
				expressionFunction = functionLookup.resolveFunction(name, 0);
			} catch (Exception ex) {
				return true;
			}
			if (expressionFunction != null && !expressionFunction.isAggregate()) {
				return false;
			}
			if (hasFunction(functionLookup, name, 1)) {
				return false;
			}
			return true;
		} else {
			try {
				expressionFunction = functionLookup.resolveFunction(name, 0);
			} catch (Exception ex2) {
				return true;
			}
			if (expressionFunction != null) {
				if (!expressionFunction.isAggregate()) {
					return false;
				}
				if (expressionFunction.isVarArgs()) {
					return true;
				}
			}
			// Outside that scope, the request handler processes a statement for the table; if its
			// items include this call, builtin resolution suffices. Failures leave process null
			// and are ignored.
			RequestContext2 process = null;
			try {
				process = requestHandler.process(new ServiceRequest(new Statement2(apiCall), 1));
			} catch (Exception ex3) {
			}
			if (process != null && process.getItems() != null && ((ArrayList) process.getItems()).contains(functionCall)) {
				return false;
			}
			if (!hasFunction(functionLookup, name, 1)) {
				return true;
			}
			// With a builtin available, the call stays local if any nested function argument does
			// not need the server; a call whose arguments hold no function calls returns true.
			final Iterator<Expression> iterator = functionCall.getArguments().iterator();
			while (iterator.hasNext()) {
				Expression condition = iterator.next();
				if (condition instanceof FunctionCall2 && !needsServerFunction(functionLookup, requestHandler, apiCall, (FunctionCall2) condition)) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Exceptions from the lookup count as absent.
	 */
	private static boolean hasFunction(final FunctionLookup functionLookup, final String s, final int n) {
		ExpressionFunction resolveFunction = null;
		try {
			resolveFunction = functionLookup.resolveFunction(s, n);
		} catch (Exception ex) {}
		return resolveFunction != null;
	}

	private static boolean isCursorScope(final TableSource apiCall) {
		if (apiCall != null) {
			final SqlSource table = apiCall.getTable();
			if (table != null && (table.isNested() || table.isSubquery())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * b tells whether the table name is empty, and the aggregate builtins receive its negation.
	 * Other names fall back to a mode 1 lookup, which may throw.
	 */
	private static ExpressionFunction createBuiltinFunction(final FunctionLookup functionLookup, final String s, final boolean b) throws Exception {
		if (s.equalsIgnoreCase("CAST")) {
			return new CastFunction();
		}
		if (s.equalsIgnoreCase("CASE")) {
			return new CaseFunction();
		}
		if (s.equalsIgnoreCase("ISNULL")) {
			return new IsNullFunction();
		}
		if (s.equalsIgnoreCase("COUNT")) {
			return new CountFunction(!b);
		}
		if (s.equalsIgnoreCase("COUNT_BIG")) {
			return new BigCountFunction(!b);
		}
		if (s.equalsIgnoreCase("SUM")) {
			return new SumFunction(!b);
		}
		if (s.equalsIgnoreCase("AVG")) {
			return new AvgFunction(!b);
		}
		if (s.equalsIgnoreCase("MIN")) {
			return new MinFunction(!b);
		}
		if (s.equalsIgnoreCase("MAX")) {
			return new MaxFunction(!b);
		}
		return functionLookup.resolveFunction(s, 1);
	}

	/**
	 * Always returns a function. A name outside the fixed list gets a SimpleFunction whose second
	 * argument is the getType of a builtin entry stored under exactly s, or -99 when there is no
	 * such entry or its type is -99.
	 */
	private static ExpressionFunction createServerFunction(final String s) {
		ExpressionFunction expressionFunction;
		if (s.equalsIgnoreCase("SUM")) {
			expressionFunction = new SimpleFunction("SUM", -99, 1, 1, true);
		} else if (s.equalsIgnoreCase("AVG")) {
			expressionFunction = new SimpleFunction("AVG", -99, 1, 1, true);
		} else if (s.equalsIgnoreCase("MIN")) {
			expressionFunction = new SimpleFunction("MIN", -99, 1, 1, true);
		} else if (s.equalsIgnoreCase("MAX")) {
			expressionFunction = new SimpleFunction("MAX", -99, 1, 1, true);
		} else if (s.equalsIgnoreCase("COUNT")) {
			expressionFunction = new SimpleFunction("COUNT", 4, 0, 1, true);
		} else if (s.equalsIgnoreCase("COUNT_BIG")) {
			expressionFunction = new SimpleFunction("COUNT_BIG", -5, 1, 1, true);
		} else if (s.equalsIgnoreCase("COUNT_DISTINCT")) {
			expressionFunction = new SimpleFunction("COUNT_DISTINCT", 4, 1, 1, true);
		} else if (s.equalsIgnoreCase("CASE")) {
			expressionFunction = new CaseFunction(true);
		} else if (s.equalsIgnoreCase("CAST")) {
			expressionFunction = new CastFunction(true);
		} else if (s.equalsIgnoreCase("EXPR")) {
			expressionFunction = new ExprFunction(true);
		} else if (s.equalsIgnoreCase("ISNULL")) {
			expressionFunction = new IsNullFunction(true);
		} else {
			int minArgs = -99;
			if (FunctionRegistry.builtinFunctions.containsKey(s)) {
				final ExpressionFunction expressionFunction2 = FunctionRegistry.builtinFunctions.get(s);
				if (expressionFunction2 != null && expressionFunction2.getType() != -99) {
					minArgs = expressionFunction2.getType();
				}
			}
			expressionFunction = new SimpleFunction(s, minArgs, 0, 255);
		}
		return expressionFunction;
	}

	/**
	 * Static tables shared by all registries; register and initialize write them.
	 */
	private static Hashtable<String, ExpressionFunction> serverFunctions;
	private static Hashtable<String, ExpressionFunction> builtinFunctions;
	private ExecutionContext services;
	private TableSource context;
	/**
	 * May be shared with the registry passed to the constructor or with copies made by
	 * withContext.
	 */
	private Hashtable<String, ExpressionFunction> localFunctions;
	private Hashtable<String, ExpressionFunction> userFunctions;
	private boolean userFunctionsEnabled;
	/**
	 * The FunctionLookup service of the execution context, asked before this registry's own
	 * tables.
	 */
	private FunctionLookup parent;
	private String precedence;
}
