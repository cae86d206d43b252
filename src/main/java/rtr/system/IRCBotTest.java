/*
 * Connects to an IRC server on port 6667, registers a nickname and waits for the server's reply,
 * then joins a channel and posts a greeting. After that, each call to update handles one incoming
 * line, answering pings and printing anything else. The socket, reader and writer are static, so
 * creating a new instance replaces the connection that every instance uses.
 */
package rtr.system;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class IRCBotTest {
	
	private static Socket socket;
	private static BufferedWriter writer;
	private static BufferedReader reader;
	private static String server = "irc.freenode.net";
	private static String nick = "RPCTester";
	private static String login = "retropixelcastles";
	private static String channel = "#retropixelcastles";

	/**
	 * The fields are set again to the same values they were declared with.
	 */
	public IRCBotTest() throws IOException{
		server = "irc.freenode.net";
		nick = "RPCTester";
		login = "retropixelcastles";
		channel = "#retropixelcastles";
		
		// This blocks until the connection is made, and an unreachable server throws out of the
		// constructor.
		socket = new Socket(server,6667);
		writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
		reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		
		writer.write("NICK " + nick + "\r\n");
		writer.write("USER " + login + " 8 * : Java IRC Hacks Bot\r\n");
		writer.flush();
		
		//Wait for the welcome reply (004) or a nickname collision (433).
		String line = null;
		// The reply code is the line's second word.
		while ((line = reader.readLine())!=null){
			String[] words = line.split(" ");
			if(words.length > 1 && words[1].equals("004")){
				break;
			}
			else if (words.length > 1 && words[1].equals("433")){
				System.out.println("Nickname is already in use.");
				// On a nickname collision the channel is never joined, and the connection is closed.
				socket.close();
				return;
			}
		}
		
		writer.write("JOIN " +channel + "\r\n");
		writer.write("PRIVMSG  " + channel + " :HI! I am a bot. I logged in using RPC. Aren't I cool? \r\n");
		writer.flush();
	}
	public void update(){
		String line = null;
		try {
			// readLine blocks until the server sends a full line, so update holds up its caller
			// until then.
			if((line = reader.readLine())!=null){
				// The ping check ignores case. The five characters of "ping " are dropped so the
				// rest of the line can be echoed back, e.g. "PING :abc" is answered with "PONG
				// :abc".
				if(line.toLowerCase().startsWith("ping ")){
					writer.write("PONG " + line.substring(5)+"\r\n");
					writer.write("PRIVMSG " + channel + " :I got pinged!\r\n");
					writer.flush();
				}
				else{
					System.out.println(line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
