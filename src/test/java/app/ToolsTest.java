/*
 * Drives the running client through its room tools, using a local IRC server, a local quote
 * server, a local HTTP server that serves ad text, and two scripted peers, bob and ivy, in #tools.
 * Class setup starts these servers, launches the program with profile entries for stocks, ads and
 * monitor patterns, and joins alice to the room. It also sets an alarm for the next minute, which
 * alarmGoesOffAtItsTime later waits for. Tests share the room and the peers, so the tests that
 * turn on ignore, block, allow, flood or notify turn them off again before they end. Whether a
 * peer's line was dropped is checked with a marker line from another peer that alice must show.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import quotes.QuoteServer;

/**
 * J19 alarm clock, J21 monitor, J22 notify, J23 ignore/allow/block, J24 flood control, J25 stock
 * watch, ticker and ads, J26 Post Ad, J27 colors and fonts; with the rules they rest on.
 */
public class ToolsTest {
	static IrcClient irc;
	static RoomWindow room;
	static IrcTestSupport.Peer bob, ivy;
	static QuoteServer quotes;
	static HttpServer ads;
	/**
	 * Holds the "HH:MM" form of the alarm set in start, which alarmGoesOffAtItsTime expects in the
	 * alarm message.
	 */
	static String alarmTime;

	@BeforeClass
	public static void start() throws Exception {
		IrcTestSupport.startServer();
		Properties prices = new Properties();
		prices.setProperty("IBM", "120 1/2");
		// The program reaches this server through StockUrl, built with quotes.getPort(), and is
		// quoted "120 1/2" for IBM.
		quotes = new QuoteServer(0, prices);
		quotes.start();
		// Port 0 on loopback lets the system pick a free port, which is read back for AdPollUrl.
		ads = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every request gets the same single ad line, with a content length equal to its byte
		// count.
		ads.createContext("/ads.txt", x -> {
			byte[] b = "Visit the test shop\n".getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		ads.start();
		// In MonitorPatterns, "|" separates the entries. The monitor test shows that carol's entry
		// sends her "hello carol" and that dave's host pattern raises a popup.
		IrcTestSupport.startProgram("StockList=IBM", "StockUrl=http://127.0.0.1:" + quotes.getPort() + "/quotes",
				"AdPollUrl=http://127.0.0.1:" + ads.getAddress().getPort() + "/ads.txt", "AdPollInterval=0",
				"Monitor=on", "MonitorAction=popup", "MonitorEvents=1", "MonitorPatterns=carol:hello carol|dave@*.0.0.1");
		irc = IrcTestSupport.connect("#tools", "alice");
		room = IrcTestSupport.room(irc, "#tools");
		bob = new IrcTestSupport.Peer("bob");
		ivy = new IrcTestSupport.Peer("ivy");
		bob.send("JOIN #tools");
		ivy.send("JOIN #tools");
		// Later tests select these nicks in the audience list and rely on both peers receiving
		// room traffic, so both must be in the room first.
		IrcTestSupport.waitFor("bob and ivy", () -> room.isNickInAudience("bob") && room.isNickInAudience("ivy"));

		// J19: the alarm is set for the next minute here and goes off while the other tests run
		IrcTestSupport.menu(room, "Alarm clock");
		// For example, at 10:14:59 the alarm would be 10:15, and that minute may already have
		// begun by the time Set is pressed. After the 3 s wait it is 10:15:02, so the alarm is
		// 10:16.
		Thread.sleep(Calendar.getInstance().get(Calendar.SECOND) >= 58 ? 3000 : 0); // not across a minute's start
		Calendar next = Calendar.getInstance();
		// Calendar.add rolls the hour and the day over, so 23:59 gives an hour of 0 and a minute
		// of 0.
		next.add(Calendar.MINUTE, 1);
		AlarmClockDialog alarm = room.alarmWindow;
		// The AWT fields are changed on the event thread, which is the thread that the dialog's
		// own handlers use.
		IrcTestSupport.onEdt(() -> {
			alarm.hourField.setText("" + next.get(Calendar.HOUR_OF_DAY));
			alarm.minuteField.setText("" + next.get(Calendar.MINUTE));
			return null;
		});
		IrcTestSupport.press("Alarm clock", " Set ");
		alarmTime = AlarmClockDialog.twoDigits(next.get(Calendar.HOUR_OF_DAY)) + ":"
				+ AlarmClockDialog.twoDigits(next.get(Calendar.MINUTE));
		assertEquals("Alarm set for " + alarmTime + ".", alarm.messageLabel.getText());
		// The dialog is closed here, so alarmGoesOffAtItsTime can tell from isShowing that the
		// alarm opened it again.
		IrcTestSupport.press("Alarm clock", "Close");
	}

	@AfterClass
	public static void stop() throws Exception {
		ads.stop(0);
		quotes.close();
		IrcTestSupport.stopServer();
	}

	static void enter(String line) throws Exception {
		IrcTestSupport.type(room, line);
	}

	static void toggle(java.awt.Menu menu, String label) throws Exception {
		IrcTestSupport.toggle(room, menu, label);
	}

	/** Bob says this; once ivy has it, ivy's marker follows it to alice, and alice shows the marker. */
	static void bobSaysThenIvyMarks(String said, String marker) throws Exception {
		bob.send("PRIVMSG #tools :" + said);
		// Ivy's marker is sent only after ivy has bob's line. The server therefore had bob's line
		// first, so once the marker shows at alice, bob's line has either been shown or dropped.
		ivy.expect(said);
		ivy.send("PRIVMSG #tools :" + marker);
		IrcTestSupport.waitForText(room, "<ivy> " + marker);
	}

	/** The room's text with the wrapped lines joined. */
	static String flat() throws Exception {
		// The display inserts line breaks when it wraps, and joining them lets a message be found
		// by contains or matches even when it spans two lines.
		return IrcTestSupport.text(room).replace('\n', ' ');
	}

	/**
	 * Counts the showing ButtonDialogs with exactly this title and disposes them, so each call
	 * counts only the popups raised since the previous call.
	 */
	static int popups(String title) throws Exception {
		return IrcTestSupport.onEdt(() -> {
			int n = 0;
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof ButtonDialog && title.equals(((ButtonDialog) w).getTitle())) {
					n++;
					w.dispose();
				}
			}
			return n;
		});
	}

