package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

/**
 * The join dialog, shared by "Join new room", "New private room" and "Change room". The room
 * typed in roomField, or a room run from My rooms (the icons of MyRoomsCanvas and the same
 * entries by name in AudienceList), is joined as joinMode says: 0 in a new window, 1 in a new
 * window made private, 2 in requestingRoom's window. Closing only hides.
 */
public class MainFrame extends Frame implements ActionListener, TextListener {
	IrcClient settings;			// the connection that shows the dialog
	RoomWindow requestingRoom;	// the window to change in mode 2
	int joinMode;

	TextField roomField;
	Button acceptButton;
	Button cancelButton;

	// My rooms, as icons and as names, with the command line and buttons for the selected one
	MyRoomsCanvas myRooms;
	AudienceList audienceList;
	TextField commandField;
	Button editButton;
	Button deleteButton;
	Button sendButton;

	public MainFrame(IrcClient connection) {
		super("Join room");
		settings = connection;
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}

			// the icons are drawn through a buffer that is only built on repaint
			public void windowActivated(WindowEvent e) {
				myRooms.repaint();
			}
		});

		Panel roomPanel = new Panel();
		roomPanel.setLayout(new BorderLayout());
		roomPanel.add("West", new Label("Room name: "));
		roomField = new TextField();
		roomField.addActionListener(this);
		roomField.addTextListener(this);
		roomPanel.add("Center", roomField);

		Panel myRoomsPanel = new Panel();
		myRoomsPanel.setLayout(new BorderLayout());
		myRoomsPanel.add("North", new Label("My rooms (double click to join)", Label.CENTER));
		myRooms = new MyRoomsCanvas(this);
		myRooms.setSize(240, 120);
		myRoomsPanel.add("Center", myRooms);
		audienceList = new AudienceList(this, false);
		myRoomsPanel.add("East", audienceList);

		Panel commandPanel = new Panel();
		commandPanel.setLayout(new BorderLayout());
		commandField = new TextField();
		commandField.addActionListener(this);
		commandField.addTextListener(this);
		commandPanel.add("Center", commandField);
		Panel commandButtons = new Panel();
		editButton = newButton("Edit", commandButtons);
		deleteButton = newButton("Delete", commandButtons);
		sendButton = newButton("Send", commandButtons);
		commandPanel.add("East", commandButtons);
		myRoomsPanel.add("South", commandPanel);

		Panel buttonPanel = new Panel();
		buttonPanel.setLayout(new FlowLayout());
		acceptButton = newButton("Accept", buttonPanel);
		cancelButton = newButton("Cancel", buttonPanel);
		cancelButton.setEnabled(true);

		setLayout(new BorderLayout());
		add("North", roomPanel);
		add("Center", myRoomsPanel);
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

	/** The dialog is kept by each connection; this points it at the one that shows it. */
	public void updateConnection(IrcClient connection) {
		settings = connection;
	}

	/** Runs a My rooms command: "/join room [key]" joins as Accept does, another "/command" goes to the server. */
	public void runCommand(String command) {
		StringTokenizer st = new StringTokenizer(command);
		if (!st.hasMoreTokens()) return;
		String first = st.nextToken();
		if (first.equalsIgnoreCase("/join") && st.hasMoreTokens()) {
			joinRoom(st.nextToken(""));
		} else if (first.startsWith("/") && settings.serverOutput != null) {
			settings.serverOutput.println(command.trim().substring(1));
		}
	}

	/** Joins "room [key]" as joinMode says, then hides the dialog. */
	void joinRoom(String room) {
		StringTokenizer st = new StringTokenizer(room);
		if (!st.hasMoreTokens()) return;
		String name = st.nextToken();
		if (joinMode == 2 && requestingRoom != null) {
			requestingRoom.changeRoom(name);
		} else {
			settings.handleCommand("Join", room);
			if (joinMode == 1 && settings.serverOutput != null) {
				settings.serverOutput.println("mode " + (name.startsWith("#") || name.startsWith("&") ? "" : "#") + name + " +p");
			}
		}
		setVisible(false);
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		// the entry selected among the icons, else (and for a double click there) among the names
		int selected = source != audienceList && myRooms.selectedIndex >= 0 ? myRooms.selectedIndex : audienceList.getSelectedIndex();
		ToolbarItemSpec entry = selected >= 0 ? (ToolbarItemSpec) myRooms.rooms.elementAt(selected) : null;

		if (source == acceptButton || source == roomField) {
			joinRoom(roomField.getText());
		} else if (source == cancelButton) {
			setVisible(false);
		} else if (source == sendButton || source == commandField) {
			if (commandField.getText().trim().length() > 0) runCommand(commandField.getText());
			else if (entry != null) runCommand(entry.command);
		} else if (source == editButton) {
			if (entry != null) commandField.setText(entry.command);
		} else if (source == deleteButton) {
			if (entry != null) {
				myRooms.rooms.removeElementAt(selected);
				audienceList.remove(selected);
				myRooms.selectedIndex = -1;
				editButton.setEnabled(false);
				deleteButton.setEnabled(false);
				sendButton.setEnabled(commandField.getText().length() > 0);
				myRooms.repaint();
			}
		} else if (source == audienceList) {
			// a double click on a name runs its room, as on the icon
			if (entry != null) runCommand(entry.command);
		}
	}

	public void textValueChanged(TextEvent event) {
		if (event.getSource() == roomField)
			acceptButton.setEnabled(roomField.getText().trim().length() > 0);
		else
			sendButton.setEnabled(commandField.getText().length() > 0 || myRooms.selectedIndex >= 0);
	}
}
