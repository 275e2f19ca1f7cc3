/*
 * Watches up to nine nicks and reports when each comes online or leaves, by polling the server
 * with ISON at a chosen interval. The constructor builds the form from the client's notify
 * settings, resets client.nickOnline and starts a timer if notify is on. Each timerFired sends
 * ISON with client.notifyNicks. processIsonReply then compares a reply with the nick fields and
 * client.nickOnline, and reports each change by popup or by coloured text and a sound. Ok saves
 * the fields to client.notifyNicks and restarts the timer.
 */
package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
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

/*** The class of Notify on/off dialogs. ***/

public class NotifyDialog extends Dialog implements TimerListener,ActionListener, ItemListener, WindowListener {
    IrcClient client;
    RoomWindow window;

    Label label;
    TextField nickFields[];
    CheckboxGroup notifyModeGroup;
    Checkbox onCheckbox;
    Checkbox offCheckbox;
    CheckboxGroup actionGroup;
    Checkbox popupCheckbox;
    Checkbox soundCheckbox;
    Choice intervalChoice;
    Button okButton;
    TimerThread timer;
    

    public NotifyDialog(RoomWindow parent, String name) {
	// The false argument makes the dialog non-modal, so the room window stays usable while it is
	// open.
	super(parent, name, false);

	addWindowListener(this);
	window = parent;
	client = window.connection;

	Font boldFont = new Font("TimesRoman", Font.BOLD, 14);
	Font plainFont = new Font("TimesRoman", Font.PLAIN, 14);

	Panel offOnPanel; 
	offOnPanel = new Panel();
	offOnPanel.setLayout(new FlowLayout());
	Panel actionPanel;
	actionPanel = new Panel();
	actionPanel.setLayout(new FlowLayout());
	Panel buttonPanel;
	buttonPanel = new Panel();
	buttonPanel.setLayout(new FlowLayout());

	label = new Label("Notify mode:");
	label.setFont(boldFont);
	offOnPanel.add(label);
	notifyModeGroup = new CheckboxGroup();
	onCheckbox = new Checkbox("On", notifyModeGroup, client.notifyEnabled);
	onCheckbox.addItemListener(this);
	onCheckbox.setFont(plainFont);
	offOnPanel.add(onCheckbox);
	offCheckbox = new Checkbox("Off", notifyModeGroup, !client.notifyEnabled);
	offCheckbox.addItemListener(this);
	offCheckbox.setFont(plainFont);
	offOnPanel.add(offCheckbox);

	actionGroup = new CheckboxGroup();
	popupCheckbox = new Checkbox("Popup dialog", actionGroup, false);
	popupCheckbox.addItemListener(this);
	popupCheckbox.setFont(plainFont);
	actionPanel.add(popupCheckbox);
	soundCheckbox = new Checkbox("Sound", actionGroup, false);
	soundCheckbox.addItemListener(this);
	soundCheckbox.setFont(plainFont);
	actionPanel.add(soundCheckbox);
	// Any stored action other than "popup", compared ignoring case, selects Sound.
	if (client.notifyAction.equalsIgnoreCase("popup"))
	    popupCheckbox.setState(true);
	else 
	    soundCheckbox.setState(true);
	
	intervalChoice = new Choice();
	// This builds eight entries, from 20 to 90 secs in steps of 10. Index 1, selected below, is
	// "30 secs".
	for (int i = 20; i <= 90; i += 10)
	    intervalChoice.addItem(new StringBuffer(String.valueOf(i)).append(" secs").toString());
	intervalChoice.select(1);
	actionPanel.add(intervalChoice);

	label = new Label("Notify me when the following nicks logon/off:",Label.CENTER);
	label.setFont(plainFont);
	Panel nickPanel = new Panel();
	nickPanel.setLayout(new GridLayout(3, 3));
	nickFields = new TextField[9];
	// Whitespace-separated stored nicks fill the fields in order. Tokens past the ninth are
	// ignored, and fields past the last token stay empty.
	StringTokenizer st = new StringTokenizer(client.notifyNicks);
	for (int row = 0; row < 9; row++) {
	    nickFields[row] = new TextField();
	    nickFields[row].setFont(plainFont);
	    nickFields[row].setEnabled(client.notifyEnabled);
	    nickPanel.add(nickFields[row]);
	    try {
		if (st.hasMoreTokens())
		    nickFields[row].setText(st.nextToken());
	    } catch (Exception e) {
	    }
	}
	// With no stored nicks, the first field shows a placeholder. If left unchanged, Ok saves it as
	// a watched nick.
	if (nickFields[0].getText().length() == 0) nickFields[0].setText("nickname");
	
	okButton = new Button("  Ok  ");
	okButton.addActionListener(this);
	okButton.setFont(IRC.buttonFont);
	buttonPanel.add(okButton);
	
	Panel panel0 = new Panel();
	panel0.setLayout(new BorderLayout());
	panel0.add("North", offOnPanel);
	panel0.add("Center", actionPanel);
	panel0.add("South", label);

	setLayout(new BorderLayout());
	add("North", panel0);
	add("Center", nickPanel);
	add("South", buttonPanel);
	setSize(300, 250);

	// A new array of nine flags, matched to nickFields by index. processIsonReply and
	// startNotifyThread index both together.
	client.nickOnline = new boolean[9];
	for (int i = 0; i < 9; i++) client.nickOnline[i] = false;
	if (client.notifyEnabled)  startNotifyThread();
    }

