/*
 * Runs the real launcher in a separate JVM inside a temporary working directory that holds a
 * linked native library and a logs folder with two aged files. It polls every 100 ms, for up to
 * two minutes, until the new timestamped log reports the play state's total load time. It then
 * kills the process and checks the log: old logs pruned, title and display lines written, no error
 * lines, and the shutdown hook's final line.
 */
package rtr.system;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Toolkit;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1, and the end of job 14: the real launcher in a game of its own. */
class LauncherTest {

	@Test
	void launcherStartsTheGameWithItsLogAndTheHookOpensItAtTheEnd(@TempDir Path work) throws Exception {
		// The natives are only in lib/natives: the system's library path is not searched.
		Path natives = Files.createDirectories(work.resolve("lib/natives"));
		// Links only the LWJGL library from the project's lib/natives into the work directory,
		// which is the only library path the child JVM is given.
		Files.createSymbolicLink(natives.resolve("liblwjgl.so"), Paths.get("lib/natives/liblwjgl.so").toRealPath());
		Path logs = Files.createDirectories(work.resolve("logs"));
		File old = Files.writeString(logs.resolve("old.txt"), "old").toFile();
		File recent = Files.writeString(logs.resolve("recent.txt"), "recent").toFile();
		// One day in milliseconds. The two files sit either side of the 14-day limit.
		long day = 24L * 60 * 60 * 1000;
		old.setLastModified(System.currentTimeMillis() - 15 * day);
		recent.setLastModified(System.currentTimeMillis() - 13 * day);

		Process game = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "-Djava.library.path=" + work, Launcher.class.getName())
				.directory(work.toFile()).redirectError(work.resolve("err.txt").toFile()).start();
		File log = null;
		String text = "";
		try {
			for (int i = 0; i < 1200 && game.isAlive() && !text.contains("TOTAL TIME"); i++) {
				Thread.sleep(100);
				// A new log's name is four digits followed by five dash-separated two-digit
				// groups. Exactly one such file is expected.
				File[] made = logs.toFile().listFiles((dir, name) -> name.matches("\\d{4}(-\\d\\d){5}\\.txt"));
				if (made != null && made.length == 1) {
					log = made[0];
					text = Files.readString(log.toPath());
				}
			}
		} finally {
			// destroy ends the game without a safe shutdown, so the hook runs.
			game.destroy();
			game.waitFor();
		}
		assertTrue(text.contains("TOTAL TIME"), "the play state loaded: " + text);
		assertFalse(old.exists(), "logs over 14 days old are deleted");
		assertTrue(recent.exists());

		// The expected window is the screen size less 100 wide and 200 high, but never below
		// 1280x720.
		int width = Math.max(Toolkit.getDefaultToolkit().getScreenSize().width - 100, 1280);
		int height = Math.max(Toolkit.getDefaultToolkit().getScreenSize().height - 200, 720);
		assertTrue(text.startsWith("Half Baked Rogue InDev 1\n"));
		assertTrue(text.contains("Display Mode: Windowed\n"));
		assertTrue(text.contains("Starting display " + width + "x" + height));
		List<String> errors = Files.readAllLines(log.toPath()).stream()
				.filter(line -> line.contains("ERROR") || line.contains("Exception"))
				.filter(line -> !line.contains("Slick build number")).collect(Collectors.toList());
		assertEquals(List.of(), errors);

		// The game did not end itself safely, so the shutdown hook tried to open the log; this
		// machine has no editor for it.
		List<String> lines = Files.readAllLines(log.toPath());
		assertEquals("Failed to open default text editor.", lines.get(lines.size() - 1));
	}
}
