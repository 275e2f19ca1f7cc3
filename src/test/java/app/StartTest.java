/*
 * Starts the program once for the whole class with System.out redirected into a buffer, so the
 * start-up console text can be checked after the console is restored. The tests then check what
 * start-up produced: the registration window filled from the profile, the loaded resources and
 * sounds, and an identd exchange over a local socket.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/** J1 start and J36 identd, on the program as IRC.main starts it. */
public class StartTest {
	static String console;

	@BeforeClass
	public static void start() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			IrcTestSupport.startProgram();
		} finally {
			// This runs in finally so the real console comes back even when start-up throws, and
			// later output from tests and JUnit is not swallowed.
			System.setOut(old);
		}
		console = buf.toString();
	}

	@Test
	public void startShowsRegistrationWithTheProfile() throws Exception {
		assertNotNull(IRC.resources);
		IrcTestSupport.waitFor("registration window", () -> IRC.registrationFrame.isShowing());
		assertEquals("127.0.0.1:6667", IRC.registrationPanel.serverField.getText());
		assertEquals("#lobby", IRC.registrationPanel.roomField.getText());
		assertEquals("guest", IRC.registrationPanel.nickField.getText());
		assertTrue(IRC.mainWindow.serverList.getItemCount() > 0);
		assertNotNull("sounds loaded from the install folder", IRC.promptSound);
		// The console text is passed as the failure message, so a failed check shows everything
		// start-up printed.
		assertTrue(console, console.contains("Upgrade file irc1_40.zip not found"));
	}

	@Test
	public void identdAnswersWithTheProfileUserName() throws Exception {
		try (Socket s = new Socket("127.0.0.1", IRC.identdPort)) {
			s.setSoTimeout(5000);
			PrintWriter out = new PrintWriter(s.getOutputStream());
			// An identd query is "<port>, <port>" ended by CR LF, and the reply repeats that pair
			// before the answer fields.
			out.print("6191, 23\r\n");
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			StringBuilder reply = new StringBuilder();
			int c;
			// Reading stops at LF without dropping CR, so the CR is still in the reply that the
			// next checks compare.
			while ((c = in.read()) != -1 && c != '\n') {
				reply.append((char) c);
			}
			assertEquals('\n', c); // the reply ends with CR LF
			// The operating system field comes from the os.name property, and the user field is
			// the profile nick "guest".
			assertEquals("6191, 23 : USERID : " + System.getProperty("os.name") + " : guest\r", reply.toString());
		}
	}
}
