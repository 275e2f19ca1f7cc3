/*
 * Builds a non-modal dialog that watches users in one room and reacts when a watched user triggers
 * a room event. The constructor loads the connection's monitorEnabled flag, monitorAction string,
 * monitorEvents bit mask and '|'-separated monitorPatterns into checkboxes and five text fields.
 * From then on the components hold the settings, since nothing here writes them back to the
 * connection. The On/Off boxes enable or disable the other inputs through itemStateChanged. The
 * room window calls notifyEvent with a nick and an EVENT_ constant; it checks the mode and that
 * event's box, matches the user against each pattern, then shows a popup, plays a sound or raises
 * the window.
 */
package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;

public class MonitorDialog extends Dialog implements ActionListener, ItemListener, WindowListener
{
    // User Interface Elements
    Label label;
    Checkbox onBox;
    Checkbox offBox;
    CheckboxGroup modeGroup;
    Checkbox popupBox;
    Checkbox soundBox;
    Checkbox focusBox;
    CheckboxGroup actionGroup;
    CheckboxGroup eventGroup;
	/**
	 * Indexed by the EVENT_ constants, so box i also stands for bit i of the connection's
	 * monitorEvents mask.
	 */
	Checkbox[] eventBoxes;
    Button okButton;

    // Other miscellaneous data fields and constants
    RoomWindow chatFrame;
    TextField[] patternFields;
	/**
	 * These values are array indexes and bit positions at once, so they must stay within 0 to 7
	 * and stay unique.
	 */
	static final int EVENT_JOIN     = 0;
    static final int EVENT_LEAVE    = 1;
    static final int EVENT_QUIT     = 2;
	static final int EVENT_MODE     = 3;
	static final int EVENT_NICK     = 4;
	static final int EVENT_TOPIC    = 5;
	static final int EVENT_MESSAGE  = 6;
	static final int EVENT_NOTICE   = 7;

    /** Dialog Constructor:
     *	RoomWindow parent	local reference to outer class
     *  String title		Title of the dialog
     **/
    public MonitorDialog(RoomWindow parent, String title) 
    {
        super(parent, title, false);

        // Add the window listener 
        this.addWindowListener(this);

        // Set up the local variables
        chatFrame = parent;

        // Set up dialog wide fonts and the type
        Font headerFont = new Font("TimesRoman", Font.BOLD, 14);
        Font textFont   = new Font("TimesRoman", Font.PLAIN, 14);

        // Create the panels and layout managers
        Container headerPanel = new Panel();
        headerPanel.setLayout(new FlowLayout());
        Container actPanel = new Panel();
        actPanel.setLayout(new FlowLayout());
        Container buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout());

        // The header contains the mode check boxes
        label = new Label("Monitor mode:");
        label.setFont(headerFont);
        headerPanel.add(label);
        modeGroup = new CheckboxGroup();
        onBox = new Checkbox("On", modeGroup, chatFrame.connection.monitorEnabled);
        onBox.addItemListener(this);
        onBox.setFont(textFont);
        headerPanel.add(onBox);
        offBox = new Checkbox("Off", modeGroup, ! chatFrame.connection.monitorEnabled);
        offBox.addItemListener(this);
        offBox.setFont(textFont);
        headerPanel.add(offBox);

        // Create the action check boxes
        actionGroup = new CheckboxGroup();
        popupBox = new Checkbox("Popup dialog", actionGroup, false);
        popupBox.setFont(textFont);
        actPanel.add(popupBox);
        soundBox = new Checkbox("Sound", actionGroup, false);
        soundBox.setFont(textFont);
        actPanel.add(soundBox);
        focusBox = new Checkbox("Get focus", actionGroup, false);
        focusBox.setFont(textFont);
        actPanel.add(focusBox);
		// Only "popup" and "focus" are recognised, ignoring case; any other value, including an
		// empty one, selects Sound.
		if (chatFrame.connection.monitorAction.equalsIgnoreCase("popup")) popupBox.setState(true);
		else if (chatFrame.connection.monitorAction.equalsIgnoreCase("focus")) focusBox.setState(true);
		else soundBox.setState(true);

