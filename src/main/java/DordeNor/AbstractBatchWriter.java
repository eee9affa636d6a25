/*
 * Writes the rows of a RecordSource through one PreparedStatement, either row by row or as JDBC
 * batches, optionally inside a transaction that is committed at intervals. Subclasses supply the
 * SQL through buildSql and the entry point through execute, and prepare turns that SQL into the
 * statement that executeRows drives. For each row, executeRows converts every value through the
 * DatabaseSession and size-checks it against pkList. It then skips repeated keys when key tracking
 * is on, binds the values, and flushes or commits every batchSize or commitSize rows. keyMap is
 * rebuilt on every executeRows call and stays readable through getKeyMap afterwards. Any failure
 * is logged, rolled back when a transaction is in use, and rethrown as BatchResult.error.
 */
package DordeNor;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds the session, logger and verbosity shared by all subclasses; logLevel gates messages, with
 * 5 the most verbose level checked here.
 */
abstract class AbstractBatchWriter {

	protected DatabaseSession connection;	
	protected LogSink2 logger;
	protected int logLevel;
	protected CacheTableWriter owner;
	/**
	 * Maps each key string seen in the last executeRows call to null, or to a copy of the row
	 * values of its latest duplicate.
	 */
	protected HashMap<String,Object> keyMap;

	protected AbstractBatchWriter(final DatabaseSession connection, final LogSink2 logger, final int logLevel) {
		this.connection = connection;
		this.logger = logger;
		this.logLevel = logLevel;
	}
	
	public abstract BatchResult execute(final RecordSource recordSource,
		final SqlSource sqlSource, ColumnDescriptor[] pkList, final WriteOptions options)
		throws Exception;
	
	public void setOwner(final CacheTableWriter _owner) {
		this.owner = _owner;
	}
	
