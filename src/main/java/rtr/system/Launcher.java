package rtr.system;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.lwjgl.LWJGLException;
import org.newdawn.slick.SlickException;

public class Launcher {
	
	private static String logPath;

	/**
	 * Logging is only on when the runInEclipse property is not "true"; all later System.out output
	 * then goes to the log file.
	 */
	public static void main(String[] args) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException, FileNotFoundException, LWJGLException, SlickException{
		
		////-------LOGGING START-------///
		
		
		//To run the Game without logging set the "runInEclipse" system property to "true".
		String inEclipseStr = System.getProperty("runInEclipse");
		boolean inEclipse = Boolean.parseBoolean(inEclipseStr);
		
		if(!inEclipse){
			File logsFolder = new File("logs/");
			if(!logsFolder.exists()){
				logsFolder.mkdirs();
			}

			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			Date date = new Date();

			//Delete log files older than two weeks.
			File[] listOfFiles = logsFolder.listFiles();
			for (int i = 0; i < listOfFiles.length; i++){
				// Age limit 1000*60*60*24*14 = 1209600000 ms (14 days); it still fits in an int.
				if (listOfFiles[i].isFile() && (date.getTime()-listOfFiles[i].lastModified()) > 1000*60*60*24*14) {
					listOfFiles[i].delete();
				}
			}

			// Registered before the log path is set, but it only runs at exit, when logPath is
			// set.
			Runtime.getRuntime().addShutdownHook(new ShutdownHook());

			logPath = "logs/" + dateFormat.format(date)+ ".txt";
			PrintStream out = new PrintStream(new FileOutputStream(logPath));
			System.setOut(out);
		}

		////--------LOGGING END---------///


		String nativesFolder = new File("lib/natives").getAbsolutePath();
		String jarFolder = new File("lib/jar").getAbsolutePath();


		// Puts the bundled native folders ahead of the existing library path.
		System.setProperty("java.library.path", nativesFolder + File.pathSeparator + jarFolder + File.pathSeparator + System.getProperty("java.library.path"));
		System.setProperty("org.lwjgl.librarypath", nativesFolder);

		//Clear the cached library paths so the new java.library.path is read again. Newer JVMs
		//have no such cache; LWJGL finds its natives through org.lwjgl.librarypath there.
		try {
			Field fieldSysPath = ClassLoader.class.getDeclaredField("sys_paths");
			fieldSysPath.setAccessible(true);
			fieldSysPath.set(null, null);
		} catch (NoSuchFieldException e) {
		}
		
		
		
		Game.launchGame();		
	}
	
	public static String getLogPath(){
		return logPath;
	}
}
