/*
 * Test classes extend this with the program class to launch. Before the first of them, startDb
 * brings up one H2 server and loads the schema for the whole JVM, and before each test clearTables
 * empties the five tables. A test then seeds rows with exec or the cluster-1 helpers and launches
 * the program with run or runWithout. It checks the exit code, the merged console text, the
 * written file through lines or dictionary, and table contents through rows. Every helper opens
 * its own auto-commit connection, so seeded rows are visible to the child and rows the child
 * writes are read back fresh.
 */
package org.torretix;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.h2.tools.RunScript;
import org.h2.tools.Server;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.torretix.util.PropertyLoader;

/**
 * Base of the job tests: H2's TCP server on the host and port of mkdic.properties with the schema
 * loaded, rows in and out, and the program run in a child JVM in a temporary folder, since both
 * programs end in System.exit.
 */
public abstract class JobTestSupport {

	private static Properties props;
	/**
	 * Left null until the server is up, so it also marks that startDb already ran; like props, it
	 * is static and shared by every subclass in the JVM.
	 */
	private static String url;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Class<?> program;

	protected JobTestSupport(Class<?> program) {
		this.program = program;
	}

	/**
	 * Runs before each subclass. The url check and synchronized keep it to one server per JVM,
	 * since a second server on the same port would fail to start.
	 */
	@BeforeClass
	public static synchronized void startDb() throws Exception {
		if (url != null) {
			return;
		}
		props = new Properties();
		try (InputStream in = JobTestSupport.class.getClassLoader().getResourceAsStream("mkdic.properties")) {
			props.load(in);
		}
		// A fresh directory means the database starts without data; -ifNotExists lets the remote
		// URL create it, and -tcpDaemon keeps the server thread from holding the JVM open.
		File baseDir = Files.createTempDirectory("mkdic-h2").toFile();
		Server.createTcpServer("-tcpPort", props.getProperty("databasePort"), "-tcpDaemon", "-ifNotExists",
				"-baseDir", baseDir.getAbsolutePath()).start();
		url = "jdbc:h2:tcp://" + props.getProperty("databaseIp") + ":" + props.getProperty("databasePort") + "/"
				+ props.getProperty("databaseName") + ";MODE=MSSQLServer";
		// The script path is relative, so tests must run from the project root; with
		// continueOnError false, a bad schema statement fails the class setup.
		RunScript.execute(url, props.getProperty("databaseId"), props.getProperty("databasePassword"),
				"src/main/sql/schema.sql", StandardCharsets.UTF_8, false);
	}

	private static Connection connect() throws SQLException {
		return DriverManager.getConnection(url, props.getProperty("databaseId"), props.getProperty("databasePassword"));
	}

	@Before
	public void clearTables() throws SQLException {
		// DELETE empties the rows but keeps the schema that startDb loaded once.
		for (String table : new String[] { "TB_SRCH_KWD_DIC", "TB_CW_DIC", "TB_SRCH_ANG_DIC", "TB_BTC_WRK", "TB_BTC_LOG" }) {
			exec("DELETE FROM " + table);
		}
	}

