/*
 * A mutable bean with no logic of its own: each attribute is written and read only through its
 * accessor pair, and the object keeps whatever text it was given.
 */
package com.cyvotia.app520845.sql;

/**
 * One statement of a db script with the attributes of its element; enum-valued attributes are
 * kept as text and turned into the enums by SqlRunner.
 */
public class SqlStatement {

	/**
	 * These enums list the values that the mode, type and condition attributes can map to, while
	 * the fields below still hold those attributes as strings.
	 */
	public enum StatementMode { select, update, insert }

	public enum ReturnType { bool, integer }

	public enum Condition { exists, equal, column_exists, greaterthan, greaterthanequal, lessthan, lessthanequal, notequal }

	/**
	 * Every text field starts as null, so a getter returns null for any attribute that was never
	 * set.
	 */
	private String id;
	private String depends;
	private String result;
	private String type;
	private String condition;
	private String mode;
	private String runat;
	private String columnName;
	/**
	 * This is the one field with a default: it stays false until setDependent is called.
	 */
	private boolean dependent = false;
	/**
	 * The statement's own text, kept apart from the attributes above.
	 */
	private String statement;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDepends() {
		return depends;
	}

	public void setDepends(String depends) {
		this.depends = depends;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setRunat(String runat) {
		this.runat = runat;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public boolean isDependent() {
		return dependent;
	}

	public void setDependent(boolean dependent) {
		this.dependent = dependent;
	}

	public String getStatement() {
		return statement;
	}

	public void setStatement(String statement) {
		this.statement = statement;
	}
}
