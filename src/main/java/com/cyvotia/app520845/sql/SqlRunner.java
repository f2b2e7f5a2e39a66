package com.cyvotia.app520845.sql;

import com.cyvotia.app520845.error.DBException;
import com.cyvotia.app520845.systems.LogSystem;
import com.cyvotia.app520845.util.EmptyUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base class to process passed scripts and provide the results of select statements to the
 * concrete implementers of an ORM framework.  The first thing to understand about this library
 * is that we don't seek to use an ORM and thus generate a new layer of dependency for the client
 * developers.  All we do is provide the ability to process scripts, which allows us to create
 * tables, indices, and whatever else you might want to manage.  Note that we attempt to use
 * standard SQL and hence don't target a particular DBMS.  So, YMMV.
 *
 */
public abstract class SqlRunner {
	
	/**
	 * Method to execute script(s) AFTER the parsing has occurred 
	 * 
	 * @param statements ID indexed map conatining xml configuation
	 * @return the number of statements actually executed OK
	 */
	public int execute(Map<String, SqlStatement> statements, boolean failOnerror) throws DBException {
		int processed = 0;

		// Statements marked dependent are only run as conditions, never in the main pass.
		Map<String, SqlStatement> copy = getNonDependentScripts(statements);

		if (!EmptyUtil.isEmpty(copy)) {
			// Order follows the parser's LinkedHashMap, which is document order.
			for (SqlStatement statement : copy.values()) {
				boolean okToExecute = true;

				// CHECK DEPENDENCIES
				if (statement.getDepends() != null) {
					SqlStatement dependentStatement = statements.get(statement.getDepends());

					if (dependentStatement != null) {
						// The depends ID must name a statement in the full map; the copy holds
						// only non-dependent ones.
						okToExecute = checkDependency(dependentStatement);
					} else {
						LogSystem.getLogger().warn(
								"Statement [" + statement.getStatement() + "] with ID ["
										+ statement.getId() + "] is said to depend on statement with ID ["
										+ statement.getDepends() + "] but the latter could not be found.  The dependency "
										+ "will be ignored.");
					}
				}

				// BEGIN EXECUTION
				if (okToExecute) {
					LogSystem.getLogger().info("Executing script: [" + statement.getStatement() + "].");
					try {
						// Parsing of config has hardcoded constants. Exceptions here are to be expected, not doing anything about them 
						SqlStatement.StatementMode mode = SqlStatement.StatementMode.valueOf(statement.getMode());
						if (mode.equals(SqlStatement.StatementMode.update))
							executeUpdate(statement.getStatement());
						else if (mode.equals(SqlStatement.StatementMode.insert))
							executeInsert(statement.getStatement());
						LogSystem.getLogger().info("Script: [" + statement.getStatement() + "] executed OK.");
						processed++;
					} catch (Exception e) {
						// With failOnerror true the first failure stops the loop and processed is
						// lost.
						if (failOnerror) {
							throw new DBException(statement.getStatement(), e);
						} else {
							LogSystem.getLogger().error("Script error occurred on: " + statement.getStatement() + ": " + e.getMessage());
						}
					} 
				} else {
					LogSystem.getLogger().info(
							"Script: [" + statement.getStatement()
									+ "] will not be executed due to a failed dependency.");
				}
			}
		}
		return processed;
	}
	
	/**
	 * Remove dependent script from the list
	 * @return non dependent scripts
	 */
	private Map<String, SqlStatement> getNonDependentScripts(Map<String, SqlStatement> statements) {
		Map<String, SqlStatement> copy = new LinkedHashMap<String, SqlStatement>();
		for (SqlStatement statement : statements.values()) {
			if (!statement.isDependent()) {
				copy.put(statement.getId(), statement);
			}
		}
		return copy;
	}
	