	@Test
	public void alarmGoesOffAtItsTime() throws Exception {
		AlarmClockDialog alarm = room.alarmWindow;
		// The limit allows up to a full minute until the alarm minute starts, plus margin, polling
		// every 200 ms.
		long end = System.currentTimeMillis() + 70000;
		while (System.currentTimeMillis() < end && !alarm.messageLabel.getText().startsWith("Alarm!")) {
			Thread.sleep(200);
		}
		assertEquals("Alarm! It is " + alarmTime + ".", alarm.messageLabel.getText());
		assertTrue(alarm.isShowing());
	}

	@Test
	public void monitorPatternsFromTheProfileActOnJoins() throws Exception {
		assertNotNull(room.monitorWindow);
		IrcTestSupport.Peer carol = new IrcTestSupport.Peer("carol");
		carol.send("JOIN #tools");
		// Carol's pattern answers her join with a private message, while dave's pattern only
		// raises a popup.
		assertTrue(carol.expect("PRIVMSG carol").endsWith("hello carol"));
		IrcTestSupport.Peer dave = new IrcTestSupport.Peer("dave");
		dave.send("JOIN #tools");
		IrcTestSupport.waitFor("monitor popup", () -> IrcTestSupport.window("Monitor user for room: #tools") != null);
		assertTrue(((ButtonDialog) IrcTestSupport.window("Monitor user for room: #tools")).label.getText()
				.matches("dave@.*127\\.0\\.0\\.1 has come into room #tools\\."));
		// This also disposes the popup, so monitorPatternRules counts from zero.
		assertEquals(1, popups("Monitor user for room: #tools"));
		carol.close();
		dave.close();
	}

