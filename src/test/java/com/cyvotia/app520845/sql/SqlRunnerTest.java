/*
 * Builds db scripts from XML fragments, reads them with SqlScript.loadScript and runs them with
 * SqlLiteRunner on a fresh in-memory SQLite database for each test. TABLES creates tables t and m
 * and puts ('one', 1) into t. when pairs a dependent select with an insert of its own name into m,
 * so m's rows show which dependencies held. column reads a query's first column. The counts
 * asserted come from execute's return value, and its boolean decides whether a failing statement
 * throws DBException or is skipped.
 */
package com.cyvotia.app520845.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvotia.app520845.error.DBException;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Db scripts: SqlScript reads them, SqlLiteRunner runs them on a real in-memory SQLite database. */
@RunWith(RobolectricTestRunner.class)
public class SqlRunnerTest
{
	/**
	 * Three statements, so every count asserted below starts from 3.
	 */
	private static final String TABLES =
			"<statement id='t' mode='update'>CREATE TABLE t (v TEXT, n INTEGER)</statement>"
			+ "<statement id='m' mode='update'>CREATE TABLE m (v TEXT)</statement>"
			+ "<statement id='row' mode='insert'>INSERT INTO t VALUES ('one', 1)</statement>";

	private SQLiteDatabase db;
	private SqlLiteRunner runner;

	@Before
	public void setUp()
	{
		// A null path gives an in-memory database that is discarded when closed in tearDown.
		db = SQLiteDatabase.create(null);
		runner = new SqlLiteRunner(db, "unused.xml");
	}

	@After
	public void tearDown()
	{
		db.close();
	}

	private static Map<String, SqlStatement> load(String statements) throws Exception
	{
		// Wraps the fragments in the script root element that loadScript expects.
		String xml = "<?xml version='1.0'?>\n<script>" + statements + "</script>";
		return SqlScript.loadScript(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getStatements();
	}

	private List<String> column(String sql)
	{
		List<String> values = new ArrayList<String>();
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			values.add(c.getString(0));
		}
		c.close();
		return values;
	}

	/** A statement named name that inserts its name into m when its dependency holds. */
	private static String when(String name, String dependency, String select)
	{
		// For example when("gt", ...) gives a dependent statement d_gt with the select, then
		// statement gt that depends on d_gt and inserts 'gt' into m.
		return "<statement id='d_" + name + "' dependent='true' " + dependency + ">" + select + "</statement>"
				+ "<statement id='" + name + "' depends='d_" + name + "' mode='insert'>"
				+ "INSERT INTO m VALUES ('" + name + "')</statement>";
	}

	@Test
	public void scriptIsReadInDocumentOrderWithItsAttributes() throws Exception
	{
		Map<String, SqlStatement> statements = load(
				"<statement id='c' mode='update'>\n  CREATE TABLE c (x TEXT)\n</statement>"
				+ "<statement id='a' dependent='true' type='bool' condition='column_exists' column_name='x'>SELECT * FROM c</statement>"
				+ "<statement id='b' depends='a' mode='insert'>INSERT INTO c VALUES ('b')</statement>");

		// The key order c, a, b shows the map keeps the statements in document order.
		assertEquals(Arrays.asList("c", "a", "b"), new ArrayList<String>(statements.keySet()));
		// The newlines and spaces around the SQL text are trimmed.
		assertEquals("CREATE TABLE c (x TEXT)", statements.get("c").getStatement());
		SqlStatement a = statements.get("a");
		assertTrue(a.isDependent());
		assertEquals("column_exists", a.getCondition());
		assertEquals("x", a.getColumnName());
		assertEquals("a", statements.get("b").getDepends());
	}

	@Test
	public void runnerRunsTheScriptsStatementsOnTheDatabase() throws Exception
	{
		int processed = runner.execute(load(TABLES
				+ "<statement id='two' mode='insert'>INSERT INTO t VALUES ('two', 2)</statement>"
				+ "<statement id='up' mode='update'>UPDATE t SET n = n * 10</statement>"), false);

		// 3 from TABLES plus the two statements added here; t's n values 1 and 2 then become 10
		// and 20.
		assertEquals(5, processed);
		assertEquals(Arrays.asList("10", "20"), column("SELECT n FROM t ORDER BY n"));
	}

