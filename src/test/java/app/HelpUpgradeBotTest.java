/*
 * Checks help and about, the client-to-client upgrade and the bot's dictionary answers, using one
 * connection in #help with bob as a scripted peer. Setup builds a small release zip holding one
 * probe file. The upgrade tests serve that zip and expect its content in the working folder, which
 * teardown cleans up. Tests that repoint installPath restore it and clear the dictionary cache in
 * finally, since both are static.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.ctcu.Client;
import com.ibm.ctcu.Server;
import com.ibm.ctcu.Upgradable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** J34 help and about, J35 upgrade from another user's client, J37 bot hooks; dictionary and version rules. */
public class HelpUpgradeBotTest {
	static IrcClient irc;
	static RoomWindow room;
	static IrcTestSupport.Peer bob;
	static File zip;

	@BeforeClass
	public static void connect() throws Exception {
		room = IrcTestSupport.startInRoom("#help");
		irc = room.connection;
		bob = IrcTestSupport.joinedPeer(room, "bob");
		// the other user's release, in that user's folder
		zip = new File(Files.createTempDirectory("other").toFile(), "irc1_40.zip");
		// The single probe entry lets the test see after install that the release was unpacked.
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			z.putNextEntry(new ZipEntry("upgrade-probe.txt"));
			z.write("new release".getBytes());
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		// the download and its content land in the working (install) folder
		new File("irc1_40.zip").delete();
		// The probe file is the unpacked content of the zip.
		new File("upgrade-probe.txt").delete();
		bob.close();
		IrcTestSupport.stopServer();
	}

	@Test
	public void helpIndexOpensTheHelpFileAndAboutShowsTheDialog() throws Exception {
		File help = new File(IRC.installPath, "help.html");
		assertTrue(help.isFile());
		IrcTestSupport.menu(room, "Help index"); // xdg-open of src/test/bin records its argument
		IrcTestSupport.waitFor("help opened",
				() -> Files.readAllLines(new File(System.getenv("XDG_OPEN_LOG")).toPath()).contains("file://" + help.getPath()));

		// Opening the modal About dialog blocks its caller, so the menu runs on its own thread
		// while this one presses Ok.
		Thread click = new Thread(() -> {
			try {
				IrcTestSupport.menu(room, "About"); // the dialog is modal
			} catch (Exception e) {
			}
		});
		click.start();
		// The label includes its padding spaces.
		IrcTestSupport.press("About this application", "  Ok  ");
		click.join(5000);
		// Ok must release the blocked thread within the five-second join.
		assertFalse(click.isAlive());
	}

	static void selectBob() throws Exception {
		IrcTestSupport.select(room, "bob");
	}

	@Test
	public void upgradeFromAnotherUsersClient() throws Exception {
		// a typed user, found by asking the server, whose client doesn't answer
		IrcTestSupport.Peer carol = new IrcTestSupport.Peer("carol");
		// With no selection, the upgrade targets the nick typed in the entry field; carol's client
		// never answers, so the connect fails.
		IrcTestSupport.onEdt(() -> {
			room.audienceList.clearSelection();
			room.entryField.setText("carol");
			return null;
		});
		IrcTestSupport.menu(room, "Upgrade IRC client");
		IrcTestSupport.waitForText(room, "[client] Failed to connect to the selected user.");
		carol.close();

		// bob's client runs the upgrade server as IRC.main starts it; this client is older
		new Server(irc, 14999, zip.getPath(), IRC.version).start();
		String version = IRC.version;
		// Lowering the version makes this client older than the one served, so it installs; it is
		// restored in finally.
		IRC.version = "1.30";
		try {
			selectBob();
			IrcTestSupport.menu(room, "Upgrade IRC client");
			// Don't declines the restart, so the test process keeps running after the install.
			IrcTestSupport.press("Restart warning", "Don't");
			IrcTestSupport.waitForText(room, "Release 1.40.05 has been installed successfully.");
			assertEquals("new release", new String(Files.readAllBytes(new File("upgrade-probe.txt").toPath())));
		} finally {
			IRC.version = version;
		}
		// With the real version back, the party's version is the same, so the answer is that no
		// upgrade is needed.
		selectBob();
		IrcTestSupport.menu(room, "Upgrade IRC client");
		IrcTestSupport.waitForText(room, "Your party's client version is 1.40.05. No need");
	}