	protected BatchResult executeRows(PreparedStatement preparedStatement, final RecordSource recordSource,
		ColumnDescriptor[] pkList, final WriteOptions options) throws Exception {

		final BatchResult batchResult = new BatchResult();
		final int batchSize = options.batchSize;
		// A positive commit interval below the batch size is raised to it, e.g. batchSize 500 and
		// commitSize 100 gives commits every 500 rows, together with each flush.
		int commitSize = options.commitSize;
		if(commitSize > 0 && commitSize < batchSize)
			commitSize = batchSize;

		final ColumnDescriptor[] columns = recordSource.getColumns();
		// -1 when no max-time column is set or it is not a date/timestamp column, which turns off
		// max-time tracking below.
		int maxTimeIndex = checkTimeColumn(columns, options.maxTimeColumn, options.caseSensitive);
		// VARCHAR size checks run only with check option 2, a non-empty pkList and a dialect that
		// reports size-check support.
		final boolean checkColumnSize = options.hasCheckOption(2) && pkList != null &&
			pkList.length > 0 && connection.getDialect().supportsSizeCheck();
		
		// Update query timeout
		connection.applyQueryTimeout(preparedStatement, options.queryTimeout);

		// bStarted is true only if this call switched auto-commit off, so the finally block
		// restores it only in that case.
		boolean bStarted = false;
		if(options.useTransaction)
		{
			bStarted = suspendAutoCommit();
		}
		
		int rowIndex = 0, affected = 0;
		Object[] rowValues = new Object[columns.length];
		// Caches, per column, the column's position in pkList (-1 if absent); null means it has
		// not been looked up yet.
		Integer[] pkIndexes = new Integer[columns.length];	
		boolean[] truncated = null; // To log only one truncation warning message for each column
		keyMap = new HashMap<String,Object>();
		StringBuilder keyBuilder = null;
		// Duplicate-key tracking runs only when the RealDB driver info is not "TRUE" and pkList
		// contains a column flagged as key; otherwise keyBuilder stays null.
		boolean hasKeyCol = hasKeyColumn(pkList);
		if (!ConfigUtil.sameText(EbayDriverInfo.getInfoValue("RealDB"), "TRUE") && hasKeyCol)
		{
			keyBuilder = new StringBuilder();	
		}
		try {
			while(recordSource.next()) {
				// rowIndex counts the rows sent to the statement; duplicates are subtracted again,
				// so batch and commit intervals count only written rows.
				rowIndex ++;
				// Check for interruption every 100 rows
				if(options.taskId != null &&
					(rowIndex - 1) % 100 == 0) {
					if(CacheRegistry.isSuspended(options.taskId))
						throw new Exception("Operation interrupted.");
				}
				// Collects a description of each bound parameter, built only at log level 5 or
				// above.
				StringBuilder paramInfo = null;
				for(int i=0; i < columns.length; i++) {
					final ColumnDescriptor col = columns[i];
					Object v = recordSource.getValue(i);
					try {
						v = convertValue(v, col, options);
					}
					catch(Exception ex) {
						// A value that cannot be converted is logged at level 1 and bound as null
						// instead of failing the row.
						if(logger != null && logLevel >= 1) {
							final String text = Messages.format(
								"The value [{0}] for column [{1}] is not suitable for type: [{2}].",
									new Object[] {
											v == null ? "<NULL>" : v + "",
											col.getLabel(),
											col.getTypeName() }
									);
							logger.log(1, "", text);
						}
						v = null;
					}

					// Check for VARCHAR column length
					if(checkColumnSize && v != null &&
						col.getSqlType() == Types.VARCHAR &&
						!col.isKey()) {
						// For key fields, we will try to truncate them if they exceed
						// the size constraint
						if(pkIndexes[i] == null)
							pkIndexes[i] = ColumnLookup.indexOf(pkList,
								col.getName(), options.caseSensitive);
						// Only non-key columns whose name appears in pkList are checked, against
						// the size of that pkList entry.
						if(pkIndexes[i].intValue() > -1) {
							final ColumnDescriptor pk = pkList[pkIndexes[i].intValue()];
							final String text = v.toString();
							// The character limit is the size divided by charSizeMultiplier, e.g.
							// size 30 with multiplier 3 allows 10 characters; an 11-character
							// value is cut to 10 only when fix option 2 is set.
							if(text.length() > pk.getSize() / options.charSizeMultiplier) {
								boolean notify = options.hasFixOption(2);
								if(notify)
									v = text.substring(0, pk.getSize() / options.charSizeMultiplier);
								if(logger != null) {
									// The truncated flags limit the warning to one per column per
									// executeRows call.
									if(truncated == null)
										truncated = new boolean[columns.length];
									if(!truncated[i]) {
										truncated[i] = true;
										if(logLevel >= 2) {
											logger.log(2, "",
												"Warning: The size of data for the column '" +
												pk.getLabel() + "' with size '" + text.length() +
												"' is too large and " + (notify ? "is" : "may be") +
												" truncated to '" + pk.getSize() + "'.");
										}
									}
								}
								// Mark exception
								if(!notify && options.hasFailOption(1)) {
									// Without fix option 2 the oversized value is kept, and fail
									// option 1 turns it into an error that aborts the run through
									// the catch below.
									throw new Exception("Warning: The size of data for the " +
										"column '" + pk.getLabel() + "' with size '" + text.length() +
										"' is too large.");
								}
							}
						}
					}
					else if(v != null &&
						col.getSqlType() == Types.BINARY &&
						!col.isKey()) {
						// For key fields, check whether they exceed the size constraint
						if(pkIndexes[i] == null)
							pkIndexes[i] = ColumnLookup.indexOf(pkList,
								col.getName(), options.caseSensitive);
						// Binary values are never shortened; an oversized byte array is only
						// warned about, or fails the run under fail option 1.
						if(pkIndexes[i].intValue() > -1 && (v instanceof byte[])) {
							final ColumnDescriptor pk = pkList[pkIndexes[i].intValue()];
							final byte[] text = (byte[])v;
							if(text.length > pk.getSize()) {
								if(logger != null) {
									if(truncated == null)
										truncated = new boolean[columns.length];
									if(!truncated[i]) {
										truncated[i] = true;
										if(logLevel >= 2) {
											logger.log(2, "",
												"Warning: The size of data for the column '" +
												pk.getLabel() + "' with size '" + text.length +
												"' is too large and may be truncated to '" + pk.getSize() + "'.");
										}
									}
								}
								// Mark exception
								if(options.hasFailOption(1)) {
									throw new Exception("Warning: The size of data for the " +
										"column '" + pk.getLabel() + "' with size '" + text.length +
										"' is too large.");
								}
							}
						}
					}
					// Key values are joined with a '\0' after each, and nulls are skipped, so keys
					// ("a", null) and (null, "a") both become "a\0".
					if (col.isKey()) {
						if (keyBuilder != null) {
							if(v != null) {
								keyBuilder.append(v.toString()).append('\0');
							}
						}
					}
					if(logger != null && logLevel >= 5) {
						if(paramInfo == null)
							paramInfo = new StringBuilder();
						else
							paramInfo.append(", ");
						paramInfo.append(
							Messages.format("[Parameter Column:{0}, DataType:{1}, Value:{2}]",
									new Object[] {
											col.getName(),
											col.getSqlType(),
											v == null ? "<NULL>" : v }
									)
							);
					}
					// rowValues is reused for every row, which is why a duplicate stores a clone
					// of it.
					rowValues[i] = v;
				}
				if(maxTimeIndex > -1) {
					Object timeVal = null;
					try {
						// The time value is read raw from the source, not the converted value;
						// only TimeMark or Date values count.
						timeVal = recordSource.getValue(maxTimeIndex);
					}
					catch(Exception ex) {
						if(logger != null && logLevel >= 5)
							logger.log(5, "", ConfigUtil.errorText(ex));
					}
					
					// Done field getting
					TimeMark tv = null;
					if (timeVal instanceof TimeMark)
						tv = (TimeMark)timeVal;
					else if(timeVal instanceof Date)
						tv = new TimeMark((Date)timeVal);
					if(tv == null && logger != null && logLevel >= 5) {
						logger.log(5, "",
							"Can not collect the max time value from the invalid " +
							"time check column.");
					}
					// maxTime keeps the latest time seen; a null from an earlier row is replaced
					// by the next value.
					if(batchResult.maxTime == null)
						batchResult.maxTime = tv;
					else if(tv != null && tv.compareTo(batchResult.maxTime) > 0)
						batchResult.maxTime = tv;
				}

				// The first occurrence of a key is written and mapped to null; later occurrences
				// are skipped, are not counted, and only their values are kept in keyMap.
				if ((keyBuilder != null) && (keyBuilder.length() > 0)) {
					final String key = keyBuilder.toString();
					// Reset key builder for next uses
					keyBuilder.setLength(0);
					if (keyMap.containsKey(key)) {
						// Duplicate key
						rowIndex --;
						
						// Keep the values of the last occurrence of the duplicate key
						keyMap.put(key, rowValues.clone());
						
						if(logger != null && logLevel >= 5) {
							logger.log(5, "", "The current row with key = '" + key + "' is a duplicate.");
						}
						continue;
					}
					else {
						keyMap.put(key, null);
					}
				}
				
				// In batch mode the row is only queued; otherwise it is executed now and its
				// affected count is merged.
				if(options.batchMode) // Batch Mode
					addRow(preparedStatement, columns, rowValues);
				else
					batchResult.merge(executeSingle(preparedStatement, columns, rowValues));
				
				// Count the processed row
				if(options.taskId != null)
					CacheRegistry.addCounter(options.taskId, 1);

				if(logger != null && logLevel >= 5)
					logger.log(5, "", Messages.format("Prepared Parameters: {0}.",
						new Object[] { paramInfo.toString() }));

				if(options.batchMode) {
					// With batchSize 0 every queued row waits for the final flush after the loop.
					if(batchSize > 0 && (rowIndex % batchSize == 0)) {
						batchResult.merge(flushBatch(preparedStatement));
					}
				}
				
				if(options.useTransaction) {
					// With commitSize 0 no intermediate commits happen, only the final one.
					if(commitSize > 0 && rowIndex % commitSize == 0) {
						// Commit intermediately.
						commit2();
						if(logger != null && logLevel >= 5)
							logger.log(5, "", Messages.localize("Ended transaction"));
					}
				}
			}
			// Execute remaining records
			if(options.batchMode)
				batchResult.merge(flushBatch(preparedStatement));

			if(options.useTransaction) // Commit transaction
				commit2();
		}
		catch(Exception ex) {
			// The message comes from the batch update counts plus rows already counted, the
			// session's last error, or the failing row index, in that order of preference.
			StringBuilder lastMessage = new StringBuilder();
			if(ex instanceof BatchUpdateException) {
				affected = countAffected(
					((BatchUpdateException)ex).getUpdateCounts());
				affected += batchResult.affected;

				lastMessage.append(
					
					ConfigUtil.format("Updating Row is failed. ERROR: {0}, AffectedCount: {1} ", 
							new String[] {ex.getMessage(), String.valueOf(affected)} ));
			}
			else if (!ConfigUtil.isEmpty(connection.getLastError())) 
				lastMessage.append(connection.getLastError()).append(System.getProperty("line.separator"));
			else 
			{
				lastMessage.append("Failed to cache row [").append(rowIndex)
					.append("] ").append(ConfigUtil.errorText(ex))
					.append(System.getProperty("line.separator"));
			}
			// Save exception
			batchResult.error = new Exception(lastMessage.toString(), ex);
			
			if(options.useTransaction) {
				try {
					rollback2();
				}
				catch(Exception ex2) {
					lastMessage.append("Failed to rollback transaction ")
						.append(ConfigUtil.errorText(ex2))
						.append(System.getProperty("line.separator"));
				}
			}
			if(logger != null) {
				logger.log(0, "", lastMessage.toString());
			}
			throw batchResult.error;
		}
		finally {
			// resumeAutoCommit always sets auto-commit to true, so it runs only when
			// suspendAutoCommit reported that it changed it.
			if(options.useTransaction && bStarted) {
				resumeAutoCommit();
			}
		}
		
		return batchResult;
		
	}
	
