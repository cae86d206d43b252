package rtr.system;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Job 17, with the test playing the IRC server that stubs/hosts points irc.freenode.net at. */
class IRCBotConnectionTest {

	/**
	 * Wraps the constructor's checked exceptions so it can run inside supplyAsync.
	 */
	private static IRCBotTest connect() {
		try {
			return new IRCBotTest();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	void botLogsInJoinsGreetsAndAnswersPing() throws Exception {
		// Backlog 1, since the bot is the only client expected.
		try (ServerSocket server = new ServerSocket(6667, 1, InetAddress.getByName("127.0.0.1"))) {
			CompletableFuture<IRCBotTest> bot = CompletableFuture.supplyAsync(IRCBotConnectionTest::connect);
			try (Socket client = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
				Writer out = new OutputStreamWriter(client.getOutputStream());
				assertEquals("NICK RPCTester", in.readLine());
				assertTrue(in.readLine().startsWith("USER retropixelcastles "));
				out.write(":irc.test 001 RPCTester :Welcome\r\n:irc.test 004 RPCTester irc.test\r\n");
				out.flush();
				// Waits up to ten seconds for the bot's constructor to return after the welcome
				// replies.
				IRCBotTest joined = bot.get(10, TimeUnit.SECONDS);
				assertEquals("JOIN #retropixelcastles", in.readLine());
				assertTrue(in.readLine().matches("PRIVMSG +#retropixelcastles .+"));

				// Two lines in one packet: the second is still there for the next update.
				out.write("PING :one\r\nPING :two\r\n");
				out.flush();
				// Each update handles one line, so both PINGs need two calls. They run off the
				// test thread with a ten-second limit.
				CompletableFuture.runAsync(() -> {
					joined.update();
					joined.update();
				}).get(10, TimeUnit.SECONDS);
				assertEquals("PONG :one", in.readLine());
				// The line the bot sends between the two PONGs is not checked.
				in.readLine();
				assertEquals("PONG :two", in.readLine());
			}
		}
	}

	@Test
	void nicknameInUseEndsTheLoginWithoutJoining() throws Exception {
		try (ServerSocket server = new ServerSocket(6667, 1, InetAddress.getByName("127.0.0.1"))) {
			CompletableFuture<IRCBotTest> bot = CompletableFuture.supplyAsync(IRCBotConnectionTest::connect);
			try (Socket client = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
				in.readLine();
				in.readLine();
				client.getOutputStream().write(":irc.test 433 * RPCTester :Nickname is already in use\r\n".getBytes());
				assertNotNull(bot.get(10, TimeUnit.SECONDS));
				// The read must end with the connection closed within 500 ms; a timeout would
				// throw instead of returning null.
				client.setSoTimeout(500);
				assertNull(in.readLine(), "no JOIN, and the bot hangs up");
			}
		}
	}
}
