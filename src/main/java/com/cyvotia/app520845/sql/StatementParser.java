package com.cyvotia.app520845.sql;

import com.cyvotia.app520845.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StatementParser extends DefaultHandler {
	
	private final Map<String, SqlStatement> statements = new LinkedHashMap<String, SqlStatement>();
	private SqlStatement statement = null;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		// Matches on localName, which only a namespace aware parser fills in; SqlScript makes one.
		if (localName.equalsIgnoreCase("statement")) {
			statement = new SqlStatement();
			statement.setId(attrs.getValue("id"));
			statement.setDepends(attrs.getValue("depends"));
			statement.setResult(attrs.getValue("result"));
			statement.setType(attrs.getValue("type"));
			statement.setCondition(attrs.getValue("condition"));
			statement.setMode(attrs.getValue("mode"));
			statement.setRunat(attrs.getValue("runat"));
			// Empty column_name or dependent attributes are skipped, so those fields keep their
			// defaults.
			if (!StringUtils.isEmpty(attrs.getValue("column_name"))) {
				statement.setColumnName(attrs.getValue("column_name"));
			}
			if (!StringUtils.isEmpty(attrs.getValue("dependent"))) {
				statement.setDependent(Boolean.parseBoolean(attrs.getValue("dependent")));
			}
			// A repeated or missing ID replaces the earlier entry under the same key; a null ID is
			// stored under the null key.
			statements.put(statement.getId(), statement);
		}
	}
	
	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		// statement is reset to null at its end tag, so text between statements is not kept.
		if (statement != null) {
			// Chunks are joined as they come, spaces included; endElement trims the whole text.
			String sql = new String(ch, start, length);
			if (sql.length() > 0) {
				if (statement.getStatement() == null) {
					statement.setStatement(sql);
				} else {
					statement.setStatement(statement.getStatement() + sql);
				}
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (statement != null && localName.equalsIgnoreCase("statement")) {
			if (statement.getStatement() != null) {
				statement.setStatement(statement.getStatement().trim());
			}
			statement = null;
		}
	}
	
	public final Map<String, SqlStatement> getStatements() {
		return statements;
	}
}
