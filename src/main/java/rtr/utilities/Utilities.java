package rtr.utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.Random;
import java.util.SplittableRandom;
import java.util.concurrent.ForkJoinPool;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.newdawn.slick.Color;

import rtr.console.Console;
import rtr.system.RTRThreadPool;

/*
 * Class with various useful methods
 */
public class Utilities {

	/* For random number generation */
	public static Random random;
	public static SplittableRandom fastRandom;
	
	/* Timer */
	private static long startTime, endTime;
	
	/* FTP */
	private static volatile boolean sendingProfile;
	private static volatile boolean sendingProfileFailed;
	private static volatile int sendingProfileAttempts;
	
	static {
		random = new Random();
		fastRandom = new SplittableRandom();
	}
	
	/* Start timer*/
	public static void startTimer()
	{
		startTime = System.currentTimeMillis();
	}
	
	/* End timer */
	public static boolean endTimer(String str, int cullTime)
	{
		endTime = System.currentTimeMillis();
		// cullTime suppresses output for short runs; only durations strictly above it are printed
		// and reported as true. startTime is shared with the nano timer, so mixing the two gives
		// meaningless results.
		if((endTime - startTime) > cullTime)
		{
			Console.out(str + (endTime - startTime), true);
			return true;
		}
		return false;
	}
	
	public static void endTimer(String str)
	{
		endTimer(str, 0);
	}
	
	public static void endTimer()
	{
		endTimer("Time: ");
	}
	
	/* Start nano timer*/
	public static void startTimerNano()
	{
		startTime = System.nanoTime();
	}
	
	/* End nano timer */
	public static boolean endTimerNano(String str, int cullTime)
	{
		endTime = System.nanoTime();
		if((endTime - startTime) > cullTime)
		{
			Console.out(str + (endTime - startTime), true);
			return true;
		}
		return false;
	}
	
	public static void endTimerNano(String str)
	{
		endTimerNano(str, 0);
	}
	
	public static void endTimerNano()
	{
		endTimerNano("Time: ");
	}
	
	/**
	 * Gives random int with ceiling given
	 * 
	 * @param i- maximum value for the random int
	 * @return a random int from 0 to the maximum value
	 */
	public static int randomInt(int i)
	{
		// Bounds below 1 are raised to 1, because nextInt throws on a bound that is not positive.
		// The result is then always 0.
		if(i < 1)
		{
			System.out.println("Random " + i + " is too low, set to 1.");
			i = 1;
		}
		return fastRandom.nextInt(i);
	}
	
	/**
	 * Gives random int with floor and ceiling given
	 * 
	 * @param x- minimum value for the random int
	 * @param y- maximum value for the random int
	 * @return a random int from x to the y
	 */
	public static int randomInt(int x, int y)
	{
		/* Flip values if needed */
		int min = x;
		int max = y;
		// Equal bounds also take this branch and print the flip message, although swapping them
		// changes nothing.
		if(x >= y)
		{
			System.out.println("Random values flipped! Fixing..");
			max = x;
			min = y;
		}
		int difference = Math.abs(min - max);
		if(difference < 0)
		{
			System.out.println("Random " + difference + " is too low, set to 1.");
			difference = 1;
		}
		// The bound is difference + 1 so that both ends are inclusive; randomInt(2, 5) returns a
		// value from 2 to 5.
		return fastRandom.nextInt(difference + 1) + min;
	}
	
	/**
	 * Gives random floating point 0-1
	 */
	public static float randomFloat()
	{
		return random.nextFloat();

	}
	