	@Test
	public void failingStatementIsSkippedOrStopsTheRun() throws Exception
	{
		Map<String, SqlStatement> script = load(TABLES
				+ "<statement id='bad' mode='insert'>INSERT INTO nowhere VALUES (1)</statement>"
				+ "<statement id='after' mode='insert'>INSERT INTO m VALUES ('after')</statement>");

		// The bad insert is skipped and not counted, and 'after' still runs: 3 plus 1.
		assertEquals(4, runner.execute(script, false));
		assertEquals(Arrays.asList("after"), column("SELECT v FROM m"));

		SQLiteDatabase other = SQLiteDatabase.create(null);
		try {
			// With true, the first failing statement throws, and its message is the statement's
			// SQL.
			new SqlLiteRunner(other, "unused.xml").execute(script, true);
			fail("expected DBException");
		} catch (DBException e) {
			assertEquals("INSERT INTO nowhere VALUES (1)", e.getMessage());
		} finally {
			other.close();
		}
	}

	@Test
	public void statementsRunOnlyWhenTheirDependencyHolds() throws Exception
	{
		int processed = runner.execute(load(TABLES
				+ when("exists", "type='bool' condition='exists' result='true'", "SELECT v FROM t")
				+ when("notExists", "type='bool' condition='exists' result='false'", "SELECT v FROM t")
				+ when("missing", "type='bool' condition='exists' result='false'", "SELECT v FROM t WHERE v = 'none'")
				+ when("equal", "type='bool' condition='equal' result='true'", "SELECT v, n FROM t")
				+ when("column", "type='bool' condition='column_exists' column_name='n' result='true'", "SELECT * FROM t")
				+ when("noColumn", "type='bool' condition='column_exists' column_name='zz' result='true'", "SELECT * FROM t")
				+ when("gt", "type='integer' condition='greaterthan' result='0'", "SELECT v, n FROM t")
				+ when("lt", "type='integer' condition='lessthan' result='1'", "SELECT v, n FROM t")
				+ when("ge", "type='integer' condition='greaterthanequal' result='1'", "SELECT v, n FROM t")
				+ when("ne", "type='integer' condition='notequal' result='1'", "SELECT v, n FROM t")
				+ when("emptyIsZero", "type='integer' condition='lessthanequal' result='0'", "SELECT v, n FROM t WHERE n > 5")
				+ when("boolGreater", "type='bool' condition='greaterthan' result='true'", "SELECT v, n FROM t")
				+ when("notANumber", "type='integer' condition='equal' result='one'", "SELECT v, n FROM t")
				+ when("updateMode", "type='bool' condition='exists' result='true' mode='update'", "SELECT v FROM t")
				+ "<statement id='orphan' depends='nothing' mode='insert'>INSERT INTO m VALUES ('orphan')</statement>"), false);

		// With t's single row the compared value is 1, so greaterthan 0 and greaterthanequal 1
		// hold while lessthan 1 and notequal 1 do not. An empty select counts as 0 and passes
		// lessthanequal 0. exists holds for one row and exists false holds for none. A bool
		// compared with greaterthan, a non-numeric integer result and update mode all skip, while
		// a depends naming no statement still runs.
		assertEquals(Arrays.asList("exists", "missing", "equal", "column", "gt", "ge", "emptyIsZero", "orphan"),
				column("SELECT v FROM m"));
		// the dependent selects are not counted: 3 table statements and 8 inserts ran
		assertEquals(11, processed);
	}

	@Test
	public void unknownDependencyNamesSkipTheStatementOrFallBackToSelect() throws Exception
	{
		int processed = runner.execute(load(TABLES
				+ when("badType", "type='boolean' condition='exists' result='true'", "SELECT v FROM t")
				+ when("badCondition", "type='bool' condition='present' result='true'", "SELECT v FROM t")
				+ when("badMode", "type='bool' condition='exists' result='true' mode='read'", "SELECT v FROM t")), false);

		// The unknown type and the unknown condition skip their inserts; the unknown mode 'read'
		// still lets the dependency run and hold.
		assertEquals(Arrays.asList("badMode"), column("SELECT v FROM m"));
		// 3 from TABLES plus the badMode insert.
		assertEquals(4, processed);
	}

	@Test
	public void statementTextInSeveralPiecesKeepsItsSpaces() throws Exception
	{
		Map<String, SqlStatement> statements = load(TABLES
				+ "\n<statement id='split' mode='insert'>INSERT INTO m\n<!-- the value -->\nVALUES ('split')</statement>\n");

		// The XML comment is dropped and the text pieces on either side are joined with their own
		// newlines, giving two; the outer whitespace is trimmed.
		assertEquals("INSERT INTO m\n\nVALUES ('split')", statements.get("split").getStatement());
		// 3 from TABLES plus the split insert.
		assertEquals(4, runner.execute(statements, false));
		assertEquals(Arrays.asList("split"), column("SELECT v FROM m"));
	}
}
