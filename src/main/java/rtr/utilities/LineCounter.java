/*
 * Counts the non-blank lines in .java files under one fixed source folder. It walks the folder
 * recursively and prints each folder entered, each file counted and the grand total.
 */
package rtr.utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class LineCounter {
	
	public static void countLines(){
		File testsFolder =new File("D:/Java Projects/Sample Workspace/Rise to Ruins/src/rtr");
		if(!testsFolder.isDirectory()){
			System.out.println("Not a directory: " + testsFolder);
			return;
		}
		int sum = 0;
		for(File f : testsFolder.listFiles()){
			sum += count(f);
		}
		System.out.println(sum);
	}
	
	/** Returns the number of non-blank lines in the .java files under the given file.*/
	private static int count(File file){
		// Folders are counted by summing the counts of their children, to any depth.
		if(file.isDirectory()){
			System.out.println("Entering " + file.getName());
			int sum = 0;
			for(File f : file.listFiles()){
				sum += count(f);
			}
			return sum;
		}
		else{
			if(file.getName().endsWith(".java")){
				System.out.println("Counting " + file.getName());
				try(BufferedReader br = new BufferedReader (new InputStreamReader (new FileInputStream(file)))){
				    int sum = 0;
				    String s;
				    while((s=br.readLine())!=null){
				        // Trimming means lines of only whitespace are not counted, while comment
				        // lines are.
				        if(!s.trim().isEmpty()){
				            sum++;
				        }
				    }
				    return sum;
				}
				catch(Exception e){
				    // A file that cannot be read prints its stack trace and adds 0 to the total.
				    e.printStackTrace();
				}
			}
			return 0;
		}
	}
}
