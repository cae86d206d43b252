/*
 * Starts local FTP and HTTP servers and calls the Utilities upload and stream-check code against
 * them. sendProfile writes a profile file and a log file, starts the upload, and then polls every
 * 100 ms for up to 30 s until the upload has ended and the local staging folder and zip are gone.
 * One FTP server reads the first store in full and then rejects it, to check that the retry sends
 * the whole zip. Another test runs a separate JVM limited to one processor and reads the upload
 * thread pool's parallelism.
 */
package rtr.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * Jobs 15 and 16 against servers played here; stubs/hosts points their host names at this machine.
 */
class ServerCallsTest {

	/**
	 * Profile 7 is the one passed to Utilities.sendProfile below. OUT is the local staging folder,
	 * which must be gone once the upload ends.
	 */
	private static final File PROFILE = new File("profiles/profile7");
	private static final File OUT = new File("profiles/profileOut");

	/** Runs one upload, waiting until its local files are gone, and cleans up what it made. */
	private void sendProfile(boolean expectUpload, Path serverHome) throws Exception {
		// Notes whether profiles and logs already existed, so only the folders this test created
		// are removed.
		boolean madeProfiles = !new File("profiles").exists();
		boolean madeLogs = !new File("logs").exists();
		File log = new File("logs/upload-test.txt");
		try {
			FileUtils.writeStringToFile(new File(PROFILE, "save.txt"), "gold=12", StandardCharsets.UTF_8);
			FileUtils.writeStringToFile(log, "a log line", StandardCharsets.UTF_8);
			Utilities.sendProfile(7, "tester", "bug", "It broke", "player");
			for (int i = 0; i < 300; i++) {
				Thread.sleep(100);
				// With a server, the upload has ended once a file appears in the server's home.
				// Without one, it has ended once the failed flag is set.
				boolean ended = expectUpload ? Files.list(serverHome).count() > 0 : Utilities.isSendingProfileFailed();
				File[] zips = new File("profiles").listFiles((dir, name) -> name.endsWith(".zip"));
				// The local copies must also be gone before the wait stops. Otherwise it runs all
				// 300 polls and the checks below report what was left.
				if (ended && !OUT.exists() && zips.length == 0) {
					break;
				}
			}
			assertFalse(OUT.exists(), "local files removed");
			assertEquals(0, new File("profiles").listFiles((dir, name) -> name.endsWith(".zip")).length);
		} finally {
			FileUtils.deleteDirectory(PROFILE);
			log.delete();
			if (madeProfiles) {
				FileUtils.deleteDirectory(new File("profiles"));
			}
			if (madeLogs) {
				FileUtils.deleteDirectory(new File("logs"));
			}
		}
	}

