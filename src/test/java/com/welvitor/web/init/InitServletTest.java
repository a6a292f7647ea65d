/*
 * Runs InitServlet.init against a local MariaDB database cc and a temporary Tomcat tree. Each test
 * then checks the rows and properties files that init left behind. setUp reloads the database from
 * cc.sql and copies fresh stub webapps before every test, so no test sees another's changes. Tests
 * call init through a helper that captures standard output as the log and closes the thread's
 * Hibernate session. Results are read back with plain JDBC and by loading the webapps' properties
 * files.
 */
package com.welvitor.web.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.sysadmin.dao.hibernate.ProductDAO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.stream.Stream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.hibernate.Session;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * InitServlet.init as Tomcat calls it: webapps/cc beside copies of stubs/webapps, database cc loaded from cc.sql.
 */
public class InitServletTest {
	/**
	 * Root with no password on database cc; sql adds allowMultiQueries to it so several statements
	 * run in one call.
	 */
	private static final String DB = "jdbc:mariadb://localhost:3306/cc?user=root";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Ends with a separator; the expected upload directories sit here, beside the tomcat
	 * directory.
	 */
	private String base;
	private String tomcat;

	@Before
	public void setUp() throws Exception {
		String script = new String(Files.readAllBytes(Paths.get("src/main/resources/cc.sql")), StandardCharsets.UTF_8);
		// No default database is selected here, and allowMultiQueries lets the whole script go in
		// a single execute.
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://localhost:3306/?user=root&allowMultiQueries=true")) {
			c.createStatement().execute(script);
		}
		base = tmp.getRoot().getAbsolutePath() + File.separator;
		tomcat = base + "tomcat" + File.separator;
		Path stubs = Paths.get("stubs", "webapps");
		try (Stream<Path> files = Files.walk(stubs)) {
			// Files.walk gives each directory before its entries, so target directories exist
			// before files are copied into them. The stubs root itself maps to tomcat/webapps.
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = Paths.get(tomcat, "webapps").resolve(stubs.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					// Files.copy fails if the target exists; each test gets a fresh
					// TemporaryFolder, so it never does.
					Files.copy(p, to);
				}
			}
		}
		Path ccconf = Paths.get(tomcat, "webapps", "cc", "WEB-INF", "classes", "conf");
		Files.createDirectories(ccconf);
		// cc's stfoa.properties comes from the main resources, not from the stubs.
		Files.copy(Paths.get("src/main/resources/conf/stfoa.properties"), ccconf.resolve("stfoa.properties"));
	}

	/** Tomcat's call, then the thread's session closed, as a new start would have it. */
	private String init() {
		ServletContext context = mock(ServletContext.class);
		// The servlet sees the cc webapp directory, with a trailing separator, as its real path.
		when(context.getRealPath("/")).thenReturn(tomcat + "webapps" + File.separator + "cc" + File.separator);
		ServletConfig config = mock(ServletConfig.class);
		when(config.getServletContext()).thenReturn(context);
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Autoflush makes sure every println reaches the buffer before it is read.
		System.setOut(new PrintStream(log, true));
		try {
			new InitServlet().init(config);
		} finally {
			System.setOut(out);
			// ProductDAO only serves to reach the thread's shared session. Closing it makes the
			// next init open a new session instead of reusing one whose cache still holds entities
			// from this run.
			Session session = new ProductDAO().getSession();
			boolean open = session.getTransaction().isActive();
			session.close();
			assertFalse("init left its transaction open", open);
		}
		// Both the PrintStream and this decoding use the platform default charset, so the Chinese
		// log text survives the round trip.
		return new String(log.toByteArray());
	}

	private void sql(String statements) throws Exception {
		try (Connection c = DriverManager.getConnection(DB + "&allowMultiQueries=true")) {
			c.createStatement().execute(statements);
		}
	}

	private String query(String select) throws Exception {
		try (Connection c = DriverManager.getConnection(DB); ResultSet rs = c.createStatement().executeQuery(select)) {
			// Reads only the first column of the first row, so every query passed in must return
			// at least one row.
			rs.next();
			return rs.getString(1);
		}
	}

	private String conf(String app, String file, String key) throws Exception {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(tomcat + "webapps/" + app + "/WEB-INF/classes/conf/" + file)) {
			props.load(in);
		}
		// Returns null when the key is absent from the file.
		return props.getProperty(key);
	}

	@Test
	public void firstStartSetsUpProductSystemsAndSettings() throws Exception {
		String log = init();

		assertTrue(log, log.contains("F11.2_sp0初始化成功！"));
		// Counts come back as strings because query uses getString.
		assertEquals("1", query("select count(*) from sys_product where setupTime is not null and updateTime is not null"));
		assertEquals(36, query("select serialNo from sys_product").length());
		String ip = InetAddress.getLocalHost().getHostAddress();
		// The six system URLs are built from the local host address and port 8080.
		assertEquals("6", query("select count(*) from sys_system where startDate is not null and systemUrl like 'http://" + ip + ":8080/%'"));
		// Upload paths fall under base/upload/<app>/..., while the help path points into
		// tomcat/webapps.
		assertEquals(base + "upload/oa/message/", conf("oa", "myoa.properties", "MESSAGE_DIR"));
		assertEquals(base + "upload/cc/update/", conf("cc", "stfoa.properties", "UPDATE_DIR"));
		assertEquals(tomcat + "webapps/help", conf("cc", "stfoa.properties", "HELP_DIR"));
		assertEquals(base + "upload/tc/courseware/", conf("tc", "stfoa.properties", "UPLOAD_COURSE_SWF_DIR"));
		assertEquals(base + "upload/hr/resume/", conf("hr", "stfoa.properties", "RESUME_DIR"));
		assertEquals(base + "upload/pb/contract/", conf("pb", "pb.properties", "ATTACH_CONTRACT_DIR"));
	}

	@Test
	public void serialNumberIsGivenWhenEmptyAndKeptOnceSet() throws Exception {
		// A set setupTime makes this a later start, not a first one, with the serial number empty.
		sql("update sys_product set setupTime = now(), serialNo = ''");
		init();
		String serial = query("select serialNo from sys_product");
		assertEquals(36, serial.length());

		// A second start must leave an existing serial number alone.
		init();
		assertEquals(serial, query("select serialNo from sys_product"));
	}

	@Test
	public void pbPathsAreSetForF108sp1OnlyWhileUnset() throws Exception {
		// Version F10.8_sp1 makes init write the pb attachment paths.
		sql("update sys_product set setupTime = now(), serialNo = 'SN', curentVersion = 'F10.8_sp1'");
		init();
		assertEquals(base + "upload/pb/contract/", conf("pb", "pb.properties", "ATTACH_CONTRACT_DIR"));
		assertEquals(base + "upload/pb/paysheet/", conf("pb", "pb.properties", "ATTACH_PAYSHEET_DIR"));

		Properties pb = new Properties();
		pb.setProperty("ATTACH_CONTRACT_DIR", "/kept/");
		pb.setProperty("ATTACH_PAYSHEET_DIR", "0");
		// Replaces the whole file with only these two keys. The value "0" must still count as set
		// and be kept.
		try (FileOutputStream out = new FileOutputStream(tomcat + "webapps/pb/WEB-INF/classes/conf/pb.properties")) {
			pb.store(out, "");
		}
		init();
		assertEquals("/kept/", conf("pb", "pb.properties", "ATTACH_CONTRACT_DIR"));
		assertEquals("0", conf("pb", "pb.properties", "ATTACH_PAYSHEET_DIR"));
	}

	@Test
	public void initConfFailsWhenASettingsFileIsMissing() throws Exception {
		Files.delete(Paths.get(tomcat, "webapps", "hr", "WEB-INF", "classes", "conf", "stfoa.properties"));
		// Calls the static initConf directly with the same base and tomcat paths that init uses.
		assertFalse(InitServlet.initConf(base, tomcat));
	}

	@Test
	public void failedFirstStartIsRolledBack() throws Exception {
		// With system row 7 gone the first start fails. setupTime staying null on every product
		// row shows the failed start was rolled back.
		sql("delete from sys_system where id = 7");
		String log = init();
		assertTrue(log, log.contains("协同管理系统初始化失败！"));
		assertEquals("0", query("select count(*) from sys_product where setupTime is not null"));
	}

	@Test
	public void upgradeConvertsPasswordsOnlyWithConfRow99() throws Exception {
		// Sets up a later start with the update flag at 1, every system locked and three
		// employees, one of them with a null password.
		sql("update sys_product set setupTime = now(), serialNo = 'SN', updateStatus = 1; update sys_system set lockStatus = 1;"
				+ "insert into employee values (1, 'MD5MTIzNDU2'), (2, 'MD5YWJj'), (3, null)");
		init();
		// Without sys_conf row 99 nothing is converted: the password stays as stored and six
		// systems stay locked.
		assertEquals("MD5MTIzNDU2", query("select password from employee where id = 1"));
		assertEquals("6", query("select count(*) from sys_system where lockStatus = 1"));

		sql("insert into sys_conf values (99)");
		init();
		// With row 99, old values ("MD5" plus Base64 text) become "MD5" plus 32 hex digits, the
		// form MD5.getMD5ofStr returns.
		assertEquals("MD16435495090e692170bc6809f6e7f8774", query("select password from employee where id = 1"));
		assertEquals("MDf0076171b2d30602cca4490e449b0b06f", query("select password from employee where id = 2"));
		// A null password is left null.
		assertEquals(null, query("select password from employee where id = 3"));
		// After the upgrade only systems 7 and 1000 stay locked.
		assertEquals("7,1000", query("select group_concat(id order by id) from sys_system where lockStatus = 1"));
		assertEquals("0", query("select updateStatus from sys_product"));
		// The upgrade clears the update flag and deletes row 99, so a later start does not convert
		// again.
		assertEquals("0", query("select count(*) from sys_conf"));
	}
}
