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
		// statement is never reset to null, so text after its end tag is appended to the last
		// statement.
		if (statement != null) {
			// Each chunk is trimmed before joining, so SQL split across chunks or lines can lose
			// the spaces between tokens.
			String sql = new String(ch, start, length).trim();
			if (sql.length() > 0) {
				if (statement.getStatement() == null) {
					statement.setStatement(sql);
				} else {
					statement.setStatement(statement.getStatement() + sql);
				}
			}
		}
	}
	
	public final Map<String, SqlStatement> getStatements() {
		return statements;
	}
}