	@Test
	public void monitorPatternRules() throws Exception {
		// The dialog is made here with the name "rules", but its popups carry the #tools title,
		// which is what popups counts.
		MonitorDialog m = IrcTestSupport.onEdt(() -> new MonitorDialog(room, "rules"));
		IrcTestSupport.onEdt(() -> {
			m.patternFields[0].setText("zed@elsewhere.net");
			m.patternFields[1].setText("EVE"); // a nick alone matches any host, also after a host pattern
			m.patternFields[2].setText("*@*.0.0.1"); // any nick on a host holding ".0.0.1"
			m.patternFields[3].setText("");
			m.patternFields[4].setText("");
			m.notifyEvent("eve", MonitorDialog.EVENT_JOIN);
			m.notifyEvent("bob", MonitorDialog.EVENT_JOIN);
			m.notifyEvent("zed", MonitorDialog.EVENT_JOIN); // not in the room: no host
			m.notifyEvent("bob", MonitorDialog.EVENT_TOPIC); // event not ticked
			return null;
		});
		assertEquals(2, popups("Monitor user for room: #tools"));
		IrcTestSupport.onEdt(() -> {
			// With the off box selected, the same eve join raises nothing.
			m.modeGroup.setSelectedCheckbox(m.offBox);
			m.notifyEvent("eve", MonitorDialog.EVENT_JOIN);
			m.dispose();
			return null;
		});
		assertEquals(0, popups("Monitor user for room: #tools"));
	}

	@Test
	public void notifyReportsLogonAndLogoff() throws Exception {
		// Nina connects before notify is turned on, so the first check after Ok finds her online.
		IrcTestSupport.Peer nina = new IrcTestSupport.Peer("nina");
		enter("/notify on");
		NotifyDialog d = irc.notifyDialog;
		IrcTestSupport.waitFor("notify dialog", d::isShowing);
		IrcTestSupport.onEdt(() -> {
			assertTrue(d.onCheckbox.getState());
			d.nickFields[0].setText("Nina");
			d.actionGroup.setSelectedCheckbox(d.soundCheckbox);
			return null;
		});
		IrcTestSupport.press(d.getTitle(), "  Ok  ");
		IrcTestSupport.waitForText(room, "[client] Nina is on IRC");
		// ISON changes: only a change is reported, nicks compare without case
		IrcTestSupport.onEdt(() -> {
			// "NINA" matches the already online Nina regardless of case, so no second report is
			// made. The empty reply then reports that she has left.
			d.processIsonReply("NINA");
			d.processIsonReply("");
			return null;
		});
		String text = flat();
		assertEquals(text.indexOf("Nina is on IRC"), text.lastIndexOf("Nina is on IRC"));
		assertTrue(text.contains("[client] Nina has left IRC"));
		enter("/notify off");
		IrcTestSupport.press(d.getTitle(), "  Ok  ");
		assertFalse(irc.notifyEnabled);
		// Turning notify off also drops the dialog's timer.
		assertNull(d.timer);
		nina.close();
	}

