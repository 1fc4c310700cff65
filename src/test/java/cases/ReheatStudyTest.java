/*
 * Tests the study reheating task by calling its argument parser and command directly. The queueing
 * context it passes records each child task as "queue command" in a list. Studies are seeded
 * through plain JDBC against REGDB_URL, and study folders are built under CACHE_ROOT. Each test
 * uses study ids of its own, so rows one test inserts never match another test's queries.
 */
package cases;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class ReheatStudyTest
{
	private final ReheatStudy m_task = new ReheatStudy();
	/**
	 * Child tasks in the order the task queued them; the task type is dropped.
	 */
	private final List<String> m_tasks = new ArrayList<>();

	/**
	 * Opens a new connection for each statement. Returns the first column of the first row, or
	 * null for updates and empty results.
	 */
	private static Object sql(String sql, Object... values) throws Exception
	{
		try (Connection conn = DriverManager.getConnection(System.getenv("REGDB_URL")); PreparedStatement ps = conn.prepareStatement(sql))
		{
			for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
			// execute() is true only when the statement produced a result set, so INSERT and
			// UPDATE leave rs null.
			ResultSet rs = ps.execute() ? ps.getResultSet() : null;
			return ((rs != null && rs.next()) ? rs.getObject(1) : null);
		}
	}

	private Properties args(String... argv)
	{
		Properties args = new Properties();
		// Refused arguments fail the test here, before runCommand is ever reached.
		assertTrue(m_task.parseArguments(argv, args));
		return (args);
	}

	private int run(String... argv)
	{
		return (m_task.runCommand(args(argv), 0, (queue, command, type) -> m_tasks.add(queue + " " + command)));
	}

	/**
	 * Makes empty files, creating parent folders for nested names such as "sub/y.erblb". Treats
	 * CACHE_ROOT as a single folder.
	 */
	private static Path cache(String study, String... files) throws Exception
	{
		Path dir = Path.of(System.getenv("CACHE_ROOT"), study);
		for (String f : files)
		{
			Files.createDirectories(dir.resolve(f).getParent());
			Files.write(dir.resolve(f), new byte[0]);
		}
		return (dir);
	}

	@Test
	void reheat() throws Exception
	{
		sql("INSERT INTO study VALUES (?, 1), (?, 1)", "r1", "r2");
		sql("INSERT INTO object (study, filename) VALUES (?, ?), (?, ?)", "r1", "b", "r1", "a");
		assertEquals(0, run("-s", "r1", "-p"));
		// The files were inserted as b then a, yet the children come out sorted by filename, and
		// each one carries -p.
		assertEquals(List.of("REHEAT cases.ReheatImage -s \"r1\" -f \"a\" -p", "REHEAT cases.ReheatImage -s \"r1\" -f \"b\" -p"), m_tasks);
		assertEquals(2, sql("SELECT ps FROM study WHERE uid = ?", "r1"));
		assertEquals("rhtsty", sql("SELECT type FROM lock WHERE id = ?", "COOK_r1_node1"));
		// COUNT(*) comes back as a Long, so the expected value must be 0L rather than 0.
		assertEquals(0L, sql("SELECT COUNT(*) FROM object WHERE study = ? AND cache_access IS NULL", "r1"));

		m_tasks.clear();
		assertEquals(0, run("-s", "r2"));
		assertEquals(List.of(), m_tasks);
		assertEquals(1, sql("SELECT ps FROM study WHERE uid = ?", "r2"));
		// Parsing accepts a missing -s, but running without it returns -3.
		assertEquals(-3, run("-p"));
		assertFalse(m_task.parseArguments(new String[] {"-s", "r1", "-x"}, new Properties()));
	}

	@Test
	void frozen() throws Exception
	{
		sql("INSERT INTO study VALUES (?, 0)", "f1");
		assertEquals(0, run("-s", "f1"));
		// A study with ps 0 is queued for reindexing instead of reheating, and it is neither taken
		// to ps 2 nor locked.
		assertEquals(List.of("STORESCPREG cases.ReindexStudy -s \"f1\""), m_tasks);
		assertEquals(0, sql("SELECT ps FROM study WHERE uid = ?", "f1"));
		assertNull(sql("SELECT id FROM lock WHERE id LIKE ?", "COOK_f1%"));
	}

	@Test
	void clearing() throws Exception
	{
		Path basic = cache("c1", "keep", "x.erblb", "herpa-OBJECT.bin", "sub/y.erblb", "sub/herpa-OBJECT.bin");
		basic.toFile().setLastModified(1000000000000L);
		run("-s", "c1", "-d", "BASIC", "-p");
		try (var files = Files.walk(basic))
		{
			// Files.walk includes the root itself. BASIC removes the .erblb and herpa-OBJECT.bin
			// files at every depth but keeps other files and folders, even the emptied sub.
			assertEquals(List.of(basic, basic.resolve("keep"), basic.resolve("sub")), files.sorted().toList());
		}
		assertEquals(1000000000000L, basic.toFile().lastModified());
		Path full = cache("c2", "sub/a");
		run("-s", "c2", "-d", "FULL");
		assertFalse(Files.exists(full));

		Path wrongCase = cache("c3", "a");
		// Mode names are case-sensitive, so "full" deletes nothing.
		run("-s", "c3", "-d", "full");
		assertTrue(Files.exists(wrongCase));
	}

	@Test
	void queueCallbacksAndDescription()
	{
		Properties q1 = args("-s", "q1");
		// The duplicate id depends on the study, not on -p.
		assertEquals(m_task.getDuplicateID(q1), m_task.getDuplicateID(args("-s", "q1", "-p")));
		assertNotEquals(m_task.getDuplicateID(q1), m_task.getDuplicateID(args("-s", "q2")));
		String[] remains = {"-s", "q1"}, dies = {"-s", "q1", "-r"};
		// A non-empty argv of the dying task wins, and an empty one keeps the remaining task's
		// argv.
		assertSame(dies, m_task.getCollapsedArguments(remains, dies));
		assertSame(remains, m_task.getCollapsedArguments(remains, new String[0]));
		assertEquals("Reheating study q1", m_task.toPrintString(q1));
		assertEquals("q1", m_task.getProperty("1PST", q1));
	}
}