	@Test
	public void olderClientVersionsAreUpgradedComparingNumbers() throws Exception {
		int port = IrcTestSupport.freePort();
		new Server(irc, port, zip.getPath(), "1.40.05").start();
		// Versions compare part by part as numbers: 1.9.99 is older since 9 < 40, 1.40 is older as
		// a shorter prefix, 1.40.5 equals 1.40.05, and 1.100 is newer since 100 > 40.
		String[][] cases = { { "1.30", "install" }, { "1.9.99", "install" }, { "1.40", "install" },
				{ "1.40.05", "noNeed" }, { "1.40.5", "noNeed" }, { "1.100", "noNeed" }, { "2", "noNeed" } };
		for (String[] c : cases) {
			LinkedBlockingQueue<String> result = new LinkedBlockingQueue<>();
			Client client = new Client(new Upgradable() {
				public void setFileName(String fileName) {
				}

				public void percentReceived(long percent) {
				}

				public void install(String v) {
					result.add("install");
				}

				public void noNeedToUpgrade(String v) {
					result.add("noNeed");
				}

				public void ctcuError(String user, int code) {
					result.add("error");
				}
			}, "127.0.0.1", c[0]);
			client.setPort(port);
			client.start();
			// The client version is the assertion message; poll waits ten seconds for the first
			// callback and yields null if none comes.
			assertEquals(c[0], c[1], result.poll(10, TimeUnit.SECONDS));
		}
	}

	@Test
	public void whatisAnswersFromTheDictionaryAndReloadRereadsIt() throws Exception {
		String shipped = ":java: a programming language whose programs run on a virtual machine";
		bob.send("PRIVMSG #help :!whatis java");
		// The answer is a NOTICE to the channel ending with the word, a colon and its entry.
		assertTrue(bob.expect("NOTICE #help").endsWith(shipped));
		String path = IRC.installPath;
		File dir = Files.createTempDirectory("dic").toFile();
		Files.write(new File(dir, "WHATIS.DIC").toPath(), "java: coffee\n".getBytes());
		IRC.installPath = dir.getPath() + File.separator;
		try {
			bob.send("PRIVMSG #help :!whatis java");
			// A new file under the new path is not read before !reload, so the cached entry still
			// answers.
			assertTrue(bob.expect("NOTICE #help").endsWith(shipped));
			bob.send("PRIVMSG #help :!reload");
			bob.send("PRIVMSG alice :!whatis Java");
			// A private request is answered to the sender's nick; the key matches regardless of
			// case and is echoed in the asked spelling.
			assertTrue(bob.expect("NOTICE bob").endsWith(" :Java: coffee"));
		} finally {
			IRC.installPath = path;
			// Clearing the cache makes the next lookup reread the file from the restored path.
			IRCMyCode.cache = null;
		}
	}

	@Test
	public void dictionaryLinesKeysAndMissingFile() throws Exception {
		String path = IRC.installPath;
		File dir = Files.createTempDirectory("dic").toFile();
		IRC.installPath = dir.getPath() + File.separator;
		IRCMyCode.cache = null;
		try {
			// With no dictionary file, lookup returns null instead of failing.
			assertNull(IRCMyCode.lookup("java"));
			Files.write(new File(dir, "WHATIS.DIC").toPath(), "Java : a language\nno colon\n: no word\nurl: http://h:80/\n".getBytes());
			// Spaces around the colon are trimmed and only the first colon splits, so the URL
			// keeps its own; lines with no colon or no word give no key.
			assertEquals("JAVA: a language", IRCMyCode.lookup("JAVA"));
			assertEquals("url: http://h:80/", IRCMyCode.lookup("url"));
			assertNull(IRCMyCode.lookup(""));
			assertNull(IRCMyCode.lookup("no"));
			StringWriter w = new StringWriter();
			PrintWriter out = new PrintWriter(w, true);
			// Only one NOTICE results: !whatis with no word or with an unknown word writes
			// nothing, and an upper-case command with words after the key still answers.
			IRCMyCode.act(out, "bob", "~bob", "127.0.0.1", 0, "!whatis", "#help", "", "");
			IRCMyCode.act(out, "bob", "~bob", "127.0.0.1", 0, "!whatis perl", "#help", "", "");
			IRCMyCode.act(out, "bob", "~bob", "127.0.0.1", 0, "!WHATIS java now", "#help", "", "");
			assertEquals("NOTICE #help :java: a language", w.toString().trim());
		} finally {
			IRC.installPath = path;
			IRCMyCode.cache = null;
		}
	}
}
