package app;

import java.awt.Button;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.PrintWriter;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

//TextField used to enter text in a chat window.  It processes /commands and does convential IRC translations such as the /me command.
public class ChatInputField extends TextField implements KeyListener, MouseListener, ActionListener, FocusListener, Runnable {

	IrcClient client;
	ChatFrame parentWindow;
	RoomWindow roomWindow;
	Thread worker;
	String pastedText;
	TextPanel output;

	final static int MODE_CHANNEL = 0;
	final static int MODE_CONSOLE = 1;
	final static int MODE_QUERY = 2;

	int mode = MODE_CHANNEL;

	boolean isAction = false;
	String actionText; // text of a "/me" action

	PrintWriter serverWriter;

	int floodLimit = 512;

	Vector history;
	int historyIndex = -1;
	final int maxHistory = 50;

	boolean pasteArmed = false;


	public ChatInputField(IrcClient client, int mode) {
		this.client = client;
		this.serverWriter = client.serverOutput;
		this.mode = mode;

		worker = new Thread(this);
		worker.start();
		setFont(new Font("TimesRoman", Font.PLAIN, 14));
		history = new Vector(30, 10);
		addKeyListener(this);
		addMouseListener(this);
		addActionListener(this);
		addFocusListener(this);
	}


	//Initialize the parentWindow & output variables
	private void findParentWindow() {
		// The lookup is repeated on every call while no ChatFrame ancestor has been found.
		if (parentWindow == null) {
			Component c = getParent();
			while (c != null && !(c instanceof ChatFrame))
				c = c.getParent();
			parentWindow = (ChatFrame) c; //type cast to extract methods
			if (parentWindow != null) {
				output = parentWindow.displayArea;
				if (parentWindow instanceof RoomWindow)
					roomWindow = (RoomWindow) parentWindow;
			}

		}
	}


