/*
 * Modal dialog for changing an IRC room's modes, topic and ban list. updateFields copies the
 * room's current state from the RoomWindow into the checkboxes and text fields. The Apply button
 * turns the controls back into one MODE line, plus a TOPIC line when the topic text changed,
 * writes them to the connection's server output and hides the dialog. Unban sends one -b MODE line
 * per selected ban entry, and Cancel reloads the controls from the room before hiding. setRoom
 * retargets the dialog, but the controls show the new room only after updateFields runs.
 */
package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class HostControlDialog extends Dialog implements ActionListener, WindowListener {
    /**
     * Source of the room name and mode fields read by updateFields and actionPerformed.
     */
    RoomWindow room;
    /**
     * Taken from the room at construction; setRoom does not replace it.
     */
    IrcClient connection;
    Checkbox moderatedBox;
    Checkbox inviteOnlyBox;
    Checkbox secretBox;
    Checkbox privateBox;
    Checkbox noExternalMessagesBox;
    Checkbox hostTopicOnlyBox;
    Checkbox keyBox;
    Checkbox limitBox;
    TextField topicField;
    TextField keyField;
    TextField limitField;
    List bannedList;
    /**
     * Reused for several labels during construction. Afterwards it refers only to the last label
     * created, the banned-list heading, just as fieldLabel ends on the Status label.
     */
    Label headerLabel;
    Label fieldLabel;

	Button applyButton;
	Button unbanButton;
	Button cancelButton;

    public HostControlDialog(RoomWindow cw) {
        // The true argument makes the dialog modal, so its owner takes no input while it is shown.
        super(cw, new StringBuffer("Host control for room: ").append(cw.roomName).toString(), true);
        addWindowListener(this);
		room = cw;
        connection = cw.connection;
        setResizable(false);

        Panel main = new Panel();
        Panel topPanel = new Panel();
        topPanel.setLayout(new BorderLayout());

        Panel left = new Panel(), right = new Panel();
        // Components fill the grid two per row in add order. So the Room and Status labels head
        // the grid, the six mode checkboxes pair up, and each key and limit checkbox sits beside
        // its text field.
        left.setLayout(new GridLayout(7, 2));
        right.setLayout(new BorderLayout());

        headerLabel = new Label("You can change the following settings", Label.CENTER);
        headerLabel.setFont(new Font("Helvetica", Font.BOLD, 14));
        topPanel.add("North", headerLabel);

        Panel panel = new Panel();
        panel.setLayout(new BorderLayout());
		fieldLabel = new Label("Topic: ", Label.CENTER);
        fieldLabel.setFont(new Font("Helvetica", Font.BOLD, 14));
        panel.add("West", fieldLabel);
        topicField = new TextField();
        topicField.setFont(new Font("Helvetica", Font.PLAIN, 14));
		panel.add("Center", topicField);

        topPanel.add("Center", panel);
        topPanel.add("South", main);

        headerLabel = new Label("Room ", Label.RIGHT);
        headerLabel.setFont(new Font("Helvetica", Font.BOLD, 14));
        left.add(headerLabel);

        fieldLabel = new Label("Status", Label.LEFT);
        fieldLabel.setFont(new Font("Helvetica", Font.BOLD, 14));
        left.add(fieldLabel);

        inviteOnlyBox = new Checkbox("Invite only");
        inviteOnlyBox.setFont(new Font("Helvetica", Font.PLAIN, 14));
        left.add(inviteOnlyBox);

        moderatedBox = new Checkbox("Moderated");
        moderatedBox.setFont(new Font("Helvetica", Font.PLAIN, 14));
        left.add(moderatedBox);

        secretBox = new Checkbox("Secret");
        secretBox.setFont(new Font("Helvetica", Font.PLAIN, 14));
        left.add(secretBox);

        noExternalMessagesBox = new Checkbox("No external messages");
        noExternalMessagesBox.setFont(new Font("Helvetica", Font.PLAIN, 14));
        left.add(noExternalMessagesBox);

        privateBox = new Checkbox("Private");
        privateBox.setFont(new Font("Helvetica", Font.PLAIN, 14));
        left.add(privateBox);

        hostTopicOnlyBox = new Checkbox("Host set topic only");
        hostTopicOnlyBox.setFont(new Font("Helvetica", Font.PLAIN, 14));
        left.add(hostTopicOnlyBox);

        keyBox = new Checkbox("Key to join the room:");
        keyBox.setFont(new Font("Helvetica", Font.PLAIN, 14));
        left.add(keyBox);

        keyField = new TextField();
        keyField.setFont(new Font("Helvetica", Font.PLAIN, 14));
        left.add(keyField);

        limitBox = new Checkbox("Max number users:");
        limitBox.setFont(new Font("Helvetica", Font.PLAIN, 14));
        left.add(limitBox);

        limitField = new TextField(4);
        limitField.setFont(new Font("Helvetica", Font.PLAIN, 14));
        left.add(limitField);

        main.add("West", left);
        main.add("East", right);

        // The second argument turns on multiple selection, so one Unban press can lift several
        // bans.
        bannedList = new List(6, true);
        bannedList.setFont(new Font("Helvetica", Font.PLAIN, 14));
        right.add("Center", bannedList);

        Panel controlsPanel = new Panel();
        controlsPanel.setLayout(new BorderLayout());

        Panel buttons = new Panel();
        buttons.setLayout(new FlowLayout());
        {
			applyButton = new Button("Apply settings");
			applyButton.addActionListener(this);
			applyButton.setFont(IRC.buttonFont);
			buttons.add(applyButton);

			unbanButton = new Button("Unban");
			unbanButton.addActionListener(this);
			unbanButton.setFont(IRC.buttonFont);
			buttons.add(unbanButton);

			cancelButton = new Button("Cancel");
			cancelButton.addActionListener(this);
			cancelButton.setFont(IRC.buttonFont);
			buttons.add(cancelButton);
		}

        headerLabel = new Label("Banned user list", Label.CENTER);
        headerLabel.setFont(new Font("Helvetica", Font.BOLD, 16));
        right.add("North", headerLabel);

        right.add("North", headerLabel);
        right.add("Center", bannedList);
        right.add("South", buttons);

        main.add("West", left);
        main.add("Center", right);
        setLayout(new BorderLayout());
        add("Center", topPanel);
        // pack sizes the dialog to its components, and because resizing is disabled above, that
        // size stays.
        pack();
    }

    /**
     * Only the reference and title change; the controls keep the previous room's values until
     * updateFields runs.
     */
    public void setRoom(RoomWindow cw) {
		room = cw;
        setTitle(new StringBuffer("Host control for room: ").append(cw.roomName).toString());
    }

    /**
     * Overwrites every control with the room's current state, so it discards any unapplied edits.
     */
    public void updateFields() {
        topicField.setText(room.topic);

        inviteOnlyBox.setState(room.inviteOnly);
        privateBox.setState(room.privateMode);
        secretBox.setState(room.secret);
        noExternalMessagesBox.setState(room.noExternalMessages);
        moderatedBox.setState(room.moderated);
        hostTopicOnlyBox.setState(room.hostTopicOnly);

        keyBox.setState(room.hasKey);
        keyField.setText(room.key);
        // an existing key cannot be edited
        if (room.hasKey && room.key.length() > 0) {
            // The key field is locked only when a non-empty key is set; with no key, or an empty
            // one, it stays editable so a new key can be typed.
            keyField.setEditable(false);
        } else {
            keyField.setEditable(true);
        }

        limitBox.setState(room.hasUserLimit);
        // The user limit is copied as text without parsing; Apply sends it back trimmed.
        limitField.setText(room.userLimit);
    }

    /**
     * Builds the whole mode change as one line in which every flag is either set or cleared.
     * Letters go into the plus or minus group in the order i, p, s, m, n, t, l, k, and their
     * parameters follow with the limit before the key. Example: with only Invite only and Max
     * number users checked, limit 10 and an empty key field, the result is "+il-psmntk 10 ".
     */
    public synchronized void actionPerformed(ActionEvent event) {
        StringBuffer plus = new StringBuffer("+");
        StringBuffer minus = new StringBuffer("-");
        String sUserLimit = "";
        String keyAndUserLimit = "";

        if (event.getSource() instanceof Button) {
            Button source = (Button)event.getSource();
            if (source == applyButton) {
                if (inviteOnlyBox.getState()) {
                    plus.append('i');
                } else {
                    minus.append('i');
                }
                if (privateBox.getState()) {
                    plus.append('p');
                } else {
                    minus.append('p');
                }
                if (secretBox.getState()) {
                    plus.append('s');
                } else {
                    minus.append('s');
                }
                if (moderatedBox.getState()) {
                    plus.append('m');
                } else {
                    minus.append('m');
                }
                if (noExternalMessagesBox.getState()) {
                    plus.append('n');
                } else {
                    minus.append('n');
                }
                if (hostTopicOnlyBox.getState()) {
                    plus.append('t');
                } else {
                    minus.append('t');
                }
                if (limitBox.getState()) {
                    plus.append('l');
                    // The leading space separates the limit from the mode letters; when the box is
                    // unchecked it stays empty and no limit is sent.
                    sUserLimit = new StringBuffer(" ").append(limitField.getText().trim()).toString();
                } else {
                    minus.append('l');
                }
                // The key text is appended in both branches, so a key parameter follows the limit
                // whether k is set or cleared; an empty field leaves only a trailing space.
                if (keyBox.getState()) {
                    plus.append('k');
                    keyAndUserLimit = new StringBuffer(sUserLimit).append(" ").append(keyField.getText().trim()).toString();
                } else {
                    minus.append('k');
                    keyAndUserLimit = new StringBuffer(sUserLimit).append(" ").append(keyField.getText().trim()).toString();
                }

                plus.append(minus.toString());
                plus.append(keyAndUserLimit);
                // The room's own mode fields are not changed here; only the command line is
                // written.
                connection.serverOutput.println(new StringBuffer("mode ").append(room.roomName).append(" ").append(plus.toString()).toString());

                // The topic is sent only when the text differs from the room's stored topic, so an
                // unchanged topic produces no TOPIC line.
                if (!room.topic.equals(topicField.getText())) {
                    connection.serverOutput.println(new StringBuffer("topic ").append(room.roomName).append(" :").append(topicField.getText()).toString());
                }
                // The dialog is hidden, not disposed, so the same dialog can be shown again.
                setVisible(false);
            } else if (source == unbanButton) {
                // The list is left unchanged here, and the dialog stays open after the lines are
                // sent.
                int[] unbanList = bannedList.getSelectedIndexes();
                for (int i = 0; i < unbanList.length; i++) {
                    connection.serverOutput.println(new StringBuffer("mode ").append(room.roomName).append(" -b ").append(bannedList.getItem(unbanList[i])).toString());
                }
            } else if (source == cancelButton) {
                // Reloading from the room discards the edits, so the next showing starts from the
                // room's state.
                updateFields();
                setVisible(false);
            }
        }
    }

    public void windowClosed(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowActivated(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}

    /**
     * Closing the window hides it like Cancel but skips updateFields, so edits stay in the
     * controls until updateFields next runs.
     */
    public void windowClosing(WindowEvent e) {
        setVisible(false);
    }
}