	protected abstract String buildSql(final SqlSource sqlSource,
		final ColumnDescriptor[] pkList) throws Exception;

	/**
	 * The caller owns the returned statement and must close it.
	 */
	protected PreparedStatement prepare(final SqlSource sqlSource,
		final ColumnDescriptor[] pkList) throws Exception {
		final String sql = buildSql(sqlSource, pkList);
		if(logger != null) {
			logger.log(4, "", "Preparing statement: [" + sql + "].");
		}
		return connection.getConnection().prepareStatement(sql);
	}
	
	/**
	 * Parameters are bound 1-based in column order, so arrValues must line up with columns.
	 */
	protected void addRow(final PreparedStatement preparedStatement,
		final ColumnDescriptor[] columns, final Object[] arrValues)
		throws Exception {
		for(int i=0; i < columns.length; i++)
			preparedStatement.setObject(i + 1, arrValues[i]);
		preparedStatement.addBatch();
	}
	
	/**
	 * The batch is cleared even on failure so the same rows are not sent again; a
	 * BatchUpdateException reaches executeRows, which reads its update counts.
	 */
	protected BatchResult flushBatch(final PreparedStatement preparedStatement)
		throws Exception {
		final BatchResult batchResult = new BatchResult();
		int[] results;
		try {
			results = preparedStatement.executeBatch();
		}
		catch(BatchUpdateException bue) {
			throw bue;
		}
		finally {
			preparedStatement.clearBatch();
		}
		batchResult.affected = countAffected(results);
		return batchResult;
	}