	/**
	 * Conceptual simple check.  This method guards against the condition where may want to 
	 * execute a statement ONLY IF another statement evaluates to true
	 */
	private boolean checkDependency(SqlStatement depends) {
		boolean ok = false;
		
		// Only a warning; a dependency without the flag is still checked, and it is also run in
		// the main pass.
		if (!depends.isDependent()) {
			LogSystem.getLogger().warn("Dependent script [" + depends.getStatement() + "] with id ["
					+ depends.getId() + "] should designate dependent=\"true\" in configuration");
		}
		
		// Ok, if have didn't designate JUST a dependent flag with no further metadata, then 
		// an tests must be met
		String result = depends.getResult();
		// An unknown name gives null (see toEnum), so a bad type is logged and the statement skipped.
		if (depends.getType() == null || toEnum(SqlStatement.ReturnType.class, depends.getType()) == null) {
			LogSystem.getLogger().error(
					"Dependent script [" + depends.getStatement() + "] with id [" + depends.getId()
							+ "] does not designate a valid return type ["
							+ printEnum(SqlStatement.ReturnType.values()) + "]. Statement will be ignored.");
			
		} else {
			SqlStatement.ReturnType returnType = SqlStatement.ReturnType.valueOf(depends.getType());
			if (depends.getCondition() == null || toEnum(SqlStatement.Condition.class, depends.getCondition()) == null) {
				LogSystem.getLogger().error(
						"Dependent script [" + depends.getStatement() + "] with id [" + depends.getId()
								+ "] does not designate a valid condition ["
								+ printEnum(SqlStatement.Condition.values()) + "]. Statement will be ignored.");
			} else {
				SqlStatement.Condition condition = SqlStatement.Condition.valueOf(depends.getCondition());

				// Check validity of result value and type
				try {
					switch (returnType) {
					case bool:
						// The parse only validates result. Any string parses, since parseBoolean
						// gives false for anything but "true" in any case.
						Boolean.parseBoolean(result);
						switch (condition) {
						case exists:
						case equal:
						case column_exists:
							// these are OK
							break;
						default:
							LogSystem.getLogger().error(
									"Dependent script [" + depends.getStatement()
											+ "] with id [" + depends.getId() + "] does not describe a valid "
											+ "condition [" + condition.name() + "] according to the return type ["
											+ returnType.name() + "].  Statement will be ignored.");
							return false;
						}
						break;
					case integer:
						// A non-numeric result throws here and is caught below, rejecting the
						// dependency.
						Long.parseLong(result);
						switch (condition) {
						case equal:
						case greaterthan:
						case greaterthanequal:
						case lessthan:
						case lessthanequal:
						case notequal:
							// These are OK
							break;

						default:
							LogSystem.getLogger().error(
									"Dependent script [" + depends.getStatement()
											+ "] with id [" + depends.getId() + "] does not describe a valid "
											+ "condition [" + condition.name() + "] according to the return type ["
											+ returnType.name() + "].  Statement will be ignored.");
							return false;
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					LogSystem.getLogger().error( "Dependent script [" + depends.getStatement() 
							+ "] with id [" + depends.getId() + "] does not describe a valid return value [" 
							+ result + "] according to the return type [" + returnType.name() + "].  Statement will be ignored.");
					return false;
				}
				
				// Statement mode validations
				SqlStatement.StatementMode mode = null;

				// method check is so innocuous we will mostly ignore bad values here
				if (depends.getMode() == null) {
					LogSystem.getLogger().warn(
							"Dependent script [" + depends.getStatement() + "] with id ["
									+ depends.getId() + "] does not designate a valid mode ["
									+ printEnum(SqlStatement.Condition.values())
									+ "].  Default mode [select] will be used.");
					mode = SqlStatement.StatementMode.select;
				} else {
					mode = toEnum(SqlStatement.StatementMode.class, depends.getMode());
					if (mode == null) {
						LogSystem.getLogger().warn(
								"Invalid statement mode [" + depends.getMode()
										+ "] for dependent statement [" + depends.getStatement() + "] with id ["
										+ depends.getId() + "].   Default mode [select] will be used.");
						mode = SqlStatement.StatementMode.select;
					}
				}
				
				// Update mode passes validation, but only select is executed below, so an update
				// dependency always leaves ok false.
				if (mode == SqlStatement.StatementMode.update) {
					switch (returnType) {
						case bool:
						case integer:
							// OK
							break;
						default:
							LogSystem.getLogger().error(
									"Dependent script [" + depends.getStatement() + "] with id ["
											+ depends.getId() + "] does not designate a valid return type " + "for mode ["
											+ mode.name() + "]. Statement will be ignored.");
							return false;
					}
				}
				
				SqlResult rs = null;
				try {
					switch (mode) {
						case select:
							LogSystem.getLogger().info("Executing dependency script [" + depends.getStatement() + "]");
							rs = executeSelect(depends.getStatement());
							switch (returnType) {
								case bool:
									switch (condition) {
										case exists:
											// exists compares whether any row came back with the
											// expected boolean; for example result="false" passes
											// on an empty result.
											ok = rs.hasNext();
											if (ok == Boolean.parseBoolean(result)) {
												ok = true;
											} else {
												ok = false;
											}
											break;
										case equal:
											if (rs.hasNext()) {
												// Reads column index 1, the second column, and
												// compares it as 1 meaning true.
												boolean statementTest = rs.getBoolean(1);
												if (statementTest == Boolean.parseBoolean(result)) {
													ok = true;
												} else {
													ok = false;
												}
											} else {
												// No row counts as false, so it matches only when
												// the expected result is false.
												if (!Boolean.parseBoolean(result)) {
													ok = true;
												} else {
													ok = false;
												}
											}
											break;
										case column_exists:
											String colName = depends.getColumnName();
											// Checks the result's column names, so it works even
											// when the query returns no rows.
											ok = rs.hasColumn(colName);
											if (ok == Boolean.parseBoolean(result)) {
												ok = true;
											} else {
												ok = false;
											}
											break;
									}
									break;
								case integer:
									long lResult = Long.parseLong(result);
									// An empty result compares as 0; for example lessthan 5 passes
									// when no rows come back.
									long statementValue = 0;
									if (rs.hasNext()) {
										statementValue = rs.getLong(1);
									}
									switch (condition) {
										case equal:
											if (statementValue == lResult) {
												ok = true;
											} else {
												ok = false;
											}
											break;
										case greaterthan:
											if (statementValue > lResult) {
												ok = true;
											} else {
												ok = false;
											}
											break;
										case greaterthanequal:
											if (statementValue >= lResult) {
												ok = true;
											} else {
												ok = false;
											}
											break;
										case lessthan:
											if (statementValue < lResult) {
												ok = true;
											} else {
												ok = false;
											}
											break;
										case lessthanequal:
											if (statementValue <= lResult) {
												ok = true;
											} else {
												ok = false;
											}
											break;
										case notequal:
											if (statementValue != lResult) {
												ok = true;
											} else {
												ok = false;
											}
											break;
									}
									break;
							}
							break;
						default:
							break;
					}
				} finally {
					// Closes the cursor even if a comparison throws.
					if (rs != null) {
						rs.close();
					}
				}
			}
		}
		return ok;
	}
	
	/**
	 * Like valueOf, but gives null instead of throwing for a name that is not one of the enum's.
	 */
	private static <E extends Enum<E>> E toEnum(Class<E> type, String name) {
		try {
			return Enum.valueOf(type, name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	
	/**
	 * Joins the enum names with commas for log messages, for example "a,b,c".
	 */
	private String printEnum(Enum<?>[] values) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				buffer.append(",");
			}
			buffer.append(values[i].name());
		}
		return buffer.toString();
	}

	public abstract SqlResult executeSelect(String select);
	
	public abstract void executeUpdate(String update);
	
	public abstract void executeInsert(String insert);
}
