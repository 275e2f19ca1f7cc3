package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;

/**
 * The IRC list of servers.
 */
public class ServerListFrame extends Frame
    implements ActionListener, ItemListener, KeyListener, WindowListener
{
    Label statusLabel;
    List serverList;
    TextField addressField;
    Button connectButton, addButton, removeButton, editButton, closeButton;
    /**
     * The connection that Connect acts on. showForSession sets it, and Connect replaces it when it
     * opens a new connection.
     */
    IrcClient session; // current connection we are dealing with

/**
 * Create our server list frame.
 */
    public ServerListFrame(){
        super("IRC server list");
        addWindowListener(this);
        setResizable(true);

        // Create a main panel, using a grid bag layout manager
        Container mainPanel = new Panel();
        GridBagLayout gridbag = new GridBagLayout();
        mainPanel.setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();

        // Create a label for general status information
        statusLabel = new Label("Double click a server to connect: ", Label.CENTER);
        statusLabel.setFont(new Font("Helvetica", Font.BOLD, 14));
        c.fill = GridBagConstraints.HORIZONTAL;
        // The status label takes the full width of the first row and stretches horizontally.
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(statusLabel, c);
        mainPanel.add(statusLabel);


        // Create a list of IRC servers
        serverList = new List(10, false);
        serverList.addItemListener(this);
        serverList.addActionListener(this);
        serverList.setFont(new Font("TimesRoman", Font.PLAIN, 14));
        // The list gets the largest weights, so it takes any extra space when the frame is
        // resized.
        c.weightx = 10.0;
        c.weighty = 10.0;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(serverList, c);
        mainPanel.add(serverList);

        // Create an entry field
        Label label = new Label("Server:port: ");
        label.setFont(new Font("TimesRoman", Font.PLAIN, 16));
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.weighty = 0.0;
        // RELATIVE lets the label sit next to the entry field, which then ends the row with
        // REMAINDER.
        c.gridwidth = GridBagConstraints.RELATIVE;
        gridbag.setConstraints(label, c);
        mainPanel.add(label);
        addressField = new TextField(10);
        // Key releases keep the Add button's enabled state in step with the text. Enter arrives as
        // an action event.
        addressField.addKeyListener(this);
        addressField.addActionListener(this);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(addressField, c);
        addressField.setFont(new Font("Helvetica", Font.PLAIN, 14));
        mainPanel.add(addressField);

        // Create some buttons
        Container buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout());
        connectButton = new Button("Connect");
        connectButton.addActionListener(this);
        buttonPanel.add(connectButton);
        addButton = new Button("Add");
        addButton.addActionListener(this);
        buttonPanel.add(addButton);
        removeButton = new Button("Remove");
        removeButton.addActionListener(this);
        buttonPanel.add(removeButton);
        editButton = new Button("Edit");
        editButton.addActionListener(this);
        buttonPanel.add(editButton);
        closeButton = new Button("Close");
        closeButton.addActionListener(this);
        buttonPanel.add(closeButton);
        
        // Arrange the panels
        setLayout(new BorderLayout());
        add("Center", mainPanel);
        add("South", buttonPanel);

        // Compute size of our display
        pack();
    }
    
/**
 * We need a custom WindowListener.
 *
 * @param event A WindowEvent with the specifics about what happened.
 */
    public void windowClosed(WindowEvent event) {}
    public void windowIconified(WindowEvent event) {}
    public void windowDeiconified(WindowEvent event) {}
    public void windowActivated(WindowEvent event) {}
    public void windowDeactivated(WindowEvent event) {}
    public void windowOpened(WindowEvent event) {}
    public void windowClosing(WindowEvent event)
    {
        // Closing the window disposes the frame. The Close button only hides it.
        setVisible(false);
        dispose();
    }

/**
 * Update the fonts of all the components.
 */
    public void applyFonts()
    {
        // Only the buttons follow IRC.buttonFont. The list, label and field keep the fonts set in
        // the constructor.
        connectButton.setFont(IRC.buttonFont);
        addButton.setFont(IRC.buttonFont);
        removeButton.setFont(IRC.buttonFont);
        editButton.setFont(IRC.buttonFont);
        closeButton.setFont(IRC.buttonFont);
    }

