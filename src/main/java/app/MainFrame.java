package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The join dialog, shared by "Join new room", "New private room" and "Change room". The room
 * typed in roomField, or a room run from the My rooms icons, is joined as joinMode says:
 * 0 in a new window, 1 in a new window and made private, 2 in requestingRoom's window.
 * Closing only hides, so the client reuses the dialog.
 */
public class MainFrame extends Frame implements ActionListener, TextListener, WindowListener {
	IrcClient connection;
	IrcClient settings;			// read by MyRoomsCanvas
	RoomWindow requestingRoom;	// the window to change in mode 2
	int joinMode;
	final static int JOIN_NEW = 0;
	final static int NEW_PRIVATE = 1;
	final static int CHANGE_ROOM = 2;

	TextField roomField;
	Button acceptButton;
	Button cancelButton;

	// My rooms icons and the command line below them
	MyRoomsCanvas myRooms;
	TextField commandField;
	Button editButton;
	Button deleteButton;
	Button sendButton;

	// nick list with its field and buttons
	ListConfig config;
	AudienceList audienceList;
	TextField nickField;
	Button addButton;
	Button kickButton;
	Button banButton;

	/**
	 * The entries the audience list starts with (ToolbarItemSpec, shown by imageName).
	 */
	static class ListConfig {
		Vector items = new Vector();
	}

	public MainFrame(IrcClient connection) {
		super("Join room");
		addWindowListener(this);
		this.connection = connection;
		this.settings = connection;

		Font labelFont = new Font("Helvetica", Font.PLAIN, 14);

		// room name
		Panel roomPanel = new Panel();
		roomPanel.setLayout(new BorderLayout());
		Label label = new Label("Room name: ");
		label.setFont(labelFont);
		roomPanel.add("West", label);
		roomField = new TextField();
		roomField.setFont(new Font("TimesRoman", Font.PLAIN, 16));
		roomField.addActionListener(this);
		roomField.addTextListener(this);
		roomPanel.add("Center", roomField);

		// My rooms: the canvas reads settings, and enables the buttons below on selection
		Panel myRoomsPanel = new Panel();
		myRoomsPanel.setLayout(new BorderLayout());
		label = new Label("My rooms (double click to join)", Label.CENTER);
		label.setFont(labelFont);
		myRoomsPanel.add("North", label);
		myRooms = new MyRoomsCanvas(this);
		myRooms.setSize(240, 120);
		myRoomsPanel.add("Center", myRooms);

		Panel commandPanel = new Panel();
		commandPanel.setLayout(new BorderLayout());
		commandField = new TextField();
		commandField.setFont(new Font("TimesRoman", Font.PLAIN, 14));
		commandField.addActionListener(this);
		commandField.addTextListener(this);
		commandPanel.add("Center", commandField);
		Panel commandButtons = new Panel();
		commandButtons.setLayout(new FlowLayout());
		editButton = newButton("Edit", commandButtons);
		deleteButton = newButton("Delete", commandButtons);
		sendButton = newButton("Send", commandButtons);
		commandPanel.add("East", commandButtons);
		myRoomsPanel.add("South", commandPanel);

		// nick list: the list enables the buttons on selection
		Panel nickPanel = new Panel();
		nickPanel.setLayout(new BorderLayout());
		label = new Label("Nicks", Label.CENTER);
		label.setFont(labelFont);
		nickPanel.add("North", label);
		config = new ListConfig();
		audienceList = new AudienceList(this, true);
		audienceList.setFont(new Font("TimesRoman", Font.PLAIN, 14));
		nickPanel.add("Center", audienceList);
		Panel nickControls = new Panel();
		nickControls.setLayout(new BorderLayout());
		nickField = new TextField();
		nickField.setFont(new Font("TimesRoman", Font.PLAIN, 14));
		nickField.addActionListener(this);
		nickField.addTextListener(this);
		nickControls.add("North", nickField);
		Panel nickButtons = new Panel();
		nickButtons.setLayout(new GridLayout(1, 3));
		addButton = newButton("Add", nickButtons);
		kickButton = newButton("Kick", nickButtons);
		banButton = newButton("Ban", nickButtons);
		nickControls.add("South", nickButtons);
		nickPanel.add("South", nickControls);

		// accept or cancel
		Panel buttonPanel = new Panel();
		buttonPanel.setLayout(new FlowLayout());
		acceptButton = newButton("Accept", buttonPanel);
		cancelButton = newButton("Cancel", buttonPanel);
		cancelButton.setEnabled(true);

		setLayout(new BorderLayout());
		add("North", roomPanel);
		add("Center", myRoomsPanel);
		add("East", nickPanel);
		add("South", buttonPanel);
		setSize(520, 360);
	}

