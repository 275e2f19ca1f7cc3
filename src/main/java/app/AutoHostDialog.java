package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Auto host control of a room: while it is on, nicks in the list get host (+o) when they join,
 * provided our own user is a host of the room. Closing only hides, so the list stays in effect.
 */
public class AutoHostDialog extends Dialog implements ActionListener, WindowListener {
	RoomWindow room;
	Label label;
	CheckboxGroup modeGroup;
	Checkbox onBox;
	Checkbox offBox;
	TextField nickField;
	List nickList;
	Button addButton;
	Button removeButton;
	Button okButton;

	public AutoHostDialog(RoomWindow room, String title) {
		super(room, title, false);
		addWindowListener(this);
		this.room = room;

		Font boldFont = new Font("TimesRoman", Font.BOLD, 14);
		Font plainFont = new Font("TimesRoman", Font.PLAIN, 14);

		// on/off switch, starting as the profile says
		Panel headerPanel = new Panel();
		headerPanel.setLayout(new FlowLayout());
		label = new Label("Auto host mode:");
		label.setFont(boldFont);
		headerPanel.add(label);
		modeGroup = new CheckboxGroup();
		onBox = new Checkbox("On", modeGroup, room.connection.botEnabled);
		onBox.setFont(plainFont);
		headerPanel.add(onBox);
		offBox = new Checkbox("Off", modeGroup, !room.connection.botEnabled);
		offBox.setFont(plainFont);
		headerPanel.add(offBox);

		// nicks that are made host when they join
		Panel listPanel = new Panel();
		listPanel.setLayout(new BorderLayout());
		label = new Label("Make these nicks host when they join:", Label.CENTER);
		label.setFont(plainFont);
		listPanel.add("North", label);
		nickList = new List(8, true);
		nickList.setFont(plainFont);
		listPanel.add("Center", nickList);

		Panel editPanel = new Panel();
		editPanel.setLayout(new BorderLayout());
		nickField = new TextField();
		nickField.setFont(plainFont);
		nickField.addActionListener(this);
		editPanel.add("Center", nickField);
		Panel editButtons = new Panel();
		editButtons.setLayout(new FlowLayout());
		addButton = new Button("Add");
		addButton.addActionListener(this);
		addButton.setFont(IRC.buttonFont);
		editButtons.add(addButton);
		removeButton = new Button("Remove");
		removeButton.addActionListener(this);
		removeButton.setFont(IRC.buttonFont);
		editButtons.add(removeButton);
		editPanel.add("East", editButtons);
		listPanel.add("South", editPanel);

		Panel buttonPanel = new Panel();
		buttonPanel.setLayout(new FlowLayout());
		okButton = new Button("  Ok  ");
		okButton.addActionListener(this);
		okButton.setFont(IRC.buttonFont);
		buttonPanel.add(okButton);

		setLayout(new BorderLayout());
		add("North", headerPanel);
		add("Center", listPanel);
		add("South", buttonPanel);
		pack();
	}

	/**
	 * Called by the client when a nick joins the room.
	 */
	public void userJoined(String nick) {
		if (modeGroup.getSelectedCheckbox() != onBox) return;
		if (!isListed(nick)) return;
		// only a host can give host
		UserInfo me = room.audienceList.findUser(room.connection.nick);
		if (me == null || !me.isHost()) return;
		room.connection.serverOutput.println("mode " + room.roomName + " +o " + nick);
	}

	// nicks are compared without case
	boolean isListed(String nick) {
		for (int i = 0; i < nickList.getItemCount(); i++)
			if (nickList.getItem(i).equalsIgnoreCase(nick)) return true;
		return false;
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == addButton || source == nickField) {
			String nick = nickField.getText().trim();
			if (nick.length() > 0 && !isListed(nick)) nickList.addItem(nick);
			nickField.setText("");
		} else if (source == removeButton) {
			// remove from the end so the indexes stay valid
			int[] selected = nickList.getSelectedIndexes();
			for (int i = selected.length - 1; i >= 0; i--)
				nickList.remove(selected[i]);
		} else if (source == okButton) {
			setVisible(false);
		}
	}

	public void windowClosed(WindowEvent e) { }
	public void windowIconified(WindowEvent e) { }
	public void windowDeiconified(WindowEvent e) { }
	public void windowActivated(WindowEvent e) { }
	public void windowDeactivated(WindowEvent e) { }
	public void windowOpened(WindowEvent e) { }

	public void windowClosing(WindowEvent e) {
		setVisible(false);
	}
}