	@Test
	public void ignoredAndBlockedUsersAreDropped() throws Exception {
		IrcTestSupport.menu(room, "Ignored user list");
		IgnoreDialog d = irc.ignoreDialog;
		IrcTestSupport.onEdt(() -> {
			// The ignore entry is in nick@host form and matches bob as he connects from 127.0.0.1.
			d.setIgnoreMode(true);
			d.userFields[0].setText("bob@127.0.0.1");
			return null;
		});
		bobSaysThenIvyMarks("ignored words", "after ignore");
		IrcTestSupport.onEdt(() -> {
			d.setIgnoreMode(false);
			d.userFields[0].setText("");
			d.setVisible(false);
			// Block and Allow act on the nicks selected in the audience list, so bob is selected
			// here.
			for (int i = 0; i < room.audienceList.getItemCount(); i++) {
				if (room.audienceList.getNickAt(i).equals("bob")) {
					room.audienceList.select(i);
				}
			}
			return null;
		});
		toggle(room.toolsMenu, "Block messages from selected");
		bobSaysThenIvyMarks("blocked words", "after block");
		toggle(room.toolsMenu, "Block messages from selected");
		// With Allow on, only the selected users get through, so ivy's line is dropped and bob's
		// is shown.
		toggle(room.toolsMenu, "Allow messages from selected");
		ivy.send("PRIVMSG #tools :ivy is not selected");
		// Bob receives ivy's line before he sends his own, so the server relayed hers to alice
		// first, and bob's line showing proves hers was handled.
		bob.expect("ivy is not selected");
		bob.send("PRIVMSG #tools :bob is selected");
		IrcTestSupport.waitForText(room, "<bob> bob is selected");
		toggle(room.toolsMenu, "Allow messages from selected");
		IrcTestSupport.onEdt(() -> {
			room.audienceList.clearSelection();
			return null;
		});
		String text = flat();
		assertFalse(text.contains("ignored words"));
		assertFalse(text.contains("blocked words"));
		assertFalse(text.contains("ivy is not selected"));
	}

	@Test
	public void ignorePatternRules() throws Exception {
		IrcTestSupport.onEdt(() -> {
			IgnoreDialog d = new IgnoreDialog(room, "rules");
			d.setIgnoreMode(true);
			d.userFields[0].setText("zed@elsewhere.net");
			d.userFields[1].setText("BOB"); // a nick alone, also after a host pattern
			d.userFields[2].setText("eve!~eve@*.example.org");
			assertTrue(d.isIgnored("bob", "~bob@any.host"));
			assertTrue(d.isIgnored("zed", "~zed@elsewhere.net"));
			assertFalse(d.isIgnored("zed", "~zed@other.net"));
			assertTrue(d.isIgnored("eve", "~eve@mail.example.org"));
			assertFalse(d.isIgnored("eve", "~eve@example.com"));
			assertFalse(d.isIgnored("amy", "~amy@elsewhere.org"));
			d.setIgnoreMode(false);
			// With ignore mode off, no entry matches.
			assertFalse(d.isIgnored("bob", "~bob@any.host"));
			d.dispose();
			return null;
		});
	}

	@Test
	public void floodersAreIgnoredForTheIgnoreTime() throws Exception {
		enter("/flood on");
		FloodControlDialog d = irc.floodDialog;
		IrcTestSupport.waitFor("flood dialog", d::isShowing);
		IrcTestSupport.onEdt(() -> {
			assertTrue(d.onCheckbox.getState());
			// With a 1 s flush, a 10 s ignore and a 2-line limit, bob's three quick lines go over
			// the limit.
			d.flushRateChoice.select("1 secs");
			d.ignoreTimeChoice.select("10 secs");
			d.maxMessageChoice.select("2 lines");
			return null;
		});
		IrcTestSupport.press("Flood control", "  Ok  ");
		assertTrue(irc.floodEnabled);
		for (int i = 1; i <= 3; i++) {
			bob.send("PRIVMSG #tools :flood " + i);
		}
		IrcTestSupport.waitFor("flooder ignored", () -> flat().matches("(?s).*Flooding: bob!\\S*@127\\.0\\.0\\.1 will be ignored temporarily.*"));
		bobSaysThenIvyMarks("while ignored", "flood marker");
		assertFalse(flat().contains("while ignored"));
		// The ignore ends on its own after the ignore time, and bob's next line is shown again.
		IrcTestSupport.waitFor("ignore expired", () -> flat().matches("(?s).*Ignore bob!\\S* flooding expired.*"));
		bob.send("PRIVMSG #tools :let in again");
		IrcTestSupport.waitForText(room, "<bob> let in again");
		enter("/flood off");
		IrcTestSupport.press("Flood control", "  Ok  ");
		assertFalse(irc.floodEnabled);
	}

