/*
 * Runs the client end to end against a test IRC server, with a scripted peer, bob, on the other
 * side of room #cmd. The client's nick is alice. connect starts everything once and fills the
 * three shared static fields, so every test works in the same room and session. Tests run in name
 * order, which keeps zQuitLeavesTheServer last. fresh resets bob's received lines, the audience
 * selection and the room focus before each test. Each test types into an entry line or fires a
 * menu, popup or button on the event thread, then checks what bob receives or what text the room
 * shows.
 */
package app;

import static app.IrcTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J4 entry-line commands, J6 private chat, J7 CTCP, J8 get info, J14 URL push, J15 away, J16
 * recorder and transcript, What's up of J17, J18 search user.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommandsTest {
	/**
	 * Shared by all tests and set only in connect, so a test that leaves windows, modes or
	 * settings changed affects the tests after it.
	 */
	static IrcClient irc;
	static RoomWindow room;
	static IrcTestSupport.Peer bob;

	/**
	 * bob joins first and waits for 366, the end-of-names reply, so he is already in #cmd when
	 * alice connects. The last wait makes sure the audience list is filled before any test selects
	 * bob.
	 */
	@BeforeClass
	public static void connect() throws Exception {
		IrcTestSupport.startServer();
		bob = new IrcTestSupport.Peer("bob");
		bob.send("JOIN #cmd");
		bob.expect("366");
		IrcTestSupport.startProgram();
		irc = IrcTestSupport.connect("#cmd", "alice");
		room = IrcTestSupport.room(irc, "#cmd");
		IrcTestSupport.waitFor("audience", () -> room.isNickInAudience("bob"));
	}

	@AfterClass
	public static void stop() throws Exception {
		bob.close();
		IrcTestSupport.stopServer();
	}

	/**
	 * Clearing bob's lines keeps expect from matching traffic left over from an earlier test.
	 * Selecting "" leaves no nick selected, so menu commands act on the room unless a test selects
	 * someone.
	 */
	@Before
	public void fresh() throws Exception {
		bob.lines.clear();
		select("");
		room.focusGained(null);
	}

	/** Chooses an item of a popup menu, as a click does. */
	static void popup(java.awt.Menu menu, String label) throws Exception {
		// Runs on the event thread and sends the item's ActionEvent straight to it, with the label
		// as the command, as a menu click would.
		IrcTestSupport.onEdt(() -> {
			MenuItem m = IrcTestSupport.find(menu, label);
			m.dispatchEvent(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, label));
			return null;
		});
	}

	static void select(String nick) throws Exception {
		IrcTestSupport.select(room, nick);
	}

	static void toggle(java.awt.Menu menu, String label) throws Exception {
		IrcTestSupport.toggle(room, menu, label);
	}

	static String read(File f) throws Exception {
		// A missing file reads as "", so waitFor predicates can poll before the client has created
		// it. ISO-8859-1 maps each byte to one char, so no byte is lost in decoding.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "ISO-8859-1") : "";
	}

	static void said(String text) throws Exception {
		// Waits until the line is shown in the room, so later steps such as recording or history
		// already include it.
		bob.send("PRIVMSG #cmd :" + text);
		IrcTestSupport.waitForText(room, "<bob> " + text);
	}

	@Test
	public void entryLineSendsMessagesCtcpAndPassesOthersThrough() throws Exception {
		// /me is sent to the room as a CTCP ACTION wrapped in \001 and echoed locally as "* alice
		// waves".
		type(room, "/me waves");
		assertTrue(bob.expect("PRIVMSG #cmd").endsWith(":\001ACTION waves\001"));
		IrcTestSupport.waitForText(room, "* alice waves");
		type(room, "/msg bob psst");
		assertTrue(bob.expect("PRIVMSG bob").endsWith("psst"));
		type(room, "/notice bob note");
		assertTrue(bob.expect("NOTICE bob").endsWith("note"));
		type(room, "/ctcp bob finger");
		assertTrue(bob.expect("PRIVMSG bob").endsWith(":\001FINGER\001"));
		// /motd goes to the server unchanged; the test only waits for the server's reply text to
		// appear in the room.
		type(room, "/motd");
		IrcTestSupport.waitForText(room, "hello");

		// Up and Down browse the history
		IrcTestSupport.onEdt(() -> {
			ChatInputField e = room.entryField;
			e.keyPressed(new KeyEvent(e, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
			assertEquals("/motd", e.getText());
			e.keyPressed(new KeyEvent(e, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
			assertEquals("/ctcp bob finger", e.getText());
			e.keyPressed(new KeyEvent(e, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
			assertEquals("/motd", e.getText());
			e.keyPressed(new KeyEvent(e, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
			assertEquals("", e.getText());
			return null;
		});
	}

	@Test
	public void entryLineCommandsChangeWindowsAndSettings() throws Exception {
		type(room, "/join #other");
		IrcTestSupport.waitFor("#other", () -> irc.findRoomIndex("#other") >= 0);
		RoomWindow other = IrcTestSupport.room(irc, "#other");
		IrcTestSupport.onEdt(() -> {
			// Leaves #other through the button's action, so later tests see only the rooms they
			// open themselves.
			other.actionPerformed(new ActionEvent(other.leaveRoomButton, ActionEvent.ACTION_PERFORMED, "Leave room"));
			return null;
		});
		type(room, "/list");
		IrcTestSupport.waitFor("room list", () -> String.join(" ", irc.roomListFrame.roomList.getItems()).contains("#cmd"));
		irc.roomListFrame.setVisible(false);

		type(room, "/names");
		IrcTestSupport.waitForText(room, "You should not need this command.");
		// Disabled here first, so the assertion proves that /enablehost turned the menu back on.
		room.hostMenu.setEnabled(false);
		type(room, "/enablehost");
		assertTrue(room.hostMenu.isEnabled());
		type(room, "/setadm alice");
		assertEquals("alice", irc.adminNick);
		// Making alice the admin nick also enables the Post ad item of the Tools menu.
		assertTrue(room.toolsMenu.getItem(RoomWindow.TOOLS_POST_AD).isEnabled());
		type(room, "/debug on");
		assertTrue(IRC.debug);
		type(room, "/debug off");
		assertFalse(IRC.debug);
		type(room, "/maxline 20");
		assertEquals(20, room.displayArea.getMaxLines());
		type(room, "/userlist right");
		// /userlist right puts the audience panel at BorderLayout's East; /userlist left then
		// moves it back for the tests that follow.
		assertEquals("East", ((BorderLayout) room.mainPanel.getLayout()).getConstraints(room.audiencePanel));
		type(room, "/userlist left");
		type(room, "/osname Plan9");
		// After /osname, an OS request from bob is answered by NOTICE with the chosen name instead
		// of the real one.
		bob.send("PRIVMSG alice :\001OS\001");
		assertTrue(bob.expect("NOTICE bob").endsWith(":\001OS Plan9\001"));

		type(room, "/notify");
		IrcTestSupport.waitFor("notify dialog", () -> irc.notifyDialog.isShowing());
		irc.notifyDialog.setVisible(false);
		type(room, "/flood on");
		IrcTestSupport.waitFor("flood dialog", () -> irc.floodDialog.isShowing());
		// /flood on opens the flood dialog with its On checkbox already selected; /flood off turns
		// the mode off again before the dialog is hidden.
		assertTrue(irc.floodDialog.modeGroup.getSelectedCheckbox() == irc.floodDialog.onCheckbox);
		type(room, "/flood off");
		irc.floodDialog.setVisible(false);

		type(room, "/dcc chat bob");
		// A DCC CHAT offer goes out as a CTCP to bob. The chat window it opens is disposed so it
		// does not linger into later tests.
		assertTrue(bob.expect("PRIVMSG bob").contains(":\001DCC CHAT chat "));
		IrcTestSupport.window("DCC chat with bob").dispose();

		type(room, "/clear");
		assertEquals("", IrcTestSupport.text(room));
	}

	@Test
	public void entryLineErrorsAndKick() throws Exception {
		// carol is a second peer, used only as a kick target, and is closed at the end of the
		// test.
		IrcTestSupport.Peer carol = new IrcTestSupport.Peer("carol");
		carol.send("JOIN #cmd");
		IrcTestSupport.waitFor("carol", () -> room.isNickInAudience("carol"));
		type(room, "/maxline many");
		IrcTestSupport.waitForText(room, "Number format is wrong.");
		type(room, "/kick carol");
		IrcTestSupport.waitForText(room, "You are not a room host.");
		// bob's MODE +o makes alice a host. The wait on her audience entry ensures the mode has
		// arrived before /kick is tried again.
		bob.send("MODE #cmd +o alice");
		IrcTestSupport.waitFor("alice host", () -> room.audienceList.findUser("alice").isHost());
		// A channel name alone names no one to kick, so the client reports the missing parameter
		// and sends nothing.
		type(room, "/kick #cmd");
		IrcTestSupport.waitForText(room, "Missing parameter.");
		type(room, "/kick carol go away");
		// Everything after the nick becomes the kick reason, and carol leaves alice's audience
		// list.
		assertTrue(carol.expect("KICK #cmd carol").endsWith("go away"));
		assertFalse(room.isNickInAudience("carol"));
		carol.close();
	}

	/** Right click in the entry line: pastes this text. */
	static void paste(String text) throws Exception {
		// Fills the system clipboard, then sends a right-button press and click to the entry
		// field, which together paste the clipboard text.
		IrcTestSupport.onEdt(() -> {
			room.getToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
			ChatInputField e = room.entryField;
			e.mousePressed(new MouseEvent(e, MouseEvent.MOUSE_PRESSED, 0, InputEvent.META_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON3));
			e.mouseClicked(new MouseEvent(e, MouseEvent.MOUSE_CLICKED, 0, InputEvent.META_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON3));
			return null;
		});
	}

	@Test
	public void pastedLinesAreSentWithTheFloodPause() throws Exception {
		// The flood limit of 20 is small enough that each of the two pastes below triggers the
		// flood dialog.
		type(room, "/flood 20");
		paste("one\ntwo\nthree is longer\nfour");
		IrcTestSupport.press("Flood control activated", "Stop pasting");
		// Stop pasting drops the rest of the paste: only one and two reach bob, and three and four
		// are never sent.
		assertTrue(bob.expect("PRIVMSG #cmd").endsWith(":one"));
		assertTrue(bob.expect("PRIVMSG #cmd").endsWith(":two"));

		// 18 chars, but the last line crosses the limit (lines count 2 more): asked, sent after the pause
		paste("one\ntwo\nthree\nfour");
		IrcTestSupport.waitFor("paste dialog", () -> IrcTestSupport.window("Flood control activated") != null);
		IrcTestSupport.onEdt(() -> { // Enter on the focused button chooses it as a click does
			java.awt.Button b = IrcTestSupport.button(IrcTestSupport.window("Flood control activated"), "Continue pasting");
			// Enter is passed to the button's first key listener, so the test depends on the
			// dialog putting its Enter handling there.
			b.getKeyListeners()[0].keyPressed(new KeyEvent(b, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			return null;
		});
		bob.expect("#cmd :three");
		// Waits out the flood pause: four is only expected to arrive after it.
		Thread.sleep(25000);
		assertTrue(bob.expect("PRIVMSG #cmd").endsWith(":four"));
		// Restores a large limit, so the plain line after it, and the later tests, go out at once.
		type(room, "/flood 512");
		type(room, "after the paste");
		assertTrue(bob.expect("PRIVMSG #cmd").endsWith(":after the paste"));
	}

	@Test
	public void privateChatBothWaysAndItsRecorder() throws Exception {
		// An incoming private message opens a private chat frame for bob, which the waits then
		// find through irc.
		bob.send("PRIVMSG alice :hi alice");
		IrcTestSupport.waitFor("private chat", () -> irc.findPrivateChat("bob") != null);
		PrivateChatFrame pf = irc.findPrivateChat("bob");
		IrcTestSupport.waitForText(pf, "<bob> hi alice");
		type(pf, "hello bob");
		assertTrue(bob.expect("PRIVMSG bob").endsWith(":hello bob"));
		// The Ping item of the private chat popup sends a CTCP PING carrying an argument after
		// "PING ".
		popup(pf.popupMenu, "Ping");
		assertTrue(bob.expect("PRIVMSG bob").contains(":\001PING "));

		File log = new File(IrcTestSupport.home, "bob.log");
		// The answer to the file dialog is set up before the dialog opens, since onText shows the
		// dialog right away.
		IrcTestSupport.answerFileDialog("Recorder", log);
		IrcTestSupport.onEdt(() -> {
			pf.onText("Recorder");
			return null;
		});
		IrcTestSupport.waitForText(pf, "Recorder started.");
		bob.send("PRIVMSG alice :recorded");
		IrcTestSupport.waitFor("recorded line", () -> read(log).contains("<bob> recorded"));
		// hi alice came before the recorder started, so the log also holds the text already shown
		// in the frame.
		assertTrue(read(log).contains("<bob> hi alice"));
		IrcTestSupport.onEdt(() -> {
			pf.windowClosing(null);
			return null;
		});
		// Closing the frame removes it from irc, so the popup and /query below each have to open a
		// new one.
		assertNull(irc.findPrivateChat("bob"));

		select("bob");
		popup(room.audiencePopup, "Private chat");
		IrcTestSupport.waitFor("popup private chat", () -> irc.findPrivateChat("bob").isShowing());
		IrcTestSupport.onEdt(() -> {
			irc.findPrivateChat("bob").windowClosing(null);
			return null;
		});
		type(room, "/query bob");
		IrcTestSupport.waitFor("query", () -> irc.findPrivateChat("bob").isShowing());
		IrcTestSupport.onEdt(() -> {
			irc.findPrivateChat("bob").windowClosing(null);
			return null;
		});

		// With the Private chat window option off, private messages appear in the room marked
		// "(private)" and open no frame. The second toggle turns the option back on.
		toggle(room.otherOptionsMenu, "Private chat window");
		bob.send("PRIVMSG alice :in the room");
		IrcTestSupport.waitForText(room, "(private) <bob> in the room");
		assertNull(irc.findPrivateChat("bob"));
		toggle(room.otherOptionsMenu, "Private chat window");
	}

	@Test
	public void ctcpRequestsRepliesAndActions() throws Exception {
		select("bob");
		// With bob selected, Version asks him with a CTCP request, and his NOTICE reply is shown
		// in the room as "[bob VERSION reply]".
		IrcTestSupport.menu(room, "Version");
		assertTrue(bob.expect("PRIVMSG bob").endsWith(":\001VERSION\001"));
		bob.send("NOTICE alice :\001VERSION bobclient 1\001");
		IrcTestSupport.waitForText(room, "[bob VERSION reply] bobclient 1");
		popup(room.audiencePopup, "Time");
		assertTrue(bob.expect("PRIVMSG bob").endsWith(":\001TIME\001"));

		type(room, "/ping bob");
		String ping = bob.expect("PRIVMSG bob");
		assertTrue(ping.contains(":\001PING "));
		// indexOf(':', 1) skips the leading ':' of the message's prefix, so bob sends back exactly
		// the PING payload alice sent. The room then shows a one-digit round trip in seconds.
		bob.send("NOTICE alice " + ping.substring(ping.indexOf(':', 1)));
		IrcTestSupport.waitFor("ping round trip", () -> IrcTestSupport.text(room).matches("(?s).*\\[bob PING reply\\] [0-9] seconds.*"));

		bob.send("PRIVMSG alice :\001VERSION\001");
		// A VERSION request from bob is answered by NOTICE with the client's description and
		// IRC.version.
		assertTrue(bob.expect("NOTICE bob").contains(":\001VERSION IRC client for Java " + IRC.version));
		bob.send("PRIVMSG #cmd :\001ACTION dances\001");
		IrcTestSupport.waitForText(room, "* bob dances");
	}

	@Test
	public void getInfoButtonPopupAndDoubleClickSendWhois() throws Exception {
		select("bob");
		IrcTestSupport.onEdt(() -> {
			room.actionPerformed(new ActionEvent(room.getInfoButton, ActionEvent.ACTION_PERFORMED, "Get info"));
			return null;
		});
		// The Get info button sends a whois for the selected nick. The wait holds until the
		// dialog's status reads Done.
		PersonalInfoDialog info = irc.whoisWindow;
		IrcTestSupport.waitFor("whois bob", () -> info.statusLabel.getText().equals("Done"));
		assertEquals("bob's Personal Info", info.getTitle());
		assertTrue(info.infoList.getItem(0).startsWith("bob ~bob 127.0.0.1"));

		IrcTestSupport.onEdt(() -> {
			room.audienceList.clearSelection();
			// With no row selected, the action event carries alice's row text, which is how
			// UserList passes on a double click. Only alice and bob are in the room, so her row is
			// 0 or 1.
			String row = room.audienceList.getItem(room.audienceList.getNickAt(0).equals("alice") ? 0 : 1);
			room.actionPerformed(new ActionEvent(room.audienceList, ActionEvent.ACTION_PERFORMED, row));
			return null;
		});
		IrcTestSupport.waitFor("whois alice", () -> info.statusLabel.getText().equals("Done"));
		assertEquals("alice's Personal Info", info.getTitle());
		assertTrue(info.infoList.getItem(0).startsWith("alice "));

		select("bob");
		popup(room.audiencePopup, "Get info");
		IrcTestSupport.waitFor("whois bob again", () -> info.getTitle().startsWith("bob") && info.statusLabel.getText().equals("Done"));
	}

	@Test
	public void pushUrlAndIncomingPushes() throws Exception {
		// The test reads the file named by XDG_OPEN_LOG to see which addresses the client opened.
		File opened = new File(System.getenv("XDG_OPEN_LOG"));
		IrcTestSupport.onEdt(() -> {
			room.entryField.setText("example.org/a");
			room.actionPerformed(new ActionEvent(room.pushUrlButton, ActionEvent.ACTION_PERFORMED, "Push URL"));
			return null;
		});
		assertTrue(bob.expect("PRIVMSG #cmd").endsWith(":http://example.org/a"));
		// Pushed addresses are added to the previous-URLs menu; choosing one puts it back into the
		// entry line.
		popup(room.selectPreviousUrlsMenu, "http://example.org/a");
		assertEquals("http://example.org/a", room.entryField.getText());
		// With bob selected, the same push goes to him as a private message instead of to the
		// room.
		select("bob");
		IrcTestSupport.onEdt(() -> {
			room.actionPerformed(new ActionEvent(room.pushUrlButton, ActionEvent.ACTION_PERFORMED, "Push URL"));
			return null;
		});
		assertTrue(bob.expect("PRIVMSG bob").endsWith(":http://example.org/a"));

		said("https://example.org/c"); // a secure address is pushed too
		IrcTestSupport.waitFor("viewer opened", () -> read(opened).contains("https://example.org/c\n"));
		IrcTestSupport.menu(room, "Deny all push");
		bob.send("PRIVMSG #cmd :http://example.org/d");
		IrcTestSupport.waitForText(room, "refused: http://example.org/d");
		IrcTestSupport.menu(room, "Accept all push");
		// Accept push from one nick takes the nick from the entry line, here carol, so pushes from
		// bob are refused.
		room.entryField.setText("carol");
		IrcTestSupport.menu(room, "Accept push from one nick");
		IrcTestSupport.menu(room, "Accepted push nick");
		IrcTestSupport.waitForText(room, "You only accept URL push from 'carol'.");
		bob.send("PRIVMSG #cmd :http://example.org/e");
		IrcTestSupport.waitForText(room, "refused: http://example.org/e");
		// Choosing the item again with an empty entry line ends the one-nick rule before the
		// Display URL step.
		room.entryField.setText("");
		IrcTestSupport.menu(room, "Accept push from one nick");

		room.entryField.setText("example.org/g");
		IrcTestSupport.menu(room, "Display URL");
		IrcTestSupport.waitFor("display URL", () -> read(opened).contains("http://example.org/g\n"));
		// Refused pushes were shown in the room but never opened.
		assertFalse(read(opened).contains("example.org/d") || read(opened).contains("example.org/e"));

		// the selection is only the "<" of "<bob>"
		said("no URL here");
		IrcTestSupport.onEdt(() -> {
			TextCanvas c = room.displayArea.textArea;
			// The press lands on the last line, since y is far below the text, at x 0. The drag
			// ends one '<' width past TextCanvas.MARGIN, so only the first character, the "<" of
			// "<bob>", is selected.
			c.mousePressed(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 0, 99999, 1, false, MouseEvent.BUTTON1));
			c.mouseDragged(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, TextCanvas.MARGIN + room.displayArea.fontMetrics.charWidth('<'), 99999, 1, false, MouseEvent.BUTTON1));
			assertEquals("<", room.displayArea.getInput());
			return null;
		});
		IrcTestSupport.menu(room, "Display URL");
		IrcTestSupport.waitForText(room, "Type/select a URL, then use this menu item.");
		IrcTestSupport.onEdt(() -> {
			// Presses again at the top-left, so the dragged selection is not left in place for
			// later steps.
			room.displayArea.textArea.mousePressed(new MouseEvent(room.displayArea.textArea, MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, 1, false, MouseEvent.BUTTON1));
			return null;
		});

		// a secure address from a private chat is opened as it is
		type(room, "/query bob");
		PrivateChatFrame pf = irc.findPrivateChat("bob");
		pf.entryField.setText("https://example.org/s");
		popup(pf.popupMenu, "Display URL");
		IrcTestSupport.waitFor("secure URL", () -> read(opened).endsWith("\nhttps://example.org/s\n"));
		IrcTestSupport.onEdt(() -> {
			pf.windowClosing(null);
			return null;
		});
	}

	/** File > Away with this message and away nick, then Ok. */
	static void away(String message, String awayNick) throws Exception {
		IrcTestSupport.menu(room, "Away");
		IrcTestSupport.waitFor("away dialog", () -> IrcTestSupport.window("Set away message") != null);
		IrcTestSupport.onEdt(() -> {
			ButtonDialog d = (ButtonDialog) IrcTestSupport.window("Set away message");
			d.textField.setText(message);
			((TextField) ((java.awt.Container) d.getComponent(2)).getComponent(1)).setText(awayNick);
			return null;
		});
		IrcTestSupport.press("Set away message", "Ok");
	}

	@Test
	public void awayWithMessageAndNickThenBack() throws Exception {
		away("lunch", "alice_away");
		assertTrue(bob.expect("PRIVMSG #cmd").endsWith(":\001ACTION (is away) lunch\001"));
		// With an away nick, going away also sends the ACTION "(is away)" message and a NICK
		// change to it. Coming back reverses both.
		assertTrue(bob.expect(" NICK ").endsWith("alice_away"));
		IrcTestSupport.waitForText(room, "You have been marked as being away");
		IrcTestSupport.waitFor("away nick", () -> irc.nick.equals("alice_away")); // the server's 306 may come first
		IrcTestSupport.menu(room, "Away");
		assertTrue(bob.expect("PRIVMSG #cmd").endsWith(":\001ACTION is back\001"));
		assertTrue(bob.expect(" NICK ").endsWith("alice"));
		IrcTestSupport.waitForText(room, "You are no longer marked as being away");

		// away by the entry line, back by the menu: the nick stays
		type(room, "/clear");
		type(room, "/away brb");
		IrcTestSupport.menu(room, "Away");
		bob.expect("ACTION is back");
		IrcTestSupport.waitForText(room, "You are no longer marked as being away");

		// no away nick: coming back keeps the nick
		type(room, "/clear");
		// With an empty away nick, no NICK change is sent. The /me line arriving from ":alice"
		// shows that the nick stayed the same.
		away("call", "");
		IrcTestSupport.waitForText(room, "You have been marked as being away");
		IrcTestSupport.menu(room, "Away");
		bob.expect("ACTION is back");
		type(room, "/me here");
		assertTrue(bob.expect(":alice").endsWith(":\001ACTION here\001"));
		assertEquals("alice", irc.nick);

		type(room, "/clear");
		type(room, "/away brb");
		IrcTestSupport.waitForText(room, "You have been marked as being away");
		type(room, "/back");
		IrcTestSupport.waitForText(room, "You are no longer marked as being away");
		// /back ends the away state and also clears irc.awayMessage.
		assertNull(irc.awayMessage);
	}

	@Test
	public void transcriptRecorderAndAutoLogAll() throws Exception {
		said("before recording");
		File transcript = new File(IrcTestSupport.home, "transcript.txt");
		IrcTestSupport.answerFileDialog("Save transcript", transcript);
		IrcTestSupport.menu(room, "Save transcript");
		IrcTestSupport.waitFor("transcript", () -> read(transcript).contains("<bob> before recording"));

		IrcTestSupport.answerFileDialog("Recorder", new File(IrcTestSupport.home, "gone/cmd.log"));
		// The log's directory does not exist, so opening fails, an error naming the file is shown,
		// and the Recorder checkbox item, item 4 of the File menu, stays off.
		IrcTestSupport.menu(room, "Recorder");
		IrcTestSupport.waitForText(room, "Error open file: cmd.log");
		assertFalse(((CheckboxMenuItem) room.fileMenu.getItem(4)).getState());

		File log = new File(IrcTestSupport.home, "cmd.log");
		IrcTestSupport.answerFileDialog("Recorder", log);
		IrcTestSupport.onEdt(() -> {
			room.onText("Recorder");
			return null;
		});
		// Yes in the recording options dialog puts the text already shown into the log, which is
		// why before recording is found below.
		IrcTestSupport.press("Recording options", "Yes");
		IrcTestSupport.waitForText(room, "Recorder started.");
		said("while recording");
		IrcTestSupport.waitFor("recorded", () -> read(log).contains("<bob> while recording"));
		assertTrue(read(log).contains("<bob> before recording"));
		// Choosing Recorder a second time stops it. said has already waited for the line to reach
		// the room, so its absence from the log can be checked at once.
		IrcTestSupport.menu(room, "Recorder");
		said("after recording");
		assertFalse(read(log).contains("after recording"));

		toggle(room.otherOptionsMenu, "Auto log all");
		// Auto log all writes each newly joined room to "<room>.log" in the working directory. The
		// finally block turns the option off, leaves #logged and deletes the file, so the next run
		// starts clean.
		File auto = new File("#logged.log");
		try {
			type(room, "/join #logged");
			IrcTestSupport.waitFor("#logged", () -> irc.findRoomIndex("#logged") >= 0);
			bob.send("JOIN #logged");
			bob.send("PRIVMSG #logged :logged line");
			IrcTestSupport.waitFor("auto log", () -> read(auto).contains("<bob> logged line"));
		} finally {
			toggle(room.otherOptionsMenu, "Auto log all");
			RoomWindow logged = IrcTestSupport.room(irc, "#logged");
			IrcTestSupport.onEdt(() -> {
				logged.actionPerformed(new ActionEvent(logged.leaveRoomButton, ActionEvent.ACTION_PERFORMED, "Leave room"));
				return null;
			});
			auto.delete();
		}
	}

	@Test
	public void whatsUpAsksAUserAndAnswersOthers() throws Exception {
		said("line for history");
		// A MSGHISTORY request from bob is answered by NOTICE, and the reply includes the line bob
		// said just before.
		bob.send("PRIVMSG alice :\001MSGHISTORY #cmd\001");
		assertTrue(bob.expect("line for history").contains("NOTICE bob :\001MSGHISTORY "));

		select("bob");
		IrcTestSupport.menu(room, "What's up");
		assertTrue(bob.expect("PRIVMSG bob").endsWith(":\001MSGHISTORY #cmd\001"));
		// What's up is disabled while a request is outstanding and enabled again once bob's reply
		// is shown.
		assertFalse(room.fileMenu.getItem(RoomWindow.FILE_WHATS_UP).isEnabled());
		bob.send("NOTICE alice :\001MSGHISTORY <carol> old news\001");
		IrcTestSupport.waitForText(room, "bob> <carol> old news");
		assertTrue(room.fileMenu.getItem(RoomWindow.FILE_WHATS_UP).isEnabled());
	}

	@Test
	public void searchUserSelectsTheNickOrSaysNotFound() throws Exception {
		// Search user matches the nick without regard to case and selects bob's row. An unknown
		// nick gets a message instead.
		room.entryField.setText("BOB");
		IrcTestSupport.menu(room, "Search user");
		assertEquals("bob", room.audienceList.getNickAt(room.audienceList.getSelectedIndex()));
		room.entryField.setText("nobody");
		IrcTestSupport.menu(room, "Search user");
		IrcTestSupport.waitForText(room, "Can't find 'nobody' in this room.");
	}

	@Test
	public void zQuitLeavesTheServer() throws Exception {
		// Named to sort last under NAME_ASCENDING, because quitting ends the session that every
		// other test shares.
		type(room, "/quit see you");
		assertTrue(bob.expect(" QUIT ").contains("see you"));
	}
}
