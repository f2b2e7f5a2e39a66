/*
 * Parses an XML script of statement elements into an id-keyed map of SqlStatement objects. It uses
 * a SAX parser with StatementParser as the content handler. The File overload opens a stream,
 * delegates to the InputStream overload, and closes the file afterward.
 */
package com.cyvotia.app520845.sql;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SqlScript {
	
	private Map<String, SqlStatement> statements;

	public Map<String, SqlStatement> getStatements() {
		return statements;
	}

	public void setStatements(Map<String, SqlStatement> statements) {
		this.statements = statements;
	}
	
	public static SqlScript loadScript(File file) throws IOException, SAXException, ParserConfigurationException {
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);
			return loadScript(fin);
		} finally {
			// Runs even when parsing throws, so the file is closed on failure too.
			if (fin != null) { fin.close(); }
		}
	}
	
	/**
	 * Does not close in, so the caller keeps ownership of the stream.
	 */
	public static SqlScript loadScript(InputStream in) throws IOException, SAXException, ParserConfigurationException {
		StatementParser parser = new StatementParser();
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// StatementParser matches elements by local name, which a parser without namespace
		// awareness may leave empty.
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		xr.setContentHandler(parser);
		xr.parse(new InputSource(in));
		SqlScript script = new SqlScript();
		// The map keeps document order. A repeated id replaces the earlier statement but keeps the
		// first one's position.
		script.setStatements(parser.getStatements());
		return script;
	}
}