        // Construct the check boxes for the monitored events
		eventBoxes = new Checkbox[8];
		eventBoxes[EVENT_JOIN] = new Checkbox("Join");
	    eventBoxes[EVENT_LEAVE] = new Checkbox("Leave");
	    eventBoxes[EVENT_QUIT] = new Checkbox("Quit");
	    eventBoxes[EVENT_MODE] = new Checkbox("Mode");
	    eventBoxes[EVENT_TOPIC] = new Checkbox("Topic");
	    eventBoxes[EVENT_NICK] = new Checkbox("Nick");
	    eventBoxes[EVENT_MESSAGE] = new Checkbox("Message");
	    eventBoxes[EVENT_NOTICE] = new Checkbox("Notice");
		Container eventPanel = new Panel();
		// With a nonzero row count AWT ignores the column count, so the eight boxes are laid out
		// as 2 rows of 4.
		eventPanel.setLayout(new GridLayout(2, 3));
        for (int i = 0; i < 8; i++) {
			eventPanel.add(eventBoxes[i]);
			eventBoxes[i].setEnabled(chatFrame.connection.monitorEnabled);
	        // Example: a mask of 5 (binary 101) checks Join (bit 0) and Quit (bit 2) and leaves
	        // the rest unchecked.
	        eventBoxes[i].setState((chatFrame.connection.monitorEvents & (1 << i)) != 0);
        }

        // Create the user pattern fields
        Container patternPanel = new Panel();
        patternPanel.setLayout(new GridLayout(6, 1));
        label = new Label("Prompt me when the above happen:", Label.CENTER);
        label.setFont(textFont);
        patternPanel.add(label);
        patternFields = new TextField[5];
        // The first hasMoreTokens uses the default whitespace delimiters. Each nextToken("|")
        // switches the set to '|' for the later calls, so one entry may hold spaces, e.g.
        // "bob@x|*@host :hi" fills two fields.
        StringTokenizer st = new StringTokenizer(chatFrame.connection.monitorPatterns);
        for (int i = 0; i < 5; i++) {
            patternFields[i] = new TextField();
            patternFields[i].setFont(textFont);
            patternFields[i].setEnabled(chatFrame.connection.monitorEnabled);
            patternPanel.add(patternFields[i]);
            try {
                if (st.hasMoreTokens()) patternFields[i].setText(st.nextToken("|"));
            } catch (Exception e) { }
        }
        // The placeholder is a real pattern for notifyEvent: it matches nick "nick" on any host
        // containing "host/domain".
        if (patternFields[0].getText().length() == 0) patternFields[0].setText("nick@host/domain");

        // Create the abort button
        okButton = new Button("  Ok  ");
        okButton.addActionListener(this);
        okButton.setFont(IRC.buttonFont);
        buttonPanel.add(okButton);