	@Test
	public void floodLimitRules() throws Exception {
		IrcTestSupport.menu(room, "Flood control");
		FloodControlDialog d = irc.floodDialog;
		IrcTestSupport.onEdt(() -> {
			d.setVisible(false);
			// The limits are set directly, so the checks below do not depend on the flood dialog's
			// choices.
			d.maxLines = 3;
			d.maxChars = 300;
			d.ignoreTime = 10;
			d.recordMessage("under", "u@h", 100);
			d.recordMessage("under", "u@h", 100);
			d.recordMessage("lines", "l@h", 1);
			d.recordMessage("lines", "l@h", 1);
			d.recordMessage("LINES", "L@H", 1); // the same user, case aside
			// The numbers work out as follows. "under" has 2 lines and 200 chars, which is below
			// both limits. "lines" reaches 3 lines, and "chars" reaches 300 chars, and reaching a
			// limit counts as flooding.
			d.recordMessage("chars", "c@h", 300);
			d.timerFired(null);
			// Had the counts been kept across the flush, this third 100-char line would bring
			// "under" to 300 chars.
			d.recordMessage("under", "u@h", 100); // counts start again after each flush
			d.timerFired(null);
			return null;
		});
		String text = flat();
		assertTrue(text.contains("Flooding: lines!l@h will"));
		assertTrue(text.contains("Flooding: chars!c@h will"));
		assertFalse(text.contains("Flooding: under!"));
		TimerThread timer = new TimerThread(t -> {}, 1, 0); // zero repeats, as the flush timer: an interrupt stops it
		timer.start();
		timer.interrupt();
		// The wait is bounded, so a timer that ignores the interrupt fails the check instead of
		// hanging the test.
		timer.join(5000);
		assertFalse(timer.isAlive());
	}

	@Test
	public void stockWatchTickerModesAndAds() throws Exception {
		assertTrue(room.toolsMenu.getItem(RoomWindow.TOOLS_STOCK_WATCH).isEnabled());
		// The ad line from the HTTP server reaches the ticker's message list.
		IrcTestSupport.waitFor("ad in the ticker", () -> room.tickerPanel.messages.contains("Visit the test shop"));

		IrcTestSupport.menu(room, "Stock watch");
		StockWatchDialog d = irc.stockWatchDialog;
		IrcTestSupport.onEdt(() -> {
			d.symbolFields[0].setText("IBM");
			d.symbolFields[2].setText("XYZ"); // the blank field between takes no quote
			return null;
		});
		IrcTestSupport.press("Stock watch", "  Ok  ");
		// XYZ is unknown to the quote server and is shown as "n/a".
		IrcTestSupport.waitFor("quotes", () -> room.tickerPanel.items.contains("IBM: 120 1/2") && room.tickerPanel.items.contains("XYZ: n/a"));
		// the quote server gone, the quotes are faked
		irc.stockUrl = "http://127.0.0.1:" + IrcTestSupport.freePort() + "/quotes";
		IrcTestSupport.menu(room, "Stock watch");
		IrcTestSupport.press("Stock watch", "  Ok  ");
		IrcTestSupport.waitFor("faked quote", () -> room.tickerPanel.items.size() == 2
				&& ((String) room.tickerPanel.items.get(0)).matches("IBM: \\d+ \\d+/\\d+"));

		// Stop halts scrolling but keeps the ticker shown, Hide removes it, and Scroll brings back
		// both.
		toggle(room.tickerModeMenu, "Stop");
		assertFalse(room.tickerPanel.scrolling);
		assertTrue(room.tickerPanel.isVisible());
		toggle(room.tickerModeMenu, "Hide");
		assertFalse(room.tickerPanel.isVisible());
		toggle(room.tickerModeMenu, "Scroll");
		assertTrue(room.tickerPanel.scrolling);
		assertTrue(room.tickerPanel.isVisible());
	}

