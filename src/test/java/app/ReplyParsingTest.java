/*
 * Feeds raw server lines straight into IrcClient.handleLine, with no server or socket, and then
 * reads the room's audience list, mode flags, labels and display text directly. The set-up fills
 * the static IRC state, registers one client, points its server output at a StringWriter so sent
 * lines can be read back, and replays a welcome, our own JOIN and a NAMES reply for #r. Each test
 * then feeds more lines on the event thread and checks the state they leave.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ResourceBundle;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The server reply parsing the room jobs rest on: NAMES marks, MODE, NICK, KICK, PING. */
public class ReplyParsingTest {
	IrcClient irc;
	StringWriter sent;
	RoomWindow room;

	@Before
	public void joinRoom() throws Exception {
		// No IRC.main runs here, so the static resources, connection list and profile are set by
		// hand, and the connection list holds just this client.
		IRC.resources = ResourceBundle.getBundle("javairc");
		IRC.connections = new Vector();
		IRC.profile = new IniFile("default.ini");
		irc = new IrcClient();
		IRC.connections.addElement(irc);
		irc.loadSettings(IRC.profile, "default.irc.config");
		sent = new StringWriter();
		// Every line the client writes to the server lands in sent, with auto-flush on, which is
		// how the PING test sees the PONG.
		irc.serverOutput = new PrintWriter(sent, true);
		// onEdt runs the lines on the event thread, waits for them and rethrows any exception they
		// raise.
		IrcTestSupport.onEdt(() -> {
			irc.handleLine(":irc.test 001 alice :Welcome");
			irc.handleLine(":alice!a@host JOIN :#r");
			// NAMES marks: @ makes a host, + a speaker, no mark a plain member, so bob is host,
			// carol speaker, and with alice there are four users.
			irc.handleLine(":irc.test 353 alice = #r :alice @bob +carol dave");
			irc.handleLine(":irc.test 366 alice #r :End of NAMES list");
			return null;
		});
		room = IrcTestSupport.room(irc, "#r");
	}

	@Test
	public void namesMarksGiveHostsAndSpeakers() {
		assertEquals(4, room.audienceList.users.size());
		assertTrue(room.audienceList.findUser("bob").isHost());
		assertTrue(room.audienceList.findUser("carol").isSpeaker());
		assertFalse(room.audienceList.findUser("dave").isHost() || room.audienceList.findUser("dave").isSpeaker());
		// The label carries the audience count in brackets: four users here give "Audience (4)".
		assertEquals("Audience (4)", room.audienceLabel.getText());
	}

	@Test
	public void modeChangesMarksAndRoomModes() throws Exception {
		IrcTestSupport.onEdt(() -> {
			// Arguments are taken in mode-letter order: +o dave, +v dave, -v carol, +k secret, +l
			// 10, so dave ends up host and speaker.
			irc.handleLine(":bob!b@h MODE #r +ov-v+kl dave dave carol secret 10");
			return null;
		});
		assertTrue(room.audienceList.findUser("dave").isHost());
		assertTrue(room.audienceList.findUser("dave").isSpeaker());
		assertFalse(room.audienceList.findUser("carol").isSpeaker());
		assertTrue(room.hasKey && room.key.equals("secret"));
		assertTrue(room.hasUserLimit && room.userLimit.equals("10"));
		IrcTestSupport.onEdt(() -> {
			// The 324 reply's letters m, n and t set moderated, noExternalMessages and
			// hostTopicOnly; after that, -k takes the key argument, -l takes none, and both flags
			// end false.
			irc.handleLine(":irc.test 324 alice #r +mnt");
			irc.handleLine(":bob!b@h MODE #r -k-l secret");
			return null;
		});
		assertTrue(room.moderated && room.noExternalMessages && room.hostTopicOnly);
		assertFalse(room.hasKey || room.hasUserLimit);
	}

	@Test
	public void nickAndKickFollowTheAudience() throws Exception {
		IrcTestSupport.onEdt(() -> {
			// The new nick is read both with and without a leading colon, and a NICK from our own
			// nick also updates irc.nick and the room's nick field.
			irc.handleLine(":dave!d@h NICK :david");
			irc.handleLine(":alice!a@host NICK alicia");
			irc.handleLine(":bob!b@h KICK #r carol :bye now");
			return null;
		});
		assertNull(room.audienceList.findUser("dave"));
		assertTrue(room.isNickInAudience("david"));
		assertEquals("alicia", irc.nick);
		assertEquals("alicia", room.nickField.getText());
		assertFalse(room.isNickInAudience("carol"));
		assertTrue(room.displayArea.getAllText().contains("bob has kicked carol out of the room: bye now"));
	}

	@Test
	public void pingIsAnsweredAndTrailingKeepsSpaces() throws Exception {
		IrcTestSupport.onEdt(() -> {
			// The PING is answered with PONG and the same argument; the PRIVMSG text after " :" is
			// kept whole, double space and later colon included.
			irc.handleLine("PING :irc.test");
			irc.handleLine(":bob!b@h PRIVMSG #r :two  spaces : and colon");
			return null;
		});
		assertTrue(sent.toString().contains("PONG :irc.test"));
		assertTrue(room.displayArea.getAllText().contains("<bob> two  spaces : and colon"));
	}
}