/**
 * Process actions for this frame, such as button presses and list changes etc.
 * 
 * @param event An ActionEvent object with the specifics about what happened.
 */
    public void actionPerformed(ActionEvent event)
    {
        // On a list double click
        if (event.getSource() instanceof Button &&
            (Button) event.getSource() == connectButton ||
            event.getSource() instanceof List)
        {
            // Close our frame
            this.setVisible(false);

            // Get internet address and update profile
            int s = serverList.getSelectedIndex();
            // This branch runs for the Connect button or for any list action, such as a double
            // click, because && binds tighter than ||.
            String url = serverList.getItem(s).trim();
            // The chosen entry is moved to the top, so the most recently used server is listed
            // first.
            serverList.delItem(s);
            serverList.addItem(url, 0);
        
            // Get host name and port number
            String host = null;
            // 6667 is used when the entry has no port or the port is not a number. For example,
            // "host:7000" gives port 7000, and "host:abc" keeps 6667.
            int port = 6667;
            if (url.length() != 0) {
                StringTokenizer stk = new StringTokenizer(url, ":");
                host = stk.nextToken();
                if (stk.hasMoreTokens()) {
                    try {  // get port number
                        port = Integer.parseInt(stk.nextToken());
			        }
				    catch (NumberFormatException e) {
				    }
				}
            }
            
            // Get the current room to work with
            int r = session.currentRoomIndex();
            // With no current room the frame stays hidden and the entry stays moved, but nothing
            // else happens.
            if (r < 0) return;
            RoomWindow rw = session.rooms[r];
            
            // Connect to the server
            if (!IRC.isConnected(host) && session.socket != null) {
                // Create a new connection
                session = IRC.createConnection(host, port);
                // If host is not yet connected and this session already has a socket, a new
                // connection replaces session, and none of the room updates below run.
                return;
            }
            
            // Update our session info
            session.host = host;
            // Otherwise the current session is reused with the new host, port and the nick typed
            // in the room.
            session.port = port;
            session.nick = rw.nickField.getText();
            rw.displayArea.clear("");
            
            //  Shutdown existing connection
            if (session.serverOutput != null) {
                // QUIT is sent before disconnecting, so the server gets a reason for the
                // reconnect.
                session.serverOutput.println("quit :Reconnect to the server");
                session.disconnect();
            }
            // This pauses for up to 300 ms. wait() must hold this object's monitor, hence the
            // synchronized block. An interruption is only printed in debug mode.
            try { synchronized (this) { wait(300); } } catch (Exception e) {
            if (IRC.debug) System.out.println("wait ..." + e); }
            
            // Enable menus
            rw.fileMenu.getItem(RoomWindow.FILE_SERVER_STATUS).setEnabled(true);
            // Menu items are addressed by position, so inserting or reordering menu items shifts
            // which ones get enabled here.
            rw.fileMenu.getItem(RoomWindow.FILE_AWAY).setEnabled(true);
            rw.fileMenu.getItem(RoomWindow.FILE_WHATS_UP).setEnabled(true);
            
            rw.roomMenu.getItem(RoomWindow.ROOM_JOIN_NEW).setEnabled(true);
            rw.roomMenu.getItem(RoomWindow.ROOM_NEW_PRIVATE).setEnabled(true);
            rw.roomMenu.getItem(RoomWindow.ROOM_CHANGE_ROOM).setEnabled(true);
            rw.roomMenu.getItem(RoomWindow.ROOM_ROOM_LIST).setEnabled(true);
            
            rw.toolsMenu.getItem(RoomWindow.TOOLS_SEARCH_USER).setEnabled(true);
            rw.toolsMenu.getItem(RoomWindow.TOOLS_MONITOR_USERS).setEnabled(true);
            rw.toolsMenu.getItem(RoomWindow.TOOLS_NOTIFY).setEnabled(true);
            rw.toolsMenu.getItem(RoomWindow.TOOLS_ALLOW_SELECTED).setEnabled(true);
            rw.toolsMenu.getItem(RoomWindow.TOOLS_BLOCK_SELECTED).setEnabled(true);
            rw.toolsMenu.getItem(RoomWindow.TOOLS_CLIENT_TO_CLIENT).setEnabled(true);
            
            // Only enabled when the nick is unchanged
            if (session.nick.equals(rw.nickField.getText())) {
                // This item is enabled only when the typed nick matches session.nick.
                rw.toolsMenu.getItem(RoomWindow.TOOLS_POST_AD).setEnabled(true);
            }
            
            // Update our room state
            session.updateRoomState();

            // Returning skips the button state update at the end of this method.
            return;
        }
        
        // Process Button events individually
        else if (event.getSource() instanceof Button) {
            // Add normalizes the entry to host:port. For example, "host" becomes "host:6667" and
            // "host:7000" stays as it is.
            Button button = (Button)event.getSource();
            if (button == addButton) {
                // Get new host name
                String host = addressField.getText();
                String port = "6667";
                StringTokenizer stk = new StringTokenizer(host, ":");
                if (stk.hasMoreTokens()) host = stk.nextToken();
                if (stk.hasMoreTokens()) port = stk.nextToken();
                host = host + ":" + port;
                
                // Look at all other servers for possible duplicates
                int i;
                // The loop exits early on a case-insensitive match and selects that entry. That
                // leaves i below the item count, so no item is added.
                for (i = 0; i < serverList.getItemCount(); i++) {
                    if (serverList.getItem(i).equalsIgnoreCase(host)) {
                        serverList.select(i);
                        break; // duplicate found
                    }
                }
                // No duplicate found? Then add this new item ...
                if (i == serverList.getItemCount()) {
                    // The new server goes at the end of the list and becomes selected.
                    serverList.addItem(host);
                    serverList.select(serverList.getItemCount()-1);
                }
            }
            else if (button == removeButton) {
                // The port is dropped before the profile removal, so the profile gets the host
                // name alone.
                String host = serverList.getSelectedItem();
                int p;
                if ((p = host.indexOf(':')) >= 0) host = host.substring(0, p);
                IRC.profile.removeSection(host); // remove it from profile
                IRC.profile.removeKey("Server", host);
                serverList.delItem(serverList.getSelectedIndex());
            }
            else if (button == editButton) {
                // Edit only copies the entry into the field. Adding the edited text creates
                // another entry unless it matches an existing one.
                addressField.setText(serverList.getSelectedItem()); 
            }
            else if (button == closeButton) {
                // Close only hides the frame, so showForSession can show it again with its list
                // intact.
                setVisible(false);
            }
        }
        
        // If Enter was pressed in the address field
        else if (event.getSource() instanceof TextField &&
            addressField.getText().trim().length() > 0)
        {
            // Enter with non-blank text behaves like Add. The nested call also updates the
            // buttons.
            actionPerformed(new ActionEvent(addButton, ActionEvent.ACTION_PERFORMED, "Add"));
        }
        
        // Enable/disable appropriate buttons
        boolean selected = serverList.getSelectedIndex() >= 0;
        // Connect, Remove and Edit need a selected entry. Add needs text in the field.
        connectButton.setEnabled(selected);
        removeButton.setEnabled(selected);
        editButton.setEnabled(selected);
        addButton.setEnabled(addressField.getText().length() > 0);
    }

