/*
 * Answers chat commands from a small dictionary: act empties the cache on "!reload" and answers
 * "!whatis" by NOTICE, and lookup fills the static cache from WHATIS.DIC under installPath on
 * first use. parse and userEntry do nothing.
 */
package app;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.StringTokenizer;

// edit this file to your taste

public class IRCMyCode {

	static Hashtable cache = null;

	public static void parse(PrintWriter irc, String toParse) {

	}

	// "!reload" drops the dictionary cache; "!whatis <word>" answers with a
	// NOTICE to the channel or to the sender
	public static void act(PrintWriter out, String sender, String login,
			String host, int condition, String text, String target,
			String ref, String destAddr) {

		if (text.toLowerCase().startsWith("!reload")) {
			cache = null;
			return;
		}

		if (text.toLowerCase().startsWith("!whatis")) {
			// Only the word after the command is looked up, and extra words are ignored; a bare
			// "!whatis", or a word with no entry, sends nothing.
			StringTokenizer st = new StringTokenizer(text);
			st.nextToken();
			String key;
			if (st.hasMoreTokens()) {
				key = st.nextToken();
				String content = lookup(key);
				if (content == null) {
					return;
				}
				if (target.charAt(0) == '#') {
					out.println("NOTICE " + target + " :" + content);
				} else {
					out.println("NOTICE " + sender + " :" + content);
				}
			}
		}
	}

	public static void userEntry(String sender, int operation, PrintWriter mesg) {
	}

	public static String lookup(String key) {
		BufferedReader myIn = null;
		FileInputStream dicFile = null;
		if (cache == null) {
			cache = new Hashtable();
			try {
				dicFile = new FileInputStream(IRC.installPath
						+ System.getProperty("file.separator") + "WHATIS.DIC");
				myIn = new BufferedReader(new InputStreamReader(dicFile));
			} catch (FileNotFoundException e) {
				// The cache is reset to null so the next lookup tries the file again.
				cache = null;
				return null;
			}
			try {
				while (myIn.ready()) {
					int index;
					String line = myIn.readLine().trim();
					// A line needs a colon after at least one character, and keys are trimmed and
					// lowercased: "Java : a language" stores "java" with "a language", so
					// lookup("JAVA") returns "JAVA: a language".
					if ((index = line.indexOf(':')) > 0) {
						cache.put(line.substring(0, index).trim().toLowerCase(),
								line.substring(index + 1).trim());
					}
				}
			} catch (Exception e) {
				System.out.println("Error when loading dictionary.");
			} finally {
				try {
					myIn.close();
				} catch (Exception e) {
				}
			}
		}
		String content = null;
		if ((content = (String) cache.get(key.toLowerCase())) != null) {
			return key + ": " + content;
		} else {
			return null;
		}
	}
}
