/*
 * Tests DCC chat, file send and receive, the DCC viewer and the SOCKS firewall. The two parties
 * are connections of the same program in #lobby. Scripted peers sometimes play the far side at the
 * socket level. Class setup starts the IRC server and the program, makes both connections, and
 * waits until each sees the other. It then starts a SOCKS4 server from a config written into a
 * temp folder. After each test, every DCC and chat window is disposed, so title lookups in the
 * next test find only new windows.
 */
package app;

import static app.IrcTestSupport.select;
import static app.IrcTestSupport.toggle;
import static app.IrcTestSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Label;
import java.awt.Menu;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J29 firewall, J31 DCC chat, J32 DCC send and receive, J33 DCC viewer. Both parties are the
 * program's own: "guest" (a second connection with the profile's nick) and "alice" in #lobby.
 */
public class DccTest {
	/**
	 * guest is created first with the profile's nick, then alice connects; menu actions go through
	 * each one's room window.
	 */
	static IrcClient alice, guest;
	static RoomWindow aliceRoom, guestRoom;
	/**
	 * Temp folder for files sent and saved, and for the SOCKS server's config, log, pid and
	 * output.
	 */
	static File dir;
	static Process danted;
	static int socksPort;

	@BeforeClass
	public static void connect() throws Exception {
		dir = Files.createTempDirectory("dcc").toFile();
		IrcTestSupport.startServer();
		IrcTestSupport.startProgram();
		guest = IRC.createConnection("127.0.0.1", IrcTestSupport.ircPort);
		alice = IrcTestSupport.connect("#lobby", "alice");
		aliceRoom = IrcTestSupport.room(alice, "#lobby");
		// Joins are asynchronous, so each room window is looked up only after its connection
		// reports the room.
		IrcTestSupport.waitFor("guest's room", () -> guest.findRoomIndex("#lobby") >= 0);
		guestRoom = IrcTestSupport.room(guest, "#lobby");
		IrcTestSupport.waitFor("both in #lobby", () -> aliceRoom.isNickInAudience("guest") && guestRoom.isNickInAudience("alice"));
		// a SOCKS4 server (Debian's dante-server) on a free loopback port
		socksPort = IrcTestSupport.freePort();
		// The config makes the server listen only on loopback, at the free port just found.
		File conf = new File(dir, "danted.conf");
		try (PrintWriter w = new PrintWriter(conf)) {
			w.println("logoutput: " + new File(dir, "danted.log") + "\ninternal: 127.0.0.1 port = " + socksPort);
			w.println("external: 127.0.0.1\nclientmethod: none\nsocksmethod: none\nuser.privileged: root\nuser.unprivileged: nobody");
			// Clients from loopback may bind, connect and accept bind replies to any address,
			// which covers both the outgoing IRC link and DCC listening through the proxy.
			w.println("client pass {\nfrom: 127.0.0.0/8 to: 0.0.0.0/0\n}\nsocks pass {\nfrom: 0.0.0.0/0 to: 0.0.0.0/0\ncommand: bind connect bindreply\n}");
		}
		danted = new ProcessBuilder("danted", "-f", conf.getPath(), "-p", new File(dir, "pid").getPath())
				.redirectErrorStream(true).redirectOutput(new File(dir, "out")).start();
		// The process gives no ready signal, so setup polls with plain connects until one is
		// accepted.
		IrcTestSupport.waitFor("danted listening", () -> {
			try (Socket s = new Socket("127.0.0.1", socksPort)) {
				return true;
			}
		});
	}

	@AfterClass
	public static void stop() throws Exception {
		danted.destroy();
		IrcTestSupport.stopServer();
	}