	public static void exec(String sql, Object... params) throws SQLException {
		try (Connection conn = connect(); PreparedStatement pstmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				pstmt.setObject(i + 1, params[i]);
			}
			pstmt.executeUpdate();
		}
	}

	/** Keyword rows (TB_SRCH_KWD_DIC) of cluster 1: code, word, code, word, ... */
	public static void keywords(String... codeAndWords) throws SQLException {
		// Reads pairs; an odd count throws ArrayIndexOutOfBoundsException on the last value, after
		// the earlier pairs are already inserted.
		for (int i = 0; i < codeAndWords.length; i += 2) {
			exec("INSERT INTO TB_SRCH_KWD_DIC (CLU_IDX_NO, DIC_CD, DIC_WRD) VALUES (1, ?, ?)", codeAndWords[i], codeAndWords[i + 1]);
		}
	}

	/** Synonym rows (TB_SRCH_ANG_DIC) of cluster 1: code, standard word, synonym, ... */
	public static void synonyms(String... codeStdAng) throws SQLException {
		for (int i = 0; i < codeStdAng.length; i += 3) {
			exec("INSERT INTO TB_SRCH_ANG_DIC (CLU_IDX_NO, DIC_CD, STD_WRD, ANG_WRD) VALUES (1, ?, ?, ?)", codeStdAng[i], codeStdAng[i + 1], codeStdAng[i + 2]);
		}
	}

	/** Compound rows (TB_CW_DIC) of cluster 1: code, word, parts, ... */
	public static void compounds(String... codeWordParts) throws SQLException {
		for (int i = 0; i < codeWordParts.length; i += 3) {
			exec("INSERT INTO TB_CW_DIC (CLU_IDX_NO, DIC_CD, DIC_CW_WRD, DIC_SPRT_WRD) VALUES (1, ?, ?, ?)", codeWordParts[i], codeWordParts[i + 1], codeWordParts[i + 2]);
		}
	}

	/** Each row as its columns joined by "|". */
	public static List<String> rows(String sql) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (Connection conn = connect(); PreparedStatement pstmt = conn.prepareStatement(sql); ResultSet rs = pstmt.executeQuery()) {
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				StringBuilder sb = new StringBuilder();
				for (int i = 1; i <= columns; i++) {
					// A SQL NULL comes back as null and append writes it as the text null, so
					// columns 0, NULL, X read as 0|null|X.
					sb.append(i > 1 ? "|" : "").append(rs.getString(i));
				}
				rows.add(sb.toString());
			}
		}
		return rows;
	}

	public static class Run {
		public final int exit;
		public final String output;

		Run(int exit, String output) {
			this.exit = exit;
			this.output = output;
		}
	}

	/** Runs the program in a child JVM, in the temporary folder, on this JVM's class path. */
	protected Run run(String... args) throws IOException, InterruptedException {
		// The child gets this JVM's class path, so it sees the same classes and the same
		// mkdic.properties.
		return runOn(System.getProperty("java.class.path"), args);
	}

	/** Runs the program with mkdic.properties less one key, put beside a copy of PropertyLoader. */
	protected Run runWithout(String key, String... args) throws IOException, InterruptedException {
		// newFolder fails if the folder already exists, so this can be called at most once per
		// test.
		File classes = tmp.newFolder("classes");
		File util = new File(classes, "org/torretix/util");
		util.mkdirs();
		try (InputStream in = PropertyLoader.class.getResourceAsStream("PropertyLoader.class")) {
			Files.copy(in, new File(util, "PropertyLoader.class").toPath());
		}
		// Cloning keeps the shared settings whole for later tests.
		Properties without = (Properties) props.clone();
		without.remove(key);
		try (OutputStream out = new FileOutputStream(new File(classes, "mkdic.properties"))) {
			without.store(out, null);
		}
		// The folder comes first on the class path, so the child finds the reduced
		// mkdic.properties and this copy of PropertyLoader before the originals.
		return runOn(classes.getPath() + File.pathSeparator + System.getProperty("java.class.path"), args);
	}

	private Run runOn(String classPath, String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", classPath, program.getName()));
		command.addAll(Arrays.asList(args));
		// Relative output such as the default c1 folder lands in the temporary root, and stderr is
		// merged so error messages can be checked in output.
		Process process = new ProcessBuilder(command).directory(tmp.getRoot()).redirectErrorStream(true).start();
		// Reading all output before waitFor keeps the child from blocking on a full pipe.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Run(process.waitFor(), output);
	}

	/** Runs a dictionary job into the default folder c1 and returns the file's lines. */
	protected List<String> dictionary(String option, String fileName) throws Exception {
		Run run = run(option);
		assertEquals(run.output, 0, run.exit);
		return lines(new File(tmp.getRoot(), "c1"), fileName);
	}

	public static List<String> lines(File dir, String fileName) throws IOException {
		return Files.readAllLines(new File(dir, fileName).toPath(), StandardCharsets.UTF_8);
	}
}