        // Set the layout manage to border layout
		Container choicePanel = new Panel();
		choicePanel.setLayout(new BorderLayout());
		choicePanel.add("North", headerPanel);
		choicePanel.add("Center", eventPanel);
		choicePanel.add("South", actPanel);
        setLayout(new BorderLayout());
        add("North", choicePanel);
        add("Center", patternPanel);
        add("South", buttonPanel);
        pack();
    }

    /** 
     * The following methods are the methods required by the window listener interface:
     * 	windowOpened(), 	windowClosing(), 	windowClosed(), 	windowIconified(), 
	 *	windowDeiconified(), 	windowActivated(), 	windowDeactivated()
    **/
    public void windowClosed(WindowEvent e) { }
    public void windowIconified(WindowEvent e) { }
    public void windowDeiconified(WindowEvent e) { }
    public void windowActivated(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowOpened(WindowEvent e) { }
    public void windowClosing(WindowEvent e)
    {
        setVisible(false);
    }	

    /** 
     * method itemStateChanged(): routes item events to the appropriate handler
     *   ItemEvent evt 	The event object being callbacked
     **/
    public void itemStateChanged(ItemEvent evt)
    {
        if (evt.getSource() instanceof Checkbox) {
            Checkbox source = (Checkbox)evt.getSource();
            boolean on = false;
            // Only the mode boxes change the enabled state. The action and event boxes have no
            // item listener here, so other sources stop at the else branch.
            if (source == onBox) on = true;
            else if (source == offBox) on = false;
            else return;
            for (int i = 0; i < 5; i++) {
                patternFields[i].setEnabled(on);
            }
			for (int i = 0; i < 8; i++) {
	            eventBoxes[i].setEnabled(on);
			}
            return;
        }
    }

    /** 
     * method actionPerformed(): routes action callbacks to the appropriate handler
     *   ActionEvent evt 	The event object being callbacked
     **/
    public void actionPerformed(ActionEvent evt) {
        // Ok only hides the dialog. The settings stay in the components and are read live by
        // notifyEvent.
        if (evt.getSource() instanceof Button) setVisible(false);
    }

    /**
     * method notifyEvent():  perform the actual notification for the event
     *   String nick		Nick name of the user triggering the event
     *   int event			Particular type of event
     **/
    public void notifyEvent(String nick, int event)
    {
        // The check uses the dialog's own selection, not the connection's monitorEnabled flag.
        if (modeGroup.getSelectedCheckbox() == offBox) return;
		// The event must be 0 to 7. An unchecked event ends the call before any pattern is
		// examined.
		if (! eventBoxes[event].getState()) return;
        StringTokenizer st;
        String hisNick, hisHost = "";
        String userSpec = chatFrame.audienceList.getUserHost(nick);

        // Loop through the field checking each for a host parameter
        for (int i = 0; i < 5; i++) {
            hisNick = patternFields[i].getText().trim();
            if (hisNick.length() == 0) continue;
            hisHost = "";
            // Splitting on spaces and colons separates the pattern from an optional trailing join
            // message, e.g. "bob@*.org :hi".
            st = new StringTokenizer(hisNick, " :");
            if (st.hasMoreTokens()) hisNick = st.nextToken();
            int index;
            if ((index = hisNick.indexOf("@")) >= 0) {
                hisHost = hisNick.substring(index + 1).trim();
                hisNick = hisNick.substring(0, index).trim();
                // A pattern with no '@' is a nick only. hisHost then stays empty, and indexOf("")
                // returns 0, so any host matches.
                if (hisNick.equals("*")) hisNick = "";
            }
            // Everything up to and including the first '*' is dropped. "*.example.org" becomes
            // ".example.org", which is then tested as a plain substring of the user's host.
            if ((index = hisHost.indexOf("*")) >= 0) hisHost = hisHost.substring(index + 1).trim();
            if ((hisNick.length() == 0 || hisNick.equalsIgnoreCase(nick)) && userSpec.indexOf(hisHost) >= 0) {
                if (actionGroup.getSelectedCheckbox() == popupBox) {
					String txt = null;
					switch (event) {
						case EVENT_JOIN: {
							txt = " has come into room " + chatFrame.roomName;
                            // A join message only takes effect when Popup is selected. It is sent
                            // as a private message instead of opening the popup, and the return
                            // skips the dialog.
                            if (st.hasMoreTokens()) {
                                // The separator before the message (spaces and a colon) is not sent.
                                String msg = st.nextToken("\r\n").replaceFirst("^ *:? *", "");
                                chatFrame.connection.serverOutput.println("privmsg " + nick + " :" + msg);
                                chatFrame.displayArea.printColored("Auto message to " + nick + "> " + msg + "\n", chatFrame.connection.messageColor);
                                return;
                            }
                                             }
								break;
						case EVENT_LEAVE:  txt = " has left room " + chatFrame.roomName;
								break;
						case EVENT_QUIT:   txt = " has quit the server";
								break;
						case EVENT_MODE:   txt = " has changed the mode for the room";
								break;
						case EVENT_NICK:   txt = " has changed nick name";
								break;
						case EVENT_TOPIC:  txt = " has changed the topic for the room";
								break;
						case EVENT_MESSAGE:txt = " has sent some messages";
								break;
						case EVENT_NOTICE: txt = " has sent a notice";
								break;
					}
                    // Reached for every other event and for a join without a message. The text
                    // joins the nick, the looked-up host and the event phrase.
                    ButtonDialog bd = new ButtonDialog(chatFrame, "Monitor user for room: " + chatFrame.roomName, false,
                    	nick + "@" + userSpec + txt + ".", false, "Ok");
                    bd.setValue("monitor_dialog");
                    bd.pack();
                    bd.setVisible(true);
                } else if (actionGroup.getSelectedCheckbox() == soundBox) {
                    IRC.playSound(IRC.doorbellSound);
                } else {
                    // This branch also covers the state where neither Popup nor Sound is selected.
                    chatFrame.toFront();
                }
                // Only the first matching pattern acts, so one event produces at most one popup,
                // sound or focus change.
                return;
            }
        }
    }
}