/**
 * Process item events for this frame, such as list selection.
 * 
 * @param event An ItemEvent object with the specifics about what happened.
 */
    public void itemStateChanged(ItemEvent event) {
        // Only a selection enables buttons here. Deselection does not disable them.
        if (event.getSource() instanceof List &&
            event.getStateChange() == ItemEvent.SELECTED)
        {
            connectButton.setEnabled(true);
            removeButton.setEnabled(true);
            editButton.setEnabled(true);
        }
    }
    
/**
 * Process keyboard events for this frame.
 * 
 * @param event An KeyEvent object with the specifics about what happened.
 */
    public void keyPressed(KeyEvent event) {}
    public void keyReleased(KeyEvent event) {
        // Checking on key release means the text already includes the typed key.
        addButton.setEnabled(addressField.getText().length() > 0);
    }
    public void keyTyped(KeyEvent event) {}


/**
 * Show this frame for a particular session.
 *
 * @param session The session we are asking for.
 */
    public void showForSession(IrcClient session){
        // This session is the one Connect will act on.
        this.session = session;
        
        // Enable/disable buttons
        boolean selected = serverList.getSelectedIndex() >= 0;
        connectButton.setEnabled(selected);
        removeButton.setEnabled(selected);
        editButton.setEnabled(selected);
        addButton.setEnabled(addressField.getText().length() > 0);
        
        // Show ourselves
        this.requestFocus();
        this.setVisible(true);
    }
}