	@Test
	public void postAdOnceAndAtAnInterval() throws Exception {
		// Post Ad stays disabled until /setadm names alice.
		assertFalse(room.toolsMenu.getItem(RoomWindow.TOOLS_POST_AD).isEnabled());
		enter("/setadm alice");
		assertTrue(room.toolsMenu.getItem(RoomWindow.TOOLS_POST_AD).isEnabled());
		IrcTestSupport.menu(room, "Post Ad");
		HttpFetcher post = irc.postAdWindow;
		IrcTestSupport.onEdt(() -> {
			post.adArea.setText("Fresh bagels\nat the corner");
			return null;
		});
		IrcTestSupport.press("Post Ad", "Post");
		// Each line of the ad text goes out as its own PRIVMSG, in order.
		bob.expect("PRIVMSG #tools :Fresh bagels");
		bob.expect("PRIVMSG #tools :at the corner");
		IrcTestSupport.onEdt(() -> {
			// With an interval chosen, Post sends at once and then leaves a thread running until
			// Stop clears it.
			post.intervalChoice.select("5 minutes");
			return null;
		});
		IrcTestSupport.press("Post Ad", "Post");
		bob.expect("PRIVMSG #tools :Fresh bagels");
		assertNotNull(post.postThread);
		assertTrue(post.stopButton.isEnabled());
		IrcTestSupport.press("Post Ad", "Stop");
		assertNull(post.postThread);
	}

	@Test
	public void colorsAndFontsApply() throws Exception {
		IrcTestSupport.menu(room, "Color");
		IrcTestSupport.waitFor("color dialog", () -> IrcTestSupport.window("Color customization") != null);
		ColorDialog c = (ColorDialog) IrcTestSupport.window("Color customization");
		IrcTestSupport.onEdt(() -> {
			// display area background (selected at first): the red square, then Set color
			c.swatchPanel.mousePressed(new MouseEvent(c.swatchPanel, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 25, 1, false));
			return null;
		});
		IrcTestSupport.press("Color customization", "Set color");
		IrcTestSupport.onEdt(() -> {
			c.elementChoice.select("Private message");
			// Choice.select does not fire item events, so the handler is called by hand to switch
			// to the chosen element.
			c.itemStateChanged(null);
			// The press at (45,65) picks the blue square, as the messageColor check shows.
			c.swatchPanel.mousePressed(new MouseEvent(c.swatchPanel, MouseEvent.MOUSE_PRESSED, 0, 0, 45, 65, 1, false));
			return null;
		});
		IrcTestSupport.press("Color customization", "Set color");
		IrcTestSupport.press("Color customization", "  Ok  ");
		assertEquals(Color.red, room.displayArea.textArea.getBackground());
		assertEquals(Color.blue, irc.messageColor);
		IrcTestSupport.menu(room, "Save profile");
		IniFile saved = new IniFile(new java.io.File(IrcTestSupport.home, ".irc.ini").getPath());
		// The color is saved as red, green and blue numbers under Color2.
		assertEquals("255,0,0", saved.getValue("default.irc.config", "Color2"));

		Object[][] fonts = { { "Audience list", "audience list", room.audienceList },
				{ "Display area", "display area", room.displayArea }, { "Nick name", "nick name entry", room.nickField },
				{ "Entry line", "entry line", room.entryField }, { "Button font", "buttons", room.leaveRoomButton } };
		for (Object[] f : fonts) {
			String title = "Font Selection for " + f[1];
			// The font dialog blocks the menu call until it closes, so the call runs on another
			// thread while the test works the dialog.
			new Thread(() -> { // the font dialog is modal
				try {
					IrcTestSupport.menu(room, (String) f[0]);
				} catch (Exception e) {
				}
			}).start();
			IrcTestSupport.waitFor(title, () -> IrcTestSupport.window(title) != null);
			IrcTestSupport.onEdt(() -> {
				FontDialog d = (FontDialog) IrcTestSupport.window(title);
				d.fontStyleChoice.select("Bold");
				d.fontSizeChoice.select("20");
				return null;
			});
			IrcTestSupport.press(title, "  Ok  ");
			Font font = ((Component) f[2]).getFont();
			assertEquals(title, 20, font.getSize());
			assertTrue(title, font.isBold());
		}
		// The button font is also kept in IRC.buttonFont.
		assertEquals(room.leaveRoomButton.getFont(), IRC.buttonFont);
	}
}