	/**
	 * Hook for subclasses; nothing here calls it.
	 */
	protected void init() throws Exception {
		//do nothing
	}

	protected void commit2() throws Exception {
		connection.getConnection().commit();
	}

	protected void rollback2() throws Exception {
		connection.getConnection().rollback();
	}

	/**
	 * Returns the column index only for a TIMESTAMP or DATE column; any other type is logged at
	 * level 2 and gives -1.
	 */
	protected int checkTimeColumn(final ColumnDescriptor[] columns,
		final String maxTimeColumn, final boolean useSensitiveCase) {
		
		int maxTimeIndex = -1;
		if(maxTimeColumn != null) {
			maxTimeIndex = ColumnLookup.indexOf(columns,
				maxTimeColumn, useSensitiveCase);
			if(maxTimeIndex > -1) {
				final ColumnDescriptor cd = columns[maxTimeIndex];
				
				if(cd.getSqlType() != Types.TIMESTAMP &&
					cd.getSqlType() != Types.DATE) {
					if(logger != null)
						logger.log(2, "", "Unable to check timestamp value of the "
								+ "'" + maxTimeColumn + "' column. It is not a "
								+ "valid datetime field.");
					// Force to ignore max time column as it is NOT a 
					// valid field to hold timestamp value.
					maxTimeIndex = -1;
				}
			}
		}
		return maxTimeIndex;
	}

