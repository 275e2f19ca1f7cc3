package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;

/**
 * Top-level Frame listing users. Get Info looks up the first selected one. A double click invites
 * the clicked one, and it and Cancel clear the client's inviteDialog reference before disposing.
 */
public class InviteDialog extends Frame implements ActionListener, WindowListener 
{
    // User Interface Elements
    Label header;
    List userList;
    Button infoButton;
    Button cancelButton;

    // Other miscellaneous data fields
    RoomWindow chatFrame;
    IrcClient settings;

    /** Frame Constructor:
     *	RoomWindow parent	pointer to parent chat window
     *  int width		Initial width of frame
     *  int height		Initial height of frame
     **/
    public InviteDialog(RoomWindow parent, int width, int height)
    {
        // Construct the base object and add user interface elements
        super("Visible users can be invited");
        addWindowListener(this);
        chatFrame = parent;
        settings = parent.connection;
        setResizable(true);
        setSize(width, height);
        setLayout(new BorderLayout());

        // The header tells the user how to invite
        header = new Label("Double click to invite: ", Label.CENTER);
        header.setFont(new Font("Courier", Font.BOLD, 18));
        add("North", header);

        // The list shows the users that can be invited
        userList = new List(8, false);
        userList.addActionListener(this);
        userList.setFont(new Font("Courier", Font.PLAIN, 18));
        userList.setVisible(true);
        add("Center", userList);

        // Add the special purpose buttons to the panel
        Container buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout());
        infoButton = new Button("Get Info");
        infoButton.addActionListener(this);
        infoButton.setFont(IRC.buttonFont);
        buttonPanel.add(infoButton);
        cancelButton = new Button("Cancel");
        cancelButton.addActionListener(this);
        cancelButton.setFont(IRC.buttonFont);
        buttonPanel.add(cancelButton);
        add("South", buttonPanel);
        pack();
    }

    /** 
     * method actionPerformed(): routes action callbacks to the appropriate handler
     *   ActionEvent evt 	The event object being callbacked
     **/
    public void actionPerformed(ActionEvent evt) 
    {
        String text;
        // Read before the source check; only Get Info uses it.
        int[] picks = userList.getSelectedIndexes();
        if (evt.getSource() instanceof Button || evt.getSource() == userList) {
            Object source = evt.getSource();

            // The info button looks up the first selected user
            if (source == infoButton) {
                if (picks.length == 0) { 
                    chatFrame.displayArea.printColored("Select one people first.\n", IRC.greenColor);
                    return;
                }
                // The nick is the first whitespace-separated word of the list item.
                StringTokenizer st = new StringTokenizer(userList.getItem(picks[0]));
                if (st.hasMoreTokens()) {
                    text = st.nextToken();
                    chatFrame.whois(text);
                }
                return;
            }
            if (source != cancelButton) {
                text = userList.getSelectedItem();
                if (text != null) {
                    int pos1 = text.indexOf("(");
                    text = text.substring(0, pos1 - 1).trim();
                    settings.serverOutput.println("invite " + text + " " + chatFrame.roomName);
                }
            }
            // Reached by Cancel and after a double click's invite. The client's reference is cleared
            // before disposal so it no longer points at a disposed frame.
            settings.inviteDialog = null;
            dispose();
        }
    }

    /*****************************************************************************
     * The following methods are the methods required by the window listener interface:
     * 	windowOpened(), 	windowClosing(), 	windowClosed(), 	windowIconified(), 
	 *	windowDeiconified(), 	windowActivated(), 	windowDeactivated()
     * ***************************************************************************
     **/
    public void windowClosed(WindowEvent e) { }
    public void windowIconified(WindowEvent e) { }
    public void windowDeiconified(WindowEvent e) { }
    public void windowActivated(WindowEvent e) { }
    public void windowDeactivated(WindowEvent e) { }
    public void windowOpened(WindowEvent e) { }
    /**
     * Closing disposes the frame, unlike the hide-only dialogs. This path leaves
     * settings.inviteDialog as it is.
     */
    public void windowClosing(WindowEvent e)
    {
        this.setVisible(false);
        dispose();
    }	
}