	//user hits ENTER
	public void actionPerformed(ActionEvent event) {
		Component eventSource = null;
		if (event != null)
			eventSource = (Component) event.getSource();

		if (eventSource != null && eventSource instanceof Button) {
			Component root = eventSource;
			while (root != null && !(root.getParent() instanceof ButtonDialog))
				root = root.getParent();
			if (root != null) {
				ButtonDialog bd = (ButtonDialog)root;
				// Enter is handled twice, by keyPressed with a null event and by the TextField
				// action event. The field is cleared before any later return, so the second call
				// stops at the empty check.
				bd.getValue().equals("stop_pasting");
				if (bd != null)
					bd.dispose();
				return;
			}
		}

		// getParent() is null until this field is added to a container, so the window is looked up
		// on first use rather than in the constructor.
		findParentWindow();
		String text = getText().trim();
		if (text == null || text.length() == 0) return;

		//High-level operation on text entry field
		IRCMyCode.userEntry(text, mode, client.serverOutput);

		// An IRC line may be 512 chars including CR LF, which leaves 510 for the text.
		if (text.length() > 510) {
			text = text.substring(0, 510);
			System.out.println("<client> Message too long, only first 510 chars are sent.\n");
		}

		addToHistory(text);
		client.lastActivityTime = new Date().getTime();
		isAction = false;
		actionText = "";

		if (text.startsWith("/")) {  //*** Client commands start with a forward slash '/'
			String command;
			String nick = "";
			String params = "";
			setText("");
			StringTokenizer t = new StringTokenizer(text);
			command = t.nextToken().substring(1).toUpperCase();

			if (command.equals("ME")) {  //Code "/me" command
				isAction = true;
				if (t.hasMoreTokens())
					actionText = t.nextToken("").trim();
				else return;
				// \001 marks the start and end of a CTCP message, e.g. "/me waves" becomes
				// "\001ACTION waves\001".
				text = new StringBuffer("\001ACTION ").append(actionText).append("\001").toString(); // text gets sent to the server
			}

			else {
				if (command.equals("MSG")) { //Code private message "/msg" command

					//Get the nick of the message recipient
					if (t.hasMoreTokens())
						nick = t.nextToken();
					else return;

					//Get the actual text of the message
					if (t.hasMoreTokens())
							params = t.nextToken("");
					else return;

					client.serverOutput.println(new StringBuffer("PRIVMSG ").append(nick).append(" :").append(params).toString());
					output.printColored(new StringBuffer(client.timestamp()).append("whisper to ").append(nick).append("> ").append(params).append("\n").toString(),client.textColor);
					return;
				}

				else if (command.equals("NOTICE")) { //Code "/notice" command

						//Get the nick of the message recipient
						if (t.hasMoreTokens())
							nick = t.nextToken();
						else return;

						//Get the actual text of the message
						if (t.hasMoreTokens())
								params = t.nextToken("");
						else return;

						client.serverOutput.println(new StringBuffer("NOTICE ").append(nick).append(" :").append(params).toString());
						output.printColored(new StringBuffer(client.timestamp()).append("NOTICE to ").append(nick).append("> ").append(params).append("\n").toString(),client.textColor);
						return;
				}

				else if (command.equals("CTCP")||command.equals("PING")||command.equals("TIME")||command.equals("FINGER")||command.equals("JVM")||command.equals("VERSION")||command.equals("OS")) {
				// /ctcp  mynick  TIME

					client.currentRoom = parentWindow;

					//First parameter must be the nickname
					if (t.hasMoreTokens())
						nick = t.nextToken();

					//Defaults for the /time command:
					String cmd = command.toUpperCase();
					// The command name is also the CTCP request, so "/time bob" sends TIME to bob.
					// "/ctcp bob ping" takes the request from the next token.
					params = cmd;   //text that is sent to the server

					if (command.equals("CTCP") && t.hasMoreTokens()) { ///ctcp form of cmnds
						cmd = t.nextToken().toUpperCase();
						params=cmd;//text that is sent to the server
					}

					if (cmd.equals("PING")) {
						// PING carries the send time in seconds, e.g. "PING 1000000000". The nick
						// and time are stored at the same index of pingNicks and pingTimes, so
						// removals must stay paired.
						long pingTime =  (new Date().getTime())/1000; //seconds since the epoch
						params = new StringBuffer(cmd).append(" ").append(String.valueOf(pingTime)).toString();
						int index = client.pingNicks.indexOf(nick.toUpperCase());
						if (index != -1) {
							client.pingNicks.removeElementAt(index);
							client.pingTimes.removeElementAt(index);
						}
						client.pingNicks.addElement(nick.toUpperCase());
						client.pingTimes.addElement(new Long(pingTime));
					}

					//Print ctcp message to server window
					output.printColored(new StringBuffer(client.timestamp()).append("[CTCP ").append(nick).append(" ").append(cmd).append("]\n").toString(),IRC.greenColor);
					//Send PRIVMSG to server
					client.serverOutput.println(new StringBuffer("privmsg ").append(nick).append(" :\001").append(params).append("\001").toString());
					return;
				}

				else if (command.equals("JOIN")) { //Code the join command
					// Only exactly one argument is accepted. With none, or with a channel key,
					// nothing is joined.
					if (t.countTokens() == 1) {
						client.handleCommand("New", t.nextToken());
					}
					return;
				}

				else if (command.equals("LIST")) {
					if (roomWindow != null) {
						MenuItem item = roomWindow.roomMenu.getItem(RoomWindow.ROOM_ROOM_LIST); //use the "Room list" menu item
						roomWindow.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED,"Room list"));
					}
					client.serverOutput.println("LIST");
					return;
				}

				else if (command.equals("NAMES")) {
					output.printColored("<client> You should not need this command.\n", IRC.greenColor);
						return;
				}
				else if  (command.equals("ENABLEHOST")) {
					if (roomWindow != null) roomWindow.hostMenu.setEnabled(true);
					return;
				}

				else if (command.equals("DCC")) {
					String option = null;
					String refMsg = null;
					if (t.hasMoreTokens()) {
						option = t.nextToken();
						if (t.hasMoreTokens()) {
							refMsg = t.nextToken();

							if (option.equalsIgnoreCase("CHAT")) {
					            Component dcf = new ChatDialog(client,refMsg, ChatDialog.OFFER_MODE);
								dcf.setLocation((parentWindow.getLocation()).x+ 20,(parentWindow.getLocation()).y+20);
								dcf.setVisible(true);
								dcf.requestFocus();
							}

							else if (option.equalsIgnoreCase("SEND")) {
								DccFrame df = new DccFrame(client,refMsg,DccFrame.SEND_MODE,null);
								df.setLocation((parentWindow.getLocation()).x+ 20,(parentWindow.getLocation()).y+20);
								df.setVisible(true);
								df.requestFocus();
							}

							//Pending chat dialog or transfer dialog are identified using numerical reference token
							else if (option.equalsIgnoreCase("RECEIVE")) {
								Component tf = new DccTransferFrame(client,refMsg,DccTransferFrame.MODE_RECEIVE);
								tf.setLocation((parentWindow.getLocation()).x+ 20,(parentWindow.getLocation()).y+20);
								tf.setVisible(true);
								tf.requestFocus();
							}

						}
					}
					return;
				}

				else if  (command.equals("SETADM")) {  //Allows user to set the "Administrator nick"
					if (t.hasMoreTokens()) {
						nick = t.nextToken();
						client.adminNick = nick;
						output.printColored(new StringBuffer(client.timestamp()).append("<client> Ad admin nick has been changed to: '").append(client.adminNick).append("'.\n").toString(),IRC.greenColor);
						if (client.adminNick.equals(client.nick) && roomWindow != null)  {
							roomWindow.toolsMenu .getItem(RoomWindow.TOOLS_POST_AD).setEnabled(true);
						}
					}

					return;
				}

				else if  (command.equals("DEBUG")) {
					if (t.hasMoreTokens()) {
						String val = t.nextToken();
						if (val.equalsIgnoreCase("on"))
							IRC.debug = true;
						else IRC.debug = false;
					}
					return;
				}

				else if (command.equals("CLEAR")) {
					this.output.clear("");
				    return;
				}

				else if (command.equals("QUERY")) {
					if (t.hasMoreTokens()) {
						PrivateChatFrame qf = client.openPrivateChat(t.nextToken());
						qf.entryField.requestFocus();
						qf.setVisible(true);
					}
					return;
				}

				else if (command.equals("NOTIFY")) { // opens user notify dialog
					if (roomWindow != null) {
						if (client.notifyDialog == null)
							client.notifyDialog = new NotifyDialog(roomWindow,"Notify when users logon");
						client.notifyDialog.setLocation(getLocation().x+ 20, getLocation().y+20);
						client.notifyDialog.setVisible(true);

						//Toggle Notify on/off depending on param, if there is one
						if (t.hasMoreTokens()) {
							String flag = t.nextToken();
							client.notifyDialog.setNotifyEnabled(flag.equalsIgnoreCase("on"));
						}
						return;
					}
					return;
				}

				else if (command.equals("FLOOD")) { // sets the flood limit, or opens anti-flood dialog & force on/off
					String limit=null;
					if (t.hasMoreTokens()) {
						try {
							// A numeric argument only sets the limit. A non-numeric one stays in
							// limit and later turns flood control on or off.
							floodLimit = Integer.parseInt(limit=t.nextToken());
							return;
						}
						catch (NumberFormatException ex) {;}
					}
					if (roomWindow != null) {
						if (client.floodDialog == null)
							client.floodDialog = new FloodControlDialog(roomWindow,"Flood control");
						client.floodDialog.setLocation(getLocation().x+ 20, getLocation().y+20);
						client.floodDialog.setVisible(true);

						//Toggle flood control on/off depending on param, if there is one
						if (limit!=null)
							client.floodDialog.setFloodMode(limit.equalsIgnoreCase("on"));
						return;
					}
					return;
				}

				else if (command.equals("OSNAME")) {
					if (t.hasMoreTokens()) IdentdServer.osName = t.nextToken();
					return;
				}

				else if (command.equals("KICK") && (mode==MODE_CHANNEL || mode==MODE_QUERY)) {
					String hostNick = client.nick; // verify that you are the kicker
						if (mode==MODE_CHANNEL && !(roomWindow.audienceList.findUser(hostNick).isHost())) {
							output.printColored("You are not a room host.\n",IRC.errorColor);
							return;
						}
					String message="";
					//Get the first parameter, hopefully a room name or nickname
					String room;
					if (t.hasMoreTokens())
						nick = t.nextToken();
					// An argument starting with "#" names the room, and the nick is then read from
					// the next token. Otherwise the current room is used.
					if (nick.startsWith("#")) {
						room=nick;
						nick = null;
					}
					else if (roomWindow != null)
						room = roomWindow.roomName;
					else {
						output.printColored("Missing room name.\n",IRC.greenColor);
						return;
					}

					//Get the nickname
					if (nick==null) {
						if (t.hasMoreTokens())
							nick = t.nextToken();
						else {
							output.printColored("Missing parameter.\n",IRC.greenColor);
							return;
						}
					}

					//Get optional kick message
					if (t.hasMoreTokens())
							message = new StringBuffer(" :").append(t.nextToken("\r\n")).toString();
					int index;
					RoomWindow rw= roomWindow;
					if (roomWindow==null) {
						if ((index= client.findRoomIndex(room))<0) {
							output.printColored(new StringBuffer("You are not in room ").append(room).append(".\n").toString(),IRC.greenColor);
							return;
						}
						else rw = client.rooms[index];
					}

					//Check to see if the user is in this room
					if (rw.isNickInRoom(nick))
						client.serverOutput.println(new StringBuffer("kick ").append(room).append(" ").append(nick).append(message).toString());

					if (rw.activityLogEnabled)
						output.printColored(new StringBuffer("<").append(client.nick).append("> has kicked ").append(nick).append(" out of the room: '").append(room).append("' at ").append(IRC.currentTime()).append(".\n").toString(),IRC.greenColor);

					//Remove the user from the audience list
					rw.audienceList.removeUser(nick);
					return;
				}

				else if (command.equals("QUIT")) {
					String msg = "";
					if (t.hasMoreTokens()) msg = t.nextToken("\n");
					client.serverOutput.println(new StringBuffer("quit :").append(msg).toString());
					return;
				}

				else if (command.equals("MAXLINE")) {
					try {
						int lines=0;
						if (t.hasMoreTokens()) {
							lines = Integer.parseInt(t.nextToken());
							parentWindow.displayArea.setMaxLines(lines);
						}
						return;
					}
					catch (Exception ex) {
						this.output.printColored("Number format is wrong.\n",IRC.errorColor);
						return;
					}
				}

				else if (command.equals("USERLIST")) {
					if (roomWindow!=null) {
						if (t.hasMoreTokens())
							roomWindow.setSidebarPosition(t.nextToken());
					}
					return;
				}

				else if (!command.equals("KICK")) {
					if (command.equals("AWAY") || command.equals("BACK")) {
						if (t.hasMoreTokens()) {
							client.awayMessage = t.nextToken("");
							client.previousNick = client.nick; // the nick File > Away comes back to
						}
						else {
							client.awayMessage = null;
							// With no message, AWAY and BACK both send a bare "AWAY".
							text = "/AWAY";  //issue the regular away command
						}
					}

					//Default for any command not interpreted above
					//Assumes the command can be passed right through
					try {
						//Strip off leading slash and send the rest
						client.serverOutput.println(text.substring(1));
					}
					catch (Exception ex) {;}
					return;
				}
			}
		}

		setText("");
		sendMessage(text);
	}


	//Sends message and appends to output appropriately
	private void sendMessage(String text) {
		findParentWindow();
		String nick;

		switch (mode) {
			case MODE_CONSOLE:
				output.appendMessage(new StringBuffer(client.timestamp()).append("> ").append(text).append("\n").toString());
				serverWriter.println(text);
				break;

			case MODE_QUERY:
				// In query mode the parent window is a PrivateChatFrame, and its nick is the only
				// recipient.
				nick = ((PrivateChatFrame)parentWindow).logName;

				if (isAction) {
					output.appendMessage(new StringBuffer(client.timestamp()).append("to ").append(nick).append("> * ").append(client.nick).append(" ").append(actionText).append("\n").toString());
				}
				else
					output.appendMessage(new StringBuffer(client.timestamp()).append("> ").append(text).append("\n").toString());
				client.serverOutput.println(new StringBuffer("privmsg ").append(nick).append(" :").append(text).toString());
				break;

			default: // else MODE_CHANNEL & send msg
				try {
					UserList ul = roomWindow.audienceList;
					int indices[] = ul.getSelectedIndexes();
					// When users are selected in the list, the message goes only to them, with the
					// joined names as the PRIVMSG target.
					if (indices.length > 0) {
						//whisper to the selected users
						nick = joinSelectedNames(indices, ul);
						client.serverOutput.println(new StringBuffer("privmsg ").append(nick).append(" :").append(text).toString());
						if (isAction) {
							output.printColored(new StringBuffer(client.timestamp()).append("to ").append(nick).append("> * ").append(client.nick).append(" ").append(actionText).append("\n").toString(),client.textColor);
						}
						else output.printColored(new StringBuffer(client.timestamp()).append("whisper to ").append(nick).append("> ").append(text).append("\n").toString(), client.textColor);
					}

					//else send to the room
					else {
						if (roomWindow == null) return;
						// The formatted text is both sent and echoed locally, so both sides show
						// the same text.
						String localMsg=roomWindow.audienceList.formatOutgoing(text);
						client.serverOutput.println(new StringBuffer("privmsg ").append(roomWindow.roomName).append(" :").append(localMsg).toString());
						if (isAction)
							output.appendMessage(new StringBuffer(client.timestamp()).append("* ").append(client.nick).append(" ").append(actionText).append("\n").toString());

						else
							output.appendMessage(new StringBuffer(client.timestamp()).append("> ").append(localMsg).append("\n").toString());
					}
				}
				catch (Exception ex) {System.out.println(new StringBuffer("Exception: ").append(ex).toString());}
		}
	}


	public void keyPressed(KeyEvent event) {
		int code = event.getKeyCode();
		switch (code) {
			case KeyEvent.VK_ENTER:
				actionPerformed(null);
				break;

			case KeyEvent.VK_UP:
			case KeyEvent.VK_DOWN:
				browseHistory(code);
				break;

			case KeyEvent.VK_ESCAPE:
				findParentWindow();
				if (roomWindow != null)
					roomWindow.audienceList.clearSelection();
		}
	}

	public void keyReleased(KeyEvent event)   {;}
	public void keyTyped(KeyEvent event)   {;}


	//Static method to build a string with the usernames in the indices
	public static String joinSelectedNames(int[] indices, UserList ul) {
		StringBuffer results = new StringBuffer("");
		for (int i=0;i<indices.length;i++) {
			if (i>0) results.append(",");
			results.append(ul.nickAt(indices[i]));
		}
		return results.toString();
	}

	//Handles storing and replaying commands from this text field's history buffer
	public void addToHistory(String text) {
		// The oldest entry is removed only once the size exceeds maxHistory, so up to 51 entries
		// are kept.
		if (history.size()>maxHistory) history.removeElementAt(0);
		history.addElement(text);
		// An index equal to size means the position after the newest entry, so the first UP shows
		// the newest.
		historyIndex = history.size();
	}

	public void browseHistory(int code) {
		if (historyIndex<0) historyIndex = 0;
		//up.down arrow keys browse the history
		if (code==KeyEvent.VK_UP) {
			try {
				// Out-of-range lookups throw, and that is how the ends of the history are
				// detected.
				history.elementAt(historyIndex - 1);
				historyIndex--;
			}
			catch (Exception ex) {
				historyIndex = 0;
				return;
			}
		}
		else if (code==KeyEvent.VK_DOWN) {
			try {
				history.elementAt(historyIndex + 1);
				historyIndex++;
			}
			catch (Exception ex) {
				// DOWN past the newest entry returns to the empty position after the end and
				// clears the field.
				historyIndex = history.size();
				if (getText().length() > 0)
					setText("");
				return;
			}
		}

		//Finally, the historyIndex should be valid
		setText((String)history.elementAt(historyIndex));
		int length = ((String)history.elementAt(historyIndex)).length();
		// Puts the caret at the end of the recalled text.
		select(length,length);
	}

	//Implement paste operation *********
	public void mousePressed(MouseEvent event) {
		// AWT reports the right mouse button as meta-down, so only a click that starts with that
		// button triggers a paste.
		if (event.isMetaDown()) pasteArmed = true;
	}

	public void mouseClicked(MouseEvent event) {
		if (!pasteArmed) return;
		pasteArmed = false;

		// first retrieve the clipboard contents
		Clipboard c = getToolkit().getSystemClipboard();
		try {
			pastedText = (String)c.getContents(this).getTransferData(DataFlavor.stringFlavor);
		}
		catch (Exception ex) {
			return;
		}

		// runs the worker thread, paste &send it.
		worker.setPriority(Thread.MIN_PRIORITY);
		synchronized (this) {
			notify();
		}
	}

	public void mouseExited(MouseEvent event) { ; }
	public void mouseEntered(MouseEvent event) { ; }
	public void mouseReleased(MouseEvent event) { ; }

	/**
	 * Runs on the worker thread and holds this object's lock; wait() releases it until
	 * mouseClicked calls notify() after storing pastedText.
	 */
	public synchronized void run() {
		while (true) {
			try {
				wait();
			}
			catch (InterruptedException ex) { return; } // the field has left its window


			int answer = -2;
			int charCount = 0;
			String s = null;

			findParentWindow();
			// A paste with a single line is only placed in the field for editing and is never
			// sent.
			StringTokenizer st = new StringTokenizer(pastedText,"\n\r");
			if (st.countTokens() == 1) {
				setText(st.nextToken());
				continue;
			}

			while (st.hasMoreTokens()) {
				while (st.hasMoreTokens()) {
					s = st.nextToken();
					// Each line is counted with 2 extra chars for the line ending, e.g. with
					// floodLimit 512, five 100-char lines count 510 and the sixth makes 612, so it
					// is held back.
					charCount += s.length() + 2;
					// The line that crosses the limit has already been taken from the tokenizer,
					// so it stays in s and is sent after the pause.
					if (charCount >= floodLimit) break;
					sendMessage(s);
				}

				// anti flood control: ask the user whether to continue
				if (answer == -2 && charCount >= floodLimit) {
					ButtonDialog bd = new ButtonDialog(parentWindow, "Flood control activated", true, "Do not type before pasting completes, otherwise screen may freeze.", false, "Continue pasting|Stop pasting");
					bd.setVisible(true);
					answer = bd.getSelectedIndex();
					bd.dispose();
				}

				// stop unless the user chose to continue pasting
				if (answer != 0) break;

				// pause before sending the next part
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				if (charCount >= floodLimit) {
					try {
						// Waits 30 seconds between batches, with the wait cursor showing.
						Thread.currentThread().sleep(30000);
					}
					catch (InterruptedException e) { return; }
					sendMessage(s);
					// The counter restarts with the held-back line that was just sent.
					charCount = s.length() + 2;
				}
			}

			// flood finished, reset the cursor back and clear text box
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			setText("");
		}
	}

	public void focusGained(FocusEvent e) {
		findParentWindow();
		client.currentRoom = client.roomStateFor(roomWindow);
	}

	public void focusLost(FocusEvent e) { ; }

	// The window is disposed: the paste worker ends.
	public void removeNotify() {
		super.removeNotify();
		worker.interrupt();
	}

}