    public void windowClosed(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowActivated(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}
    /**
     * Closing only hides the dialog and does not stop the timer, so polling continues.
     */
    public void windowClosing(WindowEvent e) {
	setVisible(false);
    }

    public void itemStateChanged(ItemEvent e) {
	if (e.getSource() instanceof Checkbox) {
	    Checkbox cb = (Checkbox)e.getSource();
	    if (cb == onCheckbox || cb == offCheckbox) {
		// The state is read from the group's selection, not from the event. Turning Off disables
		// the fields and the interval choice but leaves the timer running. timerFired and
		// processIsonReply check for Off themselves.
		client.notifyEnabled = (notifyModeGroup.getSelectedCheckbox() == onCheckbox)?true:false;
		for (int i = 0; i < 9; i++)
		    nickFields[i].setEnabled(client.notifyEnabled);
		intervalChoice.setEnabled(client.notifyEnabled);
		return;
	    }
	}
    }

    public void actionPerformed(ActionEvent e) {
	if (e.getSource() instanceof Button) {
	    setVisible(false);
	    // The old timer is stopped before a new one may start, so it does not go on polling next
	    // to it.
	    if (timer != null) timer.stop();
	    timer = null;

	    if (client.notifyEnabled) {
		StringBuffer nickBuf; 
		nickBuf = new StringBuffer("");
		for (int i = 0; i < 9; i++) {
		    // Trimmed, non-empty fields are joined with a trailing space each. For example, "ann",
		    // "" and " bob " give "ann bob ".
		    if (nickFields[i].getText().trim().length() > 0)
			nickBuf.append(new StringBuffer(nickFields[i].getText().trim()).append(" ").toString());
		}
		client.notifyNicks = nickBuf.toString();
		startNotifyThread();
	    }
	}
    }
    
    public void setNotifyEnabled(boolean state) {
	Checkbox checkbox;
	if (state)
	    checkbox = onCheckbox;
	else
	    checkbox = offCheckbox;
	notifyModeGroup.setSelectedCheckbox(checkbox);
	// The handler is called directly so that the field enabling and client.notifyEnabled update as
	// they would for a user click.
	itemStateChanged (new ItemEvent(checkbox, 0, checkbox, 0));
    }

    public void processIsonReply(String msg) {
	if (notifyModeGroup.getSelectedCheckbox() == offCheckbox ) return;
	// The reply is read as a whitespace-separated list of the nicks that are online.
	StringTokenizer st = new StringTokenizer(msg.trim());
	String nick = null;

	boolean[] nickOnline = new boolean[9];
	for (int i = 0; i < 9; i++) nickOnline[i] = false;
	while (st.hasMoreTokens()) {
	    nick = st.nextToken();
	    // Each reply nick is matched, ignoring case, against every non-empty field, so a nick
	    // typed in two fields marks both.
	    for (int i = 0; i < 9; i++) {
		String entry = nickFields[i].getText().trim();
		if (entry.length() == 0) continue;
		if (nick.equalsIgnoreCase(entry)) nickOnline[i] = true;
	    }
	}
	for (int i = 0; i < 9; i++) {
	    // Only fields whose new state differs from the last known state are reported.
	    if (nickOnline[i] == client.nickOnline[i]) continue;
	    nick = "";
	    String status;
	    // This is an assignment, not a comparison: it stores the new state and branches on it.
	    // Stored false and now true gives " is on IRC".
	    if (client.nickOnline[i] = nickOnline[i])
		status = " is on IRC";
	    else
		status = " has left IRC";

	    nick = nickFields[i].getText().trim();
	    if (nick.length() > 0) {
		// A popup is shown when Popup is selected; with Sound, the room window prints green text
		// and plays a sound.
		if (actionGroup.getSelectedCheckbox() == popupCheckbox) {
		    ButtonDialog dialog;
		    dialog = new ButtonDialog(window, "Notify user logon to IRC network", false,
					      new StringBuffer(nick).append(status).toString(), false, "Ok");
		    dialog.setValue("monitor_dialog");
		    dialog.pack();
		    dialog.setVisible(true);
		} else if (actionGroup.getSelectedCheckbox() == soundCheckbox) {
		    window.displayArea.printColored(new StringBuffer("[client] ").append(nick).append(status).append("\n").toString(), IRC.greenColor);
		    IRC.playSound(IRC.doorbellSound);
		}
	    }
	}
    }

    public void startNotifyThread() {
        if (client.notifyEnabled == false) return;
	// Every nick is reset to offline, so the first reply after a start reports all watched nicks
	// that are online.
	for (int i = 0; i < 9; i++) client.nickOnline[i] = false;

	// The first token of the selected item is used; "30 secs" gives 30, which is passed to
	// TimerThread negated.
	StringTokenizer st =  new StringTokenizer(intervalChoice.getSelectedItem());
	timer = new TimerThread(this, -Integer.parseInt(st.nextToken()), 0);
	timer.start();
    }

    public void timerFired(TimerThread t) {
	// ISON is sent only while On is selected and a server output exists. It sends the saved
	// client.notifyNicks, not the current field text.
	if (notifyModeGroup.getSelectedCheckbox() == onCheckbox && client.serverOutput != null)
	    client.serverOutput.println(new StringBuffer("ISON ").append(client.notifyNicks).toString());
    }
}
