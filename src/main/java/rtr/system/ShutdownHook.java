/*
 * Runs as a thread when the JVM exits. Launcher registers it only when logging to a file. Unless
 * setSafeShutdown(true) was called first, it opens the current log file in the desktop's default
 * application.
 */
package rtr.system;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

public class ShutdownHook extends Thread {
	private static boolean safeShutdown = false;
	private static Desktop desktop = Desktop.getDesktop();

	public void run() {
		if(!safeShutdown) {
		      File logFile;
			try {
				logFile = new File(Launcher.getLogPath());
				desktop.open(logFile);
			} catch (IOException e) {
				System.out.println("Failed to open default text editor.");
			}
	    }
	}
	
	public static void setSafeShutdown(boolean safe){
		safeShutdown = safe;
	}
}
