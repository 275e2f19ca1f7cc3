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
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Non-modal dialog whose ten text fields are the live ignore list. isIgnored reads them directly,
 * so closing only hides the dialog.
 */
public class IgnoreDialog extends Dialog implements ActionListener, ItemListener, WindowListener
{
    // User Interface Elements
    Label label;
    CheckboxGroup modeGroup;
    Checkbox onBox;
    Checkbox offBox;
    Button okButton;

    // Local data fields
    RoomWindow chatFrame;
    IrcClient settings;
    TextField[] userFields;
    Vector<FloodIgnoreTask> floodIgnores; // flood ignores that expire by themselves

    /** Dialog Constructor:
     *	RoomWindow parent	local reference to outer class
     *  String title		Title of the dialog
     **/
    public IgnoreDialog(RoomWindow parent, String title) 
    {
        super(parent, title, false);

        // Add the window listener 
        this.addWindowListener(this);

        // Set up the local variables
        chatFrame = parent;
        settings = parent.connection;

        // Create the panels and layout managers
        Container headerPanel = new Panel();
        headerPanel.setLayout(new FlowLayout());
        Container buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout());

        // The header contains the mode check boxes
        label = new Label("Ignore mode:");
        label.setFont(new Font("TimesRoman", Font.BOLD, 16));
        headerPanel.add(label);
        modeGroup = new CheckboxGroup();
        onBox = new Checkbox("On", modeGroup, settings.ignoreMode);
        onBox.addItemListener(this);
        onBox.setFont(new Font("TimesRoman", Font.PLAIN, 16));
        headerPanel.add(onBox);
        offBox = new Checkbox("Off", modeGroup, ! settings.ignoreMode);
        offBox.addItemListener(this);
        offBox.setFont(new Font("TimesRoman", Font.PLAIN, 16));
        headerPanel.add(offBox);

        // Create the host text fields
        Container fieldPanel = new Panel();
        // Eleven rows: one heading label above the ten user fields.
        fieldPanel.setLayout(new GridLayout(11, 1));
        label = new Label("Users should be ignored:", Label.CENTER);
        label.setFont(new Font("TimesRoman", Font.PLAIN, 14));
        fieldPanel.add(label);
        userFields = new TextField[10];
        StringTokenizer st = new StringTokenizer(settings.ignoreList);
        for (int i = 0; i < 10; i++) {
            userFields[i] = new TextField();
            userFields[i].setFont(new Font("TimesRoman", Font.PLAIN, 14));
            userFields[i].setEnabled(settings.ignoreActive);
            fieldPanel.add(userFields[i]);
            if (st.hasMoreTokens()) {
                try {
                    userFields[i].setText(st.nextToken("|,"));
                } catch (NoSuchElementException nse) { }
            }
        }	

        // Create the abort button
        okButton = new Button("  Ok  ");
        okButton.addActionListener(this);
        okButton.setFont(IRC.buttonFont);
        buttonPanel.add(okButton);

        // Set the layout manage to border layout
        setLayout(new BorderLayout());
        add("North", headerPanel);
        add("Center", fieldPanel);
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
    /**
     * Only hides, so the entered users stay in effect.
     */
    public void windowClosing(WindowEvent e)
    {
        setVisible(false);
    }	

    /** 
     * method actionPerformed(): routes action callbacks to the appropriate handler
     *   ActionEvent evt 	The event object being callbacked
     **/
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() instanceof Button) setVisible(false);
    }

    /** 
     * method itemStateChanged(): routes item events to the appropriate handler
     *   ItemEvent evt 	The event object being callbacked
     **/
    public void itemStateChanged(ItemEvent evt)
    {
        if (evt.getSource() instanceof Checkbox) {
            // Only the event source decides: onBox turns ignoring on, any other checkbox turns it
            // off, and all ten fields follow.
            settings.ignoreActive = (Checkbox)evt.getSource() == onBox;
            for (int i = 0; i < 10; i++) {
                userFields[i].setEnabled(settings.ignoreActive);
            }
            return;
        }
    }

    /**
     * method setIgnoreMode(): set's the user interface to show on or off ignore mode
     **/
    public void setIgnoreMode(boolean on)
    {
        Checkbox box = on ? onBox : offBox;
        modeGroup.setSelectedCheckbox(box);
        // Selecting a box from code fires no item event, so the handler is called directly to
        // update ignoreActive and the fields. It reads only the source.
        itemStateChanged(new ItemEvent(box, 0, box, 0));
    }

    /**
     * method isIgnored():  test to see if a given user is ignored
     *   String nick		user nick name
     *   String host		user host
     **/
    public boolean isIgnored(String nick, String host)
    {
        // The Off box overrides every entry.
        if (modeGroup.getSelectedCheckbox() == offBox) return false;
        StringTokenizer st;
        String hisNick = "", hisHost = "";

        // Loop through the field checking each for a host parameter
        for (int i = 0; i < 10; i++) {
            st = new StringTokenizer(userFields[i].getText());
            if (st.hasMoreTokens()) {
                hisNick = st.nextToken("!@");
                hisHost = "";
                if (st.hasMoreTokens()) hisHost = st.nextToken();
                if (st.hasMoreTokens()) hisHost = st.nextToken();
                int index;
                // Everything up to and including the first '*' is dropped and the rest is matched
                // as a substring. "*.example.net" matches any host containing ".example.net".
                if ((index = hisHost.indexOf("*")) >= 0) hisHost = hisHost.substring(index + 1).trim();
                // The nick comparison ignores case, and the host test is a plain substring search.
                if ((hisNick.length() == 0 || hisNick.equalsIgnoreCase(nick)) && 
                host.indexOf(hisHost) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * method addTemporaryIgnore(): adds a temporary ignore to the list
     *   String nick		user nick name
     **/
    public int addTemporaryIgnore(String nick)
    {
        TextComponent data = null;
        for (int i = 0; i < 10; i++) {
            data = userFields[i];
            if (data.getText().trim().length() == 0) {
                data.setText(nick);
                modeGroup.setSelectedCheckbox(onBox);
                itemStateChanged(new ItemEvent(onBox, 0, onBox, 0));
                chatFrame.displayArea.printColored("[client] Flooding: " + nick + " will be ignored temporarily.\n", IRC.errorColor);
                // The vector is created on the first flood only.
                if (settings.ignoreDialog.floodIgnores == null) {
                    settings.ignoreDialog.floodIgnores = new Vector<FloodIgnoreTask>(1, 1);
                }
                settings.ignoreDialog.floodIgnores.addElement(new FloodIgnoreTask(chatFrame, nick));
                return i;
            }
        }
        return -1;
    }

    /**
     * method fillUserField(): adds an entry to a user field
     *   String nick		user nick name
     *   String host		user host, may be empty
     **/
    public int fillUserField(String nick, String host)
    {
        TextComponent data = null;
        for (int i = 0; i < 10; i++) {
            data = userFields[i];
            if (data.getText().trim().length() == 0) {
                if (host.length() > 0) data.setText(nick + "@" + host);
                else data.setText(nick);
                return i;
            }
        }
        return -1;
    }
}