	// a disabled button in the house font, added to the panel
	private Button newButton(String text, Panel panel) {
		Button button = new Button(text);
		button.addActionListener(this);
		button.setFont(IRC.buttonFont);
		button.setEnabled(false);
		panel.add(button);
		return button;
	}

	/**
	 * The dialog is kept by each connection; this points it at the one that shows it.
	 */
	public void updateConnection(IrcClient connection) {
		this.connection = connection;
		this.settings = connection;
	}

	/**
	 * Runs a My rooms command: "/join #room [key]" or a bare room name joins as Accept does,
	 * any other "/command" goes to the server as it is.
	 */
	public void runCommand(String command) {
		if (command == null) return;
		command = command.trim();
		if (command.length() == 0 || command.equals("None")) return;
		StringTokenizer st = new StringTokenizer(command);
		String first = st.nextToken();
		if (first.equalsIgnoreCase("/join")) {
			if (st.hasMoreTokens()) joinRoom(st.nextToken("").trim());
		} else if (first.startsWith("/")) {
			if (connection.serverOutput != null)
				connection.serverOutput.println(command.substring(1));
		} else {
			joinRoom(command);
		}
	}

	/**
	 * Joins "room [key]" as joinMode says, then hides the dialog.
	 */
	void joinRoom(String room) {
		room = room.trim();
		if (room.length() == 0) return;
		if (joinMode == CHANGE_ROOM && requestingRoom != null) {
			requestingRoom.changeRoom(new StringTokenizer(room).nextToken());
		} else {
			connection.handleCommand("Join", room);
			// a new private room is set private once joined
			if (joinMode == NEW_PRIVATE && connection.serverOutput != null)
				connection.serverOutput.println("mode " + roomName(room) + " +p");
		}
		setVisible(false);
	}

	// the room name of "room [key]", with '#' added as the client does
	private String roomName(String room) {
		String name = new StringTokenizer(room).nextToken();
		if (!name.startsWith("#") && !name.startsWith("&")) name = "#" + name;
		return name;
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		int selected = myRooms.selectedIndex;

		if (source == acceptButton || source == roomField) {
			joinRoom(roomField.getText());
		} else if (source == cancelButton) {
			setVisible(false);
		} else if (source == sendButton || source == commandField) {
			// the typed command, else the selected room's
			String command = commandField.getText().trim();
			if (command.length() > 0) runCommand(command);
			else if (selected >= 0) runCommand(((ToolbarItemSpec)myRooms.rooms.elementAt(selected)).command);
		} else if (source == editButton) {
			if (selected >= 0) commandField.setText(((ToolbarItemSpec)myRooms.rooms.elementAt(selected)).command);
		} else if (source == deleteButton) {
			if (selected >= 0) {
				myRooms.rooms.removeElementAt(selected);
				myRooms.selectedIndex = -1;
				editButton.setEnabled(false);
				deleteButton.setEnabled(false);
				sendButton.setEnabled(commandField.getText().length() > 0);
				myRooms.repaint();
			}
		} else if (source == addButton || source == nickField) {
			String nick = nickField.getText().trim();
			if (nick.length() > 0) audienceList.addItem(nick);
			nickField.setText("");
			addButton.setEnabled(false);
		} else if (source == kickButton || source == banButton) {
			// kick or ban the selected nicks from the room typed above
			String room = roomField.getText().trim();
			if (room.length() == 0 || connection.serverOutput == null) return;
			String[] nicks = audienceList.getSelectedItems();
			for (int i = 0; i < nicks.length; i++) {
				if (source == kickButton)
					connection.serverOutput.println("kick " + roomName(room) + " " + nicks[i]);
				else
					connection.serverOutput.println("mode " + roomName(room) + " +b " + nicks[i]);
			}
		} else if (source == audienceList) {
			// a double click takes the nick into the nick field
			nickField.setText(event.getActionCommand());
			addButton.setEnabled(true);
		}
	}

	public void textValueChanged(TextEvent event) {
		Object source = event.getSource();
		if (source == roomField)
			acceptButton.setEnabled(roomField.getText().trim().length() > 0);
		else if (source == commandField)
			sendButton.setEnabled(commandField.getText().length() > 0 || myRooms.selectedIndex >= 0);
		else if (source == nickField)
			addButton.setEnabled(nickField.getText().length() > 0 || audienceList.getSelectedIndex() >= 0);
	}

	public void windowClosed(WindowEvent e) { }
	public void windowIconified(WindowEvent e) { }
	public void windowDeiconified(WindowEvent e) { }
	// the icons are drawn through a buffer that is only built on repaint
	public void windowActivated(WindowEvent e) {
		myRooms.repaint();
	}
	public void windowDeactivated(WindowEvent e) { }
	public void windowOpened(WindowEvent e) { }

	public void windowClosing(WindowEvent e) {
		setVisible(false);
	}
}