	/**
	 * Fix option 4 passes mode 1 to the session's convert; otherwise mode 0 is passed.
	 */
	protected Object convertValue(final Object v, final ColumnDescriptor col, final WriteOptions options) throws Exception {
		boolean trimStr = false;
		if (options.hasFixOption(4))
			trimStr = true;
		return connection.convert(v, col.getSqlType(), trimStr ? 1 : 0);
	}

	protected BatchResult executeSingle(final PreparedStatement preparedStatement,
			final ColumnDescriptor[] columns, final Object[] arrValues)
		throws SQLException { 
		
		for(int i=0; i < columns.length; i++)
			preparedStatement.setObject(i + 1, arrValues[i]);
		
		final BatchResult batchResult = new BatchResult();
		// A statement that returns a result set counts as one row; otherwise the update count is
		// used, with -1 clamped to 0.
		batchResult.affected = preparedStatement.execute() ? 1 : Math.max(preparedStatement.getUpdateCount(), 0);
		
		return batchResult;
	}
	
	protected HashMap<String,Object> getKeyMap() {
		return keyMap;
	}
	
	/**
	 * Returns true only when auto-commit was on and this call turned it off; errors are logged and
	 * reported as false.
	 */
	protected boolean suspendAutoCommit() {
		boolean bStarted = false;
		try {
			final Connection conn = connection.getConnection();
			if(conn.getAutoCommit()) {
				conn.setAutoCommit(false);
				bStarted = true;
			}
		}
		catch(Exception ex) {
			if(logger != null)
				logger.log(2, "", "Unable to suspend the AutoCommit.");
		}
		return bStarted;
	}
	
	protected void resumeAutoCommit() {
		try {
			// Always turn on AutoCommit
			connection.getConnection().setAutoCommit(true);
		}
		catch(Exception ex) {
			if(logger != null)
				logger.log(2, "", "Unable to resume the AutoCommit.");
		}
	}
	
	/**
	 * Positive counts add up and SUCCESS_NO_INFO counts as one row, so counts [1, SUCCESS_NO_INFO,
	 * EXECUTE_FAILED] give 2.
	 */
	private int countAffected(final int[] results) {
		int affected = 0;
		if(results != null) {
			for(int i : results) {
				if(i > 0) {
					affected += i;
				}
				else if(i == Statement.SUCCESS_NO_INFO) {
					affected += 1;
				}
			}
		}
		return affected;
	}
	
	/**
	 * True when any pkList entry is flagged as key; a null list gives false.
	 */
	private boolean hasKeyColumn(final ColumnDescriptor[] pkList) {
		if(pkList != null) {
			for(int i=0; i < pkList.length; i++) {
				if(pkList[i].isKey())
					return true;
			}
		}
		return false;
	}
}
