/*
 * Keeps a per-room list of nicks and, when the client reports a join through userJoined, sends
 * MODE +o for a listed nick, but only while our own nick is marked host in the room's audience
 * list. The dialog edits the list: a typed nick is added by Enter or Add, and the selected nicks
 * are removed. Ok and the close box only hide the dialog, so the list keeps working.
 */
package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Auto host control of a room: the nicks in the list are made host (+o) when they join, while
 * our own user is a host of the room. Closing only hides, so the list stays in effect.
 */
public class AutoHostDialog extends Dialog implements ActionListener {
	RoomWindow room;
	TextField nickField;
	List nickList;
	Button addButton;
	Button removeButton;
	Button okButton;

	public AutoHostDialog(RoomWindow room, String title) {
		// Non-modal and owned by the room window, so the room stays usable while the list is open.
		super(room, title, false);
		this.room = room;
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});

		Panel listPanel = new Panel();
		listPanel.setLayout(new BorderLayout());
		listPanel.add("North", new Label("Make these nicks host when they join:", Label.CENTER));
		// Multiple selection is on so that Remove can drop several nicks in one click.
		nickList = new List(8, true);
		listPanel.add("Center", nickList);
		Panel editPanel = new Panel();
		editPanel.setLayout(new BorderLayout());
		nickField = new TextField();
		nickField.addActionListener(this);
		editPanel.add("Center", nickField);
		Panel editButtons = new Panel();
		addButton = newButton("Add", editButtons);
		removeButton = newButton("Remove", editButtons);
		editPanel.add("East", editButtons);
		listPanel.add("South", editPanel);

		Panel buttonPanel = new Panel();
		buttonPanel.setLayout(new FlowLayout());
		okButton = newButton("  Ok  ", buttonPanel);

		setLayout(new BorderLayout());
		add("Center", listPanel);
		add("South", buttonPanel);
		pack();
	}

	private Button newButton(String text, Panel panel) {
		Button button = new Button(text);
		button.addActionListener(this);
		button.setFont(IRC.buttonFont);
		panel.add(button);
		return button;
	}

	/** Called by the client when a nick joins the room. */
	public void userJoined(String nick) {
		// Our own host status is checked on every join, so host status gained or lost after the
		// nicks were listed is respected; a missing entry for our nick counts as not host.
		UserInfo me = room.audienceList.findUser(room.connection.nick);
		if (me == null || !me.isHost()) return;
		for (int i = 0; i < nickList.getItemCount(); i++) {
			// Nicks are compared without case. The first match sends one mode line and ends the
			// search.
			if (nickList.getItem(i).equalsIgnoreCase(nick)) {
				room.connection.serverOutput.println("mode " + room.roomName + " +o " + nick);
				return;
			}
		}
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == addButton || source == nickField) {
			// Blank or all-space input adds nothing. The list is not checked for duplicates, so
			// the same nick can be listed twice.
			if (nickField.getText().trim().length() > 0) nickList.add(nickField.getText().trim());
			nickField.setText("");
		} else if (source == removeButton) {
			// Removing from the highest index down keeps the lower indexes valid. For example,
			// with 1 and 3 selected, 3 goes first and then 1, so the nick at index 1 is still the
			// one that was selected.
			int[] selected = nickList.getSelectedIndexes();
			for (int i = selected.length - 1; i >= 0; i--)
				nickList.remove(selected[i]);
		} else if (source == okButton) {
			setVisible(false);
		}
	}
}