	@After
	public void closeTransfers() throws Exception {
		// Disposal runs on the event thread; room windows are not among the types closed, so they
		// stay open for the next test.
		IrcTestSupport.onEdt(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof DccFrame || w instanceof DccTransferFrame || w instanceof ChatDialog) {
					w.dispose();
				}
			}
			return null;
		});
	}

	static File temp(String name, byte[] data) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), data);
		return f;
	}

	static byte[] random(int size) {
		byte[] b = new byte[size];
		// Seeding with the size makes the content repeatable, so a given size yields the same
		// bytes on every run.
		new Random(size).nextBytes(b);
		return b;
	}

	static void click(Button b) throws Exception {
		IrcTestSupport.onEdt(() -> {
			// Calls each listener with the button's label as the command, as a click would,
			// without the window needing focus.
			for (java.awt.event.ActionListener l : b.getActionListeners()) {
				l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
			}
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	static <T extends Window> T frame(String title) throws Exception {
		IrcTestSupport.waitFor(title, () -> IrcTestSupport.window(title) != null);
		// The cast is unchecked, so a window of a different type fails only where the caller
		// assigns it.
		return (T) IrcTestSupport.window(title);
	}

	static void waitForStatus(Label status, String text) throws Exception {
		// The current text goes into the wait's description when the wait starts, so a timeout
		// shows what the label said then.
		IrcTestSupport.waitFor("status '" + text + "', now '" + status.getText() + "'", () -> status.getText().contains(text));
	}

	/** Connects to the address and port of a DCC offer line, the address being this many words from its end. */
	static Socket offered(String line, int fromEnd) throws Exception {
		// The \001 marks are dropped before splitting; a SEND offer ends with address, port and
		// size (address third from the end), a RECEIVE offer with address and port (second from
		// the end).
		String[] w = line.replace("\001", "").split(" ");
		byte[] ip = new byte[4];
		// The address is an unsigned 32-bit number, so it is parsed as a long and cast to int,
		// keeping its bits for values above Integer.MAX_VALUE, then split into four bytes.
		DccFrame.intToBytes((int) Long.parseLong(w[w.length - fromEnd]), ip);
		Socket s = new Socket(DccFrame.bytesToAddress(ip), Integer.parseInt(w[w.length - fromEnd + 1]));
		// A ten-second read timeout keeps a silent program from hanging the test.
		s.setSoTimeout(10000);
		return s;
	}

	/** alice offers a file by DCC > DCC send; guest saves it with the offer dialog's Save. */
	static DccFrame[] sendToGuest(File src, File dst) throws Exception {
		select(aliceRoom, "guest");
		// File dialog answers are set up before the actions that open them, and the nick is
		// selected before the menu item that uses it.
		IrcTestSupport.answerFileDialog("Load file for DCC send", src);
		IrcTestSupport.menu(aliceRoom, "DCC send");
		IrcTestSupport.answerFileDialog("Save file for DCC send", dst);
		IrcTestSupport.press("DCC send request", "Save");
		// Both frames exist once Save is pressed; each side's status is awaited, and only then are
		// the bytes compared.
		DccFrame sender = frame("DCC send to guest"), receiver = frame("DCC receive from alice");
		waitForStatus(receiver.statusLabel, "has been received successfully");
		waitForStatus(sender.statusLabel, "has been sent successfully");
		assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(dst.toPath()));
		return new DccFrame[] { sender, receiver };
	}

	@Test
	public void dccChatCarriesLinesBothWaysAndAutoLogRecordsIt() throws Exception {
		// The chat log goes to alice.log in the working folder; it is deleted before and after, so
		// its content comes only from this chat.
		File log = new File("alice.log");
		log.delete();
		// Auto log is enabled on guest's side and disabled again before the file is read.
		toggle(guestRoom, guestRoom.otherOptionsMenu, "Auto log all");
		select(aliceRoom, "guest");
		IrcTestSupport.menu(aliceRoom, "DCC chat");
		IrcTestSupport.press("DCC chat request", "Accept");
		// Each chat window is titled with the other side's nick.
		ChatDialog offered = frame("DCC chat with guest"), accepted = frame("DCC chat with alice");
		IrcTestSupport.waitForText(offered, "connected");
		IrcTestSupport.waitForText(accepted, "connected");
		type(offered, "hello guest");
		IrcTestSupport.waitForText(accepted, "<alice> hello guest");
		type(accepted, "hi alice");
		IrcTestSupport.waitForText(offered, "<guest> hi alice");
		toggle(guestRoom, guestRoom.otherOptionsMenu, "Auto log all");
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("<alice> hello guest"));
		log.delete();
	}

	@Test
	public void dccSendIsSavedWholeOrAutoGotIntoIncoming() throws Exception {
		DccFrame[] frames = sendToGuest(temp("send.bin", random(1300)), new File(dir, "saved.bin"));
		// bytesDone counts every byte on both sides, here the whole 1300-byte file.
		assertEquals(1300, frames[0].progress.bytesDone);
		assertEquals(1300, frames[1].progress.bytesDone);

		// With auto get on, the offer is saved at once under incoming/ in the install path, with
		// its offered name and no save dialog.
		toggle(guestRoom, guestRoom.dccMenu, "DCC auto get");
		File incoming = new File(IRC.installPath + "incoming", "auto.txt");
		incoming.delete();
		select(aliceRoom, "guest");
		IrcTestSupport.answerFileDialog("Load file for DCC send", temp("auto.txt", "got at once".getBytes()));
		IrcTestSupport.menu(aliceRoom, "DCC send");
		IrcTestSupport.waitFor("file in incoming/", () -> new String(Files.readAllBytes(incoming.toPath())).equals("got at once"));
		toggle(guestRoom, guestRoom.dccMenu, "DCC auto get");

		// the receiver goes away after the first bytes: the sender says the file was not sent
		IrcTestSupport.Peer erin = IrcTestSupport.joinedPeer(aliceRoom, "erin");
		select(aliceRoom, "erin");
		IrcTestSupport.answerFileDialog("Load file for DCC send", temp("cut.bin", random(2000)));
		IrcTestSupport.menu(aliceRoom, "DCC send");
		// The SEND offer's address is third from the end; reading one byte and closing cuts the
		// transfer after its first bytes.
		try (Socket s = offered(erin.expect("\001DCC SEND"), 3)) {
			s.getInputStream().read();
		} finally {
			erin.close();
		}
		waitForStatus(DccTest.<DccFrame>frame("DCC send to erin").statusLabel, "could not be sent");
	}

	@Test
	public void dccReceiveAsksTheOtherSideWhichSendsTheChosenFile() throws Exception {
		File src = temp("asked.bin", random(1100)), dst = new File(dir, "got.bin");
		select(aliceRoom, "guest");
		// Both sides use a file dialog with the same title; the first answer names the file to
		// send, the second the file to save into.
		IrcTestSupport.menu(aliceRoom, "DCC receive");
		IrcTestSupport.answerFileDialog("File for DCC send", src);
		IrcTestSupport.press("DCC receive request", "Send");
		IrcTestSupport.answerFileDialog("File for DCC send", dst);
		DccTransferFrame receiver = frame("DCC receive from guest"), sender = frame("DCC send to alice");
		// The receiver's message names the file it saved.
		waitForStatus(receiver.statusLabel, "File got.bin has been received successfully");
		waitForStatus(sender.statusLabel, "has been sent successfully");
		assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(dst.toPath()));
		assertEquals(1100, receiver.progress.bytesDone);

		IrcTestSupport.Peer frank = IrcTestSupport.joinedPeer(aliceRoom, "frank");
		try (ServerSocket server = new ServerSocket(0)) {
			// frank asks guest for a file and goes away after its first bytes
			IrcTestSupport.answerFileDialog("File for DCC send", src);
			// The RECEIVE request is written by hand with the test's own listening port, so guest
			// connects out to that socket to send.
			frank.send("PRIVMSG guest :\001DCC RECEIVE Unknown 2130706433 " + server.getLocalPort() + "\001");
			IrcTestSupport.press("DCC receive request", "Send");
			try (Socket s = server.accept()) {
				s.getInputStream().read();
			}
			waitForStatus(DccTest.<DccTransferFrame>frame("DCC send to frank").statusLabel, "could not be sent");

			// alice asks frank; closing her window mid-file ends the transfer for frank too
			select(aliceRoom, "frank");
			File part = new File(dir, "part.bin");
			IrcTestSupport.answerFileDialog("File for DCC send", part);
			IrcTestSupport.menu(aliceRoom, "DCC receive");
			// Here the program listens and frank connects; the address and port are the last two
			// words of the RECEIVE offer.
			try (Socket s = offered(frank.expect("\001DCC RECEIVE"), 2)) {
				// The header announces 2000 bytes but only 100 follow, so the transfer is still
				// running when the window closes.
				s.getOutputStream().write("DCC_RECEIVE part.bin 2000\n".getBytes());
				s.getOutputStream().write(random(100));
				// The file exists only once the header has been read, which marks the transfer as
				// under way.
				IrcTestSupport.waitFor("part.bin opened", () -> part.exists());
				DccTransferFrame w = frame("DCC receive from frank");
				IrcTestSupport.onEdt(() -> {
					w.windowClosing(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
					return null;
				});
				// -1 shows the program closed its side of the socket.
				assertEquals(-1, s.getInputStream().read());
			}
			// a header cut short before its line feed ends the transfer
			IrcTestSupport.menu(aliceRoom, "DCC receive");
			try (Socket s = offered(frank.expect("\001DCC RECEIVE"), 2)) {
				// With no line feed and output shut down, the header can never end, and the
				// program must close rather than wait.
				s.getOutputStream().write("DCC_RECEIVE half".getBytes());
				s.shutdownOutput();
				assertEquals(-1, s.getInputStream().read());
			}
		} finally {
			frank.close();
		}
	}

	@Test
	public void dccViewerEditsSavesSendsShowsScrollsPlaysAndDeletes() throws Exception {
		IrcTestSupport.menu(aliceRoom, "DCC viewer");
		DccViewerFrame v = alice.dccViewer;
		IrcTestSupport.answerFileDialog("Load text file", temp("note.txt", "first line".getBytes()));
		click(v.loadButton);
		assertEquals("first line", v.textArea.getText());
		IrcTestSupport.onEdt(() -> {
			v.textArea.setText("first line, edited");
			return null;
		});
		File saved = new File(dir, "saved.txt");
		IrcTestSupport.answerFileDialog("Save text file", saved);
		click(v.saveButton);
		assertEquals("first line, edited", new String(Files.readAllBytes(saved.toPath())));

		// Send: the edited text goes to the nick typed, by DCC send; the receiver's View shows it
		click(v.sendButton);
		IrcTestSupport.onEdt(() -> {
			((ButtonDialog) IrcTestSupport.window("Nick name for DCC send")).textField.setText("guest");
			return null;
		});
		IrcTestSupport.press("Nick name for DCC send", "Ok");
		IrcTestSupport.answerFileDialog("Save file for DCC send", new File(dir, "sent.txt"));
		IrcTestSupport.press("DCC send request", "Save");
		DccFrame receiver = frame("DCC receive from alice");
		waitForStatus(receiver.statusLabel, "has been received successfully");
		click(receiver.viewButton);
		assertEquals("first line, edited", guest.dccViewer.textArea.getText());

		// an image taller than the view: red above row 1000, blue below; scrolled down it shows blue
		BufferedImage img = new BufferedImage(300, 2000, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 2000; y++) {
			for (int x = 0; x < 300; x++) {
				img.setRGB(x, y, y < 1000 ? 0xff0000 : 0x0000ff);
			}
		}
		File gif = new File(dir, "tall.gif");
		ImageIO.write(img, "gif", gif);
		IrcTestSupport.onEdt(() -> {
			v.modeGroup.setSelectedCheckbox(v.imageCheckbox);
			v.itemStateChanged(new ItemEvent(v.imageCheckbox, ItemEvent.ITEM_STATE_CHANGED, v.imageCheckbox, ItemEvent.SELECTED));
			return null;
		});
		IrcTestSupport.answerFileDialog("Load text file", gif);
		click(v.loadButton);
		IrcTestSupport.waitFor("image drawn", () -> v.offscreenImage != null && v.verticalScrollbar.getMaximum() == 2000);
		assertEquals(0xff0000, ((BufferedImage) v.offscreenImage).getRGB(10, 0) & 0xffffff);
		IrcTestSupport.onEdt(() -> {
			v.verticalScrollbar.setValue(1200);
			v.adjustmentValueChanged(new AdjustmentEvent(v.verticalScrollbar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, 1200));
			return null;
		});
		assertEquals(0x0000ff, ((BufferedImage) v.offscreenImage).getRGB(10, 0) & 0xffffff);
		// a text file loaded in Image mode shows on the text card
		IrcTestSupport.answerFileDialog("Load text file", saved);
		click(v.loadButton);
		assertTrue(v.textPanel.isVisible());

		// a sound: loaded, Play enabled and played; then Delete removes it after its confirmation
		File au = temp("bell.au", Files.readAllBytes(new File("sound/doorbell.au").toPath()));
		IrcTestSupport.answerFileDialog("Load text file", au);
		click(v.loadButton);
		assertNotNull(v.audioData);
		assertTrue(v.playButton.isEnabled());
		click(v.playButton);
		click(v.deleteButton);
		IrcTestSupport.press("Delete confirmation", "Yes");
		assertFalse(au.exists());
	}

	/**
	 * Passes what one socket reads on to the other; with a pause, what comes in behind the first
	 * bytes goes out with them, as on a slow network.
	 */
	static void pass(Socket from, Socket to, int pause) {
		// A daemon thread, so a link that never sees end of stream does not keep the JVM alive.
		Thread t = new Thread(() -> {
			byte[] b = new byte[65536];
			try {
				// After the first read, the pause lets more bytes arrive, and available() then
				// adds what can be read without blocking, capped by the room left in the buffer;
				// with 100 ms, a SOCKS reply and data right behind it leave as one write.
				for (int n; (n = from.getInputStream().read(b)) > 0;) {
					Thread.sleep(pause);
					n += from.getInputStream().read(b, n, Math.min(from.getInputStream().available(), b.length - n));
					to.getOutputStream().write(b, 0, n);
				}
				// End of stream on one side is passed on as a half close, so the other side also
				// sees end of stream.
				to.shutdownOutput();
			} catch (Exception e) {
			}
		});
		t.setDaemon(true);
		t.start();
	}

	@Test
	public void firewallTakesTheConnectionAndDccThroughSocks() throws Exception {
		// the program reaches the socks server through a link that batches the server's answers
		ServerSocket link = new ServerSocket(0);
		Thread linking = new Thread(() -> {
			try {
				while (true) {
					// Each accepted client gets its own pair of pumps: requests go to the SOCKS
					// server at once, while answers come back batched after 100 ms.
					Socket client = link.accept(), server = new Socket("127.0.0.1", socksPort);
					pass(client, server, 0);
					pass(server, client, 100);
				}
			} catch (Exception e) {
			}
		});
		linking.setDaemon(true);
		linking.start();
		IrcTestSupport.menu(aliceRoom, "Firewall");
		SocksSetupFrame setup = frame("Firewall setup");
		try {
			IrcTestSupport.onEdt(() -> {
				setup.socksCheckbox.setState(true);
				// Setting the state does not notify listeners, so the item event is delivered by
				// hand to apply the choice.
				setup.itemStateChanged(new ItemEvent(setup.socksCheckbox, ItemEvent.ITEM_STATE_CHANGED, "No", ItemEvent.SELECTED));
				setup.socksHostField.setText("127.0.0.1");
				setup.socksPortField.setText(String.valueOf(link.getLocalPort()));
				return null;
			});
			IrcTestSupport.press("Firewall setup", "Ok");
			// guest disconnects (the server may hold its nick a while), then connects again: File > Connect
			IrcTestSupport.menu(guestRoom, "Disconnect");
			// Waits until alice no longer lists guest, so the reconnect shows as a fresh join.
			IrcTestSupport.waitFor("guest gone", () -> !aliceRoom.isNickInAudience("guest"));
			IrcTestSupport.menu(guestRoom, "Connect...");
			ServerListFrame list = IRC.mainWindow;
			IrcTestSupport.onEdt(() -> {
				list.addressField.setText("127.0.0.1:" + IrcTestSupport.ircPort);
				list.actionPerformed(new ActionEvent(list.addButton, ActionEvent.ACTION_PERFORMED, "Add"));
				list.actionPerformed(new ActionEvent(list.connectButton, ActionEvent.ACTION_PERFORMED, "Connect"));
				return null;
			});
			IrcTestSupport.waitForText(aliceRoom, "has joined the room");
			// guest's socket leads to the link port, not the IRC port, showing the connection went
			// through the proxy.
			assertEquals(link.getLocalPort(), guest.socket.getPort());

			DccFrame[] frames = sendToGuest(temp("socks.bin", random(1500)), new File(dir, "through.bin"));
			// Both DCC sockets lead to the link too, so each side of the transfer used the proxy.
			assertEquals(link.getLocalPort(), frames[0].socket.getPort());
			assertEquals(link.getLocalPort(), frames[1].socket.getPort());

			// DCC receive from a peer that sends its header and data at once: they come with the socks reply
			IrcTestSupport.Peer dave = IrcTestSupport.joinedPeer(aliceRoom, "dave");
			select(aliceRoom, "dave");
			IrcTestSupport.menu(aliceRoom, "DCC receive");
			byte[] data = random(900);
			File dst = new File(dir, "at-once.bin");
			IrcTestSupport.answerFileDialog("File for DCC send", dst);
			try (Socket s = offered(dave.expect("\001DCC RECEIVE"), 2)) {
				s.getOutputStream().write("DCC_RECEIVE at-once.bin 900\n".getBytes());
				s.getOutputStream().write(data);
				DataInputStream acks = new DataInputStream(s.getInputStream());
				// Acknowledgements are 4-byte big-endian running totals, so reading until one
				// reaches 900 waits for the whole file.
				while (acks.readInt() < 900) {
				}
			} finally {
				dave.close();
			}
			assertArrayEquals(data, Files.readAllBytes(dst.toPath()));

			// Firewall setup's Ok keeps the user id in the requests; a socks server that takes a bind
			// request and hangs up: no socket
			try (ServerSocket mute = new ServerSocket(0)) {
				byte[] request = new byte[64];
				// This SOCKS server reads one request of up to 64 bytes and hangs up without
				// replying.
				Thread t = new Thread(() -> {
					try (Socket s = mute.accept()) {
						s.getInputStream().read(request);
					} catch (Exception e) {
					}
				});
				t.start();
				IrcTestSupport.menu(aliceRoom, "Firewall");
				IrcTestSupport.onEdt(() -> {
					setup.socksPortField.setText(String.valueOf(mute.getLocalPort()));
					return null;
				});
				IrcTestSupport.press("Firewall setup", "Ok");
				// With no reply from the proxy, socks4Bind gives null instead of a socket.
				assertNull(IRC.firewallProxy.socks4Bind(new byte[6], 6667));
				t.join();
				// The captured request carries the user id guest, so the id kept in the settings
				// survives Ok.
				assertTrue(new String(request).contains("guest"));
			}
		} finally {
			link.close();
			IrcTestSupport.onEdt(() -> {
				// Turns SOCKS off through the same event path, so later tests connect directly.
				setup.socksCheckbox.setState(false);
				setup.itemStateChanged(new ItemEvent(setup.socksCheckbox, ItemEvent.ITEM_STATE_CHANGED, "Yes", ItemEvent.DESELECTED));
				return null;
			});
		}
	}

	@Test
	public void offersArePickedApartAndAcknowledgedInNetworkOrder() throws Exception {
		byte[] b = new byte[4];
		// 3232235777 is 0xC0A80101; its bytes from the high end read 192, 168, 1, 1, so the
		// address is stored in network order.
		DccFrame.intToBytes((int) 3232235777L, b);
		assertEquals("192.168.1.1", DccFrame.bytesToAddress(b));
		// bytesToInt returns a signed int; masking with 0xFFFFFFFFL recovers the unsigned value.
		assertEquals(3232235777L, 0xFFFFFFFFL & DccFrame.bytesToInt(b));

		IrcTestSupport.Peer carol = new IrcTestSupport.Peer("carol");
		try (ServerSocket server = new ServerSocket(0)) {
			byte[] data = random(600);
			File dst = new File(dir, "from-carol.bin");
			// This first offer lacks its port and size; the dialog found afterwards holds the
			// second, complete offer.
			carol.send("PRIVMSG guest :\001DCC SEND short.bin 2130706433\001");
			carol.send("PRIVMSG guest :\001DCC SEND data.bin 2130706433 " + server.getLocalPort() + " 600\001");
			ButtonDialog offer = frame("DCC send request");
			assertEquals("dcc_send_dialog carol data.bin 2130706433 " + server.getLocalPort() + " 600", offer.getValue());
			IrcTestSupport.answerFileDialog("Save file for DCC send", dst);
			IrcTestSupport.press("DCC send request", "Save");
			try (Socket s = server.accept()) {
				s.getOutputStream().write(data);
				DataInputStream acks = new DataInputStream(s.getInputStream());
				// Acknowledgements are big-endian running totals: 512 after the first block, then
				// 600 at the end.
				assertEquals(512, acks.readInt());
				assertEquals(600, acks.readInt());
			}
			IrcTestSupport.waitFor("saved", () -> Files.readAllBytes(dst.toPath()).length == 600);
			assertArrayEquals(data, Files.readAllBytes(dst.toPath()));
			// Pressing Save also closes the request dialog.
			assertEquals(null, IrcTestSupport.window("DCC send request"));
		} finally {
			carol.close();
		}
	}
}