	/** An FTP server storing into home, for the account that the upload's settings name. */
	private FtpServer ftpServer(Path home, Map<String, Ftplet> ftplets) throws Exception {
		// These system properties name the account the upload logs in with, and the server's user
		// below matches them.
		System.setProperty("profileFtpUser", "tester");
		System.setProperty("profileFtpPassword", "test-password");
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 21 is the standard FTP port, so the upload needs no port setting to reach it.
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		factory.setFtplets(new HashMap<String, Ftplet>(ftplets));
		BaseUser user = new BaseUser();
		user.setName("tester");
		user.setPassword("test-password");
		user.setHomeDirectory(home.toString());
		// WritePermission lets the user store files in home.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	@Test
	void sendProfileUploadsTheZippedProfileLogsAndReport(@TempDir Path home) throws Exception {
		FtpServer server = ftpServer(home, Map.of());
		try {
			sendProfile(true, home);
		} finally {
			server.stop();
		}
		assertFalse(Utilities.isSendingProfileFailed());
		assertEquals(1, Utilities.getSendingProfileAttempts());

		Path zip = Files.list(home).findFirst().get();
		// The zip is named after the user and category passed to sendProfile, followed by digits
		// and dashes.
		assertTrue(zip.getFileName().toString().matches("tester_bug_[-0-9]+\\.zip"));
		Set<String> entries = new HashSet<String>();
		Properties report = new Properties();
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				// Backslashes become slashes so that entry names written with either separator
				// compare the same.
				entries.add(entry.getName().replace('\\', '/'));
				if (entry.getName().equals("report.txt")) {
					// report.txt is loaded as a properties file straight from the zip stream.
					report.load(in);
				}
			}
		}
		// The profile's files appear under profile0 in the zip, even though profile 7 was sent.
		assertTrue(entries.containsAll(Set.of("profile0/save.txt", "logs/upload-test.txt", "report.txt")), entries.toString());
		assertEquals("It broke", report.getProperty("Comments"));
		assertEquals("player", report.getProperty("Username"));
	}

	@Test
	void aFailedStoreIsRetriedWithTheWholeZip(@TempDir Path home) throws Exception {
		// The first store takes in the whole upload, then fails.
		long[] firstStore = { -1 };
		FtpServer server = ftpServer(home, Map.of("failFirst", new DefaultFtplet() {
			@Override
			public FtpletResult onUploadStart(FtpSession session, FtpRequest request) throws FtpException, IOException {
				// Only the first store is intercepted; later ones fall through to normal handling.
				if (firstStore[0] >= 0) {
					return FtpletResult.DEFAULT;
				}
				session.write(new DefaultFtpReply(150, "Sending"));
				try {
					// Reads the whole data stream and discards it, keeping its byte count. The 451
					// reply and SKIP below then keep the server from storing it.
					firstStore[0] = session.getDataConnection().openConnection().transferFromClient(session, OutputStream.nullOutputStream());
				} catch (Exception e) {
					throw new IOException(e);
				}
				session.getDataConnection().closeDataConnection();
				session.write(new DefaultFtpReply(451, "Try again"));
				return FtpletResult.SKIP;
			}
		}));
		try {
			sendProfile(true, home);
		} finally {
			server.stop();
		}
		assertEquals(2, Utilities.getSendingProfileAttempts());
		assertTrue(firstStore[0] > 0);
		// The stored zip must be exactly as long as the failed first transfer, so the retry sent
		// the zip from its start rather than resuming.
		assertEquals(firstStore[0], Files.size(Files.list(home).findFirst().get()), "the retry sends the zip from its start");
	}

	@Test
	void theUploadPoolExistsOnASingleCore(@TempDir Path dir) throws Exception {
		// The java launcher runs a single source file directly. -XX:ActiveProcessorCount=1 makes
		// the JVM report one processor, and the probe prints the parallelism of a pool asked for
		// 8, which must come out as 1.
		Path probe = Files.writeString(dir.resolve("Probe.java"), "class Probe { public static void main(String[] a) { "
				+ "System.out.print(rtr.system.RTRThreadPool.getThreadPool(8).getParallelism()); } }");
		Process java = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-XX:ActiveProcessorCount=1", "-cp", System.getProperty("java.class.path"), probe.toString())
				.redirectErrorStream(true).start();
		assertEquals("1", new String(java.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	void sendProfileFailsWhenNoServerAnswers(@TempDir Path home) throws Exception {
		// No FTP server is started here, so the upload can only fail.
		sendProfile(false, home);
		assertTrue(Utilities.isSendingProfileFailed());
		assertFalse(Utilities.isSendingProfile());
	}

	@Test
	void streamIsLiveOnlyWhenTheStatusPageSaysOnline() throws Exception {
		String[] status = { "ONLINE" };
		// Port 80 on the loopback address answers the status-page request.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/streamCheck.php", exchange -> {
			// The first line of the body is the status. The extra line checks that only the first
			// line counts.
			byte[] body = (status[0] + "\nsince noon\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			assertTrue(Utilities.isStreamLive());
			status[0] = "OFFLINE";
			assertFalse(Utilities.isStreamLive());
		} finally {
			server.stop(0);
		}
		// With the server stopped, the check still returns, and reads as offline.
		assertFalse(Utilities.isStreamLive(), "no server reads as offline");
	}
}