	/**
	 * Checks if certain x,y is out of bounds
	 * @param x x
	 * @param y y
	 * @return if out of bounds
	 */
	public static boolean isOutOfBounds(int length, int width, int x, int y)
	{
		// length bounds x and width bounds y; both lower bounds are inclusive at 0.
		if (x >= 0 && y >= 0 && x < length && y < width) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns if x,y is within (d) of x2,y2
	 * 
	 * @param x- first x
	 * @param y- first y
	 * @param x2- second x
	 * @param y2- second y
	 * @param d- distance
	 * @return if between first and second points
	 */
	public static boolean coordinatesWithin(int x, int y, int x2, int y2, int d)
	{
		// This is a square (Chebyshev) test, not a circular one; (x+d, y+d) counts as within d.
		if(Math.abs(x - x2) <= d && Math.abs(y - y2) <= d)
			return true;
		return false;
	}
	
	/**
	 * Gets all tile coordinates within a certain distance of a tile in the centerX,centerY position,
	 * mirroring one quadrant of the circle into the other three
	 * 
	 * @param centerX- x of center
	 * @param centerY- y of center
	 * @param d- distance
	 * @return an arraylist of OrderedPairs describing all the coordinates in range
	 */
	public static ArrayList<OrderedPair> getAllCoordinatesWithin(int centerX, int centerY, int d)
	{
		ArrayList<OrderedPair> out = new ArrayList<OrderedPair>();
		
		int x = d;
		int y = d;
		
		int rows = d + 1;
		int cols = d + 1;
		for(int zx = 0; zx < rows; zx++)
			for(int zy = 0; zy < cols; zy++)
			{
				int dx = x - zx;
				int dy = y - zy;
				// Truncating the square root keeps a cell when its true distance is below d+1, not
				// below d. With d = 3 the offset (3,2) has a root of about 3.6, which truncates to
				// 3 and is rejected, while (2,2) at about 2.8 truncates to 2 and is kept.
				int hValue = (int) Math.sqrt( (dx*dx) + (dy*dy) );
				if(hValue < d)
				{
					// shiftX/shiftY move the quadrant's local origin so that index d lands on
					// centerX/centerY, and the mirror d*2 - zx reflects across that centre.
					int shiftX = centerX - d;
					int shiftY = centerY - d;
					
					// we can manufacture up to four coordinates per zx,zy
					OrderedPair lowX = null;
					OrderedPair highX = null;
					OrderedPair lowY = null;
					OrderedPair highY = null;
					
					lowX = OrderedPair.getOrderedPair(shiftX + zx, shiftY + zy);
					// The last row and column lie on the centre axis, so mirroring them would
					// produce the same coordinate twice; skipping them keeps each pair in the list
					// once.
					if(zx != rows-1)
						highX = OrderedPair.getOrderedPair(shiftX + (zx*-1) + (d*2), shiftY + zy);
					if(zy != cols-1)
						lowY = OrderedPair.getOrderedPair(shiftX + zx, shiftY + (zy*-1) + (d*2));
					
					if(!(zx == rows-1 || zy == cols-1))
						highY = OrderedPair.getOrderedPair(shiftX + (zx*-1) + (d*2), shiftY + (zy*-1) + (d*2));
					
					if(lowX != null)
						out.add(lowX);
					if(highX != null)
						out.add(highX);
					if(lowY != null)
						out.add(lowY);
					if(highY != null)
						out.add(highY);
				}
			}
		
		return out;
	}
	
	/**
	 * Creates a range map for use with other methods of tile setting and detection
	 * @param d distance
	 * @return range map
	 */
	public static byte[][] createRangeMap(int d)
	{
		// The array is 2d wide, not 2d+1, so the mirrored column for zx == 0 (index 2d) falls
		// outside it. Passing d < 1 fails before the loop: d == 0 gives a zero-length outer array,
		// so out[0] throws, and a negative d throws when the array is created.
		byte[][] out = new byte[d*2][d*2];
		
		int x = d;
		int y = d;
		int rows = out.length / 2 + 1;
		int cols = out[0].length / 2 + 1;
		for(int zx = 0; zx < rows; zx++)
			for(int zy = 0; zy < cols; zy++)
			{
				int dx = x - zx;
				int dy = y - zy;
				int hValue = (int) Math.sqrt( (dx*dx) + (dy*dy) );
				if(hValue < d)
				{
					out[zx][zy] = 1;
					if(zx != rows-1)
						out[(zx*-1) + (d*2)][zy] = 1;
					if(zy != cols-1)
						out[zx][(zy*-1) + (d*2)] = 1;
					if(!(zx == rows-1 || zy == cols-1))
						out[(zx*-1) + (d*2)][(zy*-1) + (d*2)] = 1;
				}
			}
		
		return out;
	}
	
	/**
	 * Wraps a string around the given parameters, substituting for extra spaces a '~' character
	 * @param input the input string
	 * @param wrapAt distance to wrap at
	 * @return a wrapped string
	 */
	public static String wrapString(String input, int wrapAt)
	{
		StringBuilder sb = new StringBuilder(input);
		StringBuilder output = new StringBuilder("");
		int lastSpace = -1;
		int lineW = 0;
		int i = 0;
		while(i < sb.length())
		{
			lineW += 1;
			if(sb.charAt(i) == ' ')
				lastSpace = i;
			// Each '$' takes its own count of one plus four more off the width, so it counts as
			// minus four characters. Input that uses '$' as a markup prefix is measured shorter
			// than its raw length.
			if(sb.charAt(i) == '$')
				lineW -= 5;
			output.append(sb.charAt(i));
			if(sb.charAt(i) == '~')
			{
				lineW = 0;
				lastSpace = -1;
			}
			else if(lineW >= wrapAt && lastSpace >= 0)
			{
				// Only the most recent space on the line is replaced, so a word longer than wrapAt
				// with no space after the previous break is left unwrapped and the line keeps
				// growing until its next space.
				output.replace(lastSpace, lastSpace+1, "~");
				// The new line's width restarts at the characters after the replaced space.
				// Because output mirrors input index for index, lastSpace is also a valid position
				// in the output.
				lineW = i - lastSpace;
			}
			i++;
		}
		
		return output.toString();
	}
	
	/**
	 * Makes sure that the given color is in an arraylist of colors
	 * @param valid color array to test
	 * @param test color to test
	 * @return if the test color matches any valid color
	 */
	public static boolean colorMatchCheck(ArrayList<Color> valid, Color test) {
		for (Color color : valid) {
			if (color.equals(test)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Calculates angle between two objects in radians
	 * @param x1 initial source
	 * @param y1 initial source
	 * @param x2 target
	 * @param y2 target
	 * @return angle from source to target
	 */
	public static float calculateAngle(float x1, float y1, float x2, float y2)
	{
        float xDiff = (x2 - x1);
        float yDiff = (y2 - y1);
        return (float) Math.atan2(yDiff, xDiff);
	}
	
	/**
	 * Calculates an angle for a projectile to meet moving target
	 * @param x1 initial source
	 * @param y1 initial source
	 * @param x2 target
	 * @param y2 target
	 * @param missileSpeed speed of the missile
	 * @param targetAngle angle of the target
	 * @param targetVelocity velocity of the target
	 * @return angle to fire the projectile at, in radians
	 */
	public static float calculateProjectileAngle(float x1, float y1, float x2, float y2, float missileSpeed, float targetAngle, float targetVelocity)
	{
		return calculateProjectileAngle(x1,y1,x2,y2,missileSpeed,0,targetAngle,targetVelocity);
	}
	
	/**
	 * Calculates an angle for a projectile to meet moving target, with friction also included
	 * @param x1 initial source
	 * @param y1 initial source
	 * @param x2 target
	 * @param y2 target
	 * @param missileSpeed speed of the missile
	 * @param missileFriction friction of the missile
	 * @param targetAngle angle of the target
	 * @param targetVelocity velocity of the target
	 * @return angle to fire the projectile at, in radians
	 */
	public static float calculateProjectileAngle(float x1, float y1, float x2, float y2, float missileSpeed, float missileFriction, float targetAngle, float targetVelocity)
	{
        double xVel = Math.cos(targetAngle) * targetVelocity;
        double yVel = Math.sin(targetAngle) * targetVelocity;
        
        double dx = x2 - x1;
        double dy = y2 - y1;
        // hValue is the number of missile steps needed to cover the straight distance at
        // missileSpeed. The loop then adds missileFriction once per whole step beyond the first,
        // so a distance of 3.5 steps with friction 0.5 becomes 5.0.
        double hValue = Math.sqrt( (dx*dx) + (dy*dy) ) / missileSpeed;
        int q = 1;
        while(q < hValue)
        {
        	hValue += missileFriction;
        	q++;
        }
        
        x2 = (float)(x2 + xVel * hValue);
        y2 = (float)(y2 + yVel * hValue);
        
        double hValue2 = 0;
        double hValueDiff = 2;
        
        // The predicted target position is nudged forward or back by the change in flight time
        // until successive estimates differ by at most 0.1 steps. With missileSpeed == 0, hValue
        // is infinite or NaN and the loop does not converge, so callers need a positive speed.
        while(hValueDiff > 0.1d)
        {
            dx = x2 - x1;
            dy = y2 - y1;
            hValue2 = Math.sqrt( (dx*dx) + (dy*dy) ) / missileSpeed;
            
            hValueDiff = Math.abs(hValue2 - hValue);
            int c = 1;
            while(c < hValueDiff)
            {
            	hValueDiff += missileFriction;
            	c++;
            }
            
            // If the missile now needs fewer steps than before, the target will have moved less,
            // so the aim point is pulled back along the target's velocity, otherwise it is pushed
            // forward.
            if(hValue > hValue2)
            {
                x2 = (float)(x2 - xVel * hValueDiff);
                y2 = (float)(y2 - yVel * hValueDiff);
            }
            else
            {
                x2 = (float)(x2 + xVel * hValueDiff);
                y2 = (float)(y2 + yVel * hValueDiff);
            }
            
            hValue = hValue2;
        }
        
        double xDiff = (x2 - x1);
        double yDiff = (y2 - y1);
        return (float) Math.atan2(yDiff, xDiff);
	}

	/** 
	 * @return is this class in the middle of sending a profile?
	 */
	public static boolean isSendingProfile() {
		return sendingProfile;
	}

	/**
	 * @return did sending the profile fail?
	 */
	public static boolean isSendingProfileFailed() {
		return sendingProfileFailed;
	}

	/**
	 * @return number of sending profile attempts
	 */
	public static int getSendingProfileAttempts() {
		return sendingProfileAttempts;
	}

	public static void sendProfile(final int number, final String name, final String category, final String comments, final String username) throws IOException {
		ForkJoinPool thread = RTRThreadPool.getThreadPool(8);
		
		// The work runs on the pool thread and returns at once, so the IOException in the
		// signature is never thrown from here. Callers watch isSendingProfile,
		// isSendingProfileFailed and getSendingProfileAttempts instead. The flags are volatile
		// statics written from that thread.
		thread.submit(() -> {
			sendingProfile = true;
			sendingProfileFailed = false;
			sendingProfileAttempts = 0;
			
			/* Copy contents of profile directory into the output directory */
			System.out.println("Packaging profile " + number);
			try {
				FileUtils.copyDirectory(new File("profiles/profile" + number + "/"), new File("profiles/profileOut/profile0/"));
				FileUtils.copyDirectory(new File("logs/"), new File("profiles/profileOut/logs/"));
			} catch (Exception e1) {
				sendingProfile = false;
				sendingProfileFailed = true;
				e1.printStackTrace();
				FileUtils.deleteQuietly(new File("profiles/profileOut/"));
				return;
			}
			
			/* Create a properties set describing this save */
			final Properties report = new Properties();
			report.setProperty("Number", ""+number);
			report.setProperty("Name", name);
			report.setProperty("Category", category);
			report.setProperty("Comments", comments);
			report.setProperty("Username", username);
			
			/* Store the properties set as a report file */
			try (FileOutputStream out = new FileOutputStream("profiles/profileOut/report.txt"))
			{
				report.store (out, "Report");
			}
			catch(IOException ioe)
			{
				System.out.println("Failed to save report file!");
				sendingProfile = false;
				sendingProfileFailed = true;
				FileUtils.deleteQuietly(new File("profiles/profileOut/"));
				return;
			}
			
			/* Zip up the output directory with a title string for the file */
			String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
			
			// name and category go straight into the file name, so path separators or characters
			// the file system rejects in them change or break the output path.
			try(FileOutputStream fos = new FileOutputStream(Paths.get("profiles/"+name+"_"+category+"_"+timeStamp+".zip").toFile()); ZipOutputStream zos = new ZipOutputStream(fos)){
				Path folderOut = Paths.get("profiles/profileOut/");
				Files.walkFileTree(folderOut, new SimpleFileVisitor<Path>()
				{
					@Override
					public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
					{
						zos.putNextEntry(new ZipEntry(folderOut.relativize(file).toString()));
						Files.copy(file, zos);
						zos.closeEntry();
						return FileVisitResult.CONTINUE;
					}
					@Override
					public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException
					{
						// Directory entries need a trailing '/' so readers of the zip treat them
						// as folders. The root itself becomes the entry "/".
						zos.putNextEntry(new ZipEntry(folderOut.relativize(dir).toString() + "/"));
						zos.closeEntry();
						return FileVisitResult.CONTINUE;
					}
				});
			} 
			catch (IOException e) 
			{
				sendingProfile = false;
				sendingProfileFailed = true;
				FileUtils.deleteQuietly(new File("profiles/profileOut/"));
				FileUtils.deleteQuietly(new File("profiles/"+name+"_"+category+"_"+timeStamp+".zip"));
				return;
			}
			
			/* Upload the zip to the server */
			System.out.println("Uploading profile " + number);
			
			FTPClient client = new FTPClient();
			String fileName = name+"_"+category+"_"+timeStamp+".zip";
	
			try (FileInputStream fis = new FileInputStream(Paths.get("profiles/"+fileName).toFile())) {
	            client.connect("ftp.profiles.example");
	            // The account is a setting, not part of the game: -DprofileFtpUser and
	            // -DprofileFtpPassword.
	            client.login(System.getProperty("profileFtpUser"), System.getProperty("profileFtpPassword"));
	            client.setFileType(FTPClient.BINARY_FILE_TYPE);
	
	            boolean done = false;
	            while (!done) {
	            	// At most three store attempts are made. Each one sends the zip from its start.
	            	if (sendingProfileAttempts <= 2) {
	            		System.out.println("Upload Attempt: " + (sendingProfileAttempts+1));
	            		fis.getChannel().position(0);
	            		done = client.storeFile(fileName, fis);
	            		sendingProfileAttempts++;
	            	} else {
	            		sendingProfileFailed = true;
	            		break;
	            	}
	            }
	
	            client.logout();
	
	        } 
			catch (IOException e) 
	        {
				sendingProfile = false;
				sendingProfileFailed = true;
	            e.printStackTrace();
	        } finally {
	            try {
	            	// This runs on every path, so sendingProfile is cleared once the upload ends,
	            	// even before the local files are deleted.
	            	sendingProfile = false;
	                client.disconnect();
	            } catch (IOException e) {
	            	sendingProfile = false;
	                e.printStackTrace();
	            }
	        }
			
			if (sendingProfileFailed) {
				System.out.println("Upload of profile "+number+" failed.");
			} else {
				System.out.println("Upload of profile "+number+" completed.");
			}
			
			/* Delete local zip and output files */
			try {
				// Cleanup runs whether or not the upload succeeded, so a failed upload leaves no
				// local zip to retry from.
				FileUtils.deleteDirectory(new File("profiles/profileOut/"));
				Files.delete(Paths.get("profiles/"+name+"_"+category+"_"+timeStamp+".zip"));
			} catch (Exception e1) {
				sendingProfile = false;
				e1.printStackTrace();
			}
			sendingProfile = false;
		});
	}
	
	/**
	 * Checks file on server to see if stream is live or not
	 * @return if stream is online or not
	 */
	public static boolean isStreamLive() {
		boolean output = false;
		try {
			URL url = new URL("http://stream-status.example/streamCheck.php");
			URLConnection conn = url.openConnection();

			// Only the first line of the response is read; a null or different first line means
			// offline.
			String inputLine;
			try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
				inputLine = br.readLine();
			}
			
			// Any I/O failure also yields false, so an unreachable server reads as offline.
			output = "ONLINE".equals(inputLine);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return output;
	}
	
}
