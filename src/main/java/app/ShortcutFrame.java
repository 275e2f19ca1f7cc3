/*
 * Builds a resizable window that lists the client's rooms on the left. On the right it shows two
 * action-mode radio buttons above a card area that switches between an icon view and a text nick
 * list. The View menu's two check items choose the card, and itemStateChanged keeps exactly one of
 * them checked. The refresh button reloads room names from session.rooms. Close only hides the
 * frame, while the window's close control also disposes it. If the shortcut file is missing, the
 * constructor prints a console message and still builds the window.
 */
package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.CheckboxMenuItem;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

/*** The class of Shortcut to actions frames. ***/

public class ShortcutFrame extends Frame implements ActionListener, ItemListener, WindowListener {
    /**
     * This field is reused for both titles, so after construction it holds the right-hand label.
     */
    Label titleLabel;
    List roomList;

    IconPanel iconPanel;
    NickList textPanel;
    CheckboxGroup modeGroup;
    Checkbox instantCheckbox;
    Checkbox prepareCheckbox;
    Button refreshButton;
    Button closeButton;
    IrcClient session;
    Menu viewMenu;
    Panel cardPanel = new Panel();
    Panel textCardPanel = new Panel();
    Panel iconCardPanel = new Panel();

    public ShortcutFrame(IrcClient client) {
	super("Short cut to actions");

	addWindowListener(this);
	session = client;
	// IRC.installPath is concatenated as it is, so it needs a trailing separator for this path to
	// point inside that directory.
	File actionFile = new File(new StringBuffer(String.valueOf(IRC.installPath)).append("gif/shortcut").toString());
	if (!actionFile.exists()) {
	    System.out.println("Short cut action file is not available.");
	}
	setResizable(true);
	MenuBar menuBar = new MenuBar();
	setMenuBar(menuBar);
	viewMenu = new Menu("View");
	menuBar.add(viewMenu);

	Panel listPanel = new Panel();
	listPanel.setLayout(new BorderLayout());
	Panel rightPanel = new Panel();
	rightPanel.setLayout(new BorderLayout());
	Panel modePanel = new Panel();
	modePanel.setLayout(new FlowLayout());
	setLayout(new BorderLayout());

	titleLabel = new Label("Room list ", Label.CENTER);
	titleLabel.setFont(new Font("TimesRoman", Font.BOLD, 16));
	listPanel.add("North", titleLabel);
	// The list shows eight visible rows and allows a single selection.
	roomList = new List(8, false);
	roomList.setFont(new Font("TimesRoman", Font.PLAIN, 14));
	listPanel.add("Center", roomList);

	titleLabel = new Label("Available CTCP Actions", Label.CENTER);
	titleLabel.setFont(new Font("TimesRoman", Font.BOLD, 16));
	rightPanel.add("North", titleLabel);
	modeGroup = new CheckboxGroup();
	instantCheckbox = new Checkbox("Instant action", modeGroup, true);
	instantCheckbox.setFont(new Font("TimesRoman", Font.PLAIN, 16));
	modePanel.add(instantCheckbox);
	prepareCheckbox = new Checkbox("Prepare action", modeGroup, false);
	prepareCheckbox.setFont(new Font("TimesRoman", Font.PLAIN, 16));
	modePanel.add(prepareCheckbox);
	Panel modePanel1 = new Panel();
	modePanel1.setLayout(new BorderLayout());
	modePanel1.add("North", modePanel);

	// This is fixed at true, so the icon card shows first and its menu item starts checked.
	boolean hasIconPanel = true;
	
	iconPanel = new IconPanel(this);
	cardPanel.setLayout(new CardLayout());
	iconCardPanel.setLayout(new BorderLayout());
	iconCardPanel.add("Center", iconPanel);
	cardPanel.add("Icon", iconCardPanel);
	iconPanel.setVisible(true);
	
	textPanel = new NickList(this, false);
	textPanel.setFont(new Font("TimesRoman", Font.PLAIN, 14));
	textCardPanel.setLayout(new BorderLayout());
	textCardPanel.add("Center", textPanel);
	cardPanel.add("Text", textCardPanel);
	((CardLayout)cardPanel.getLayout()).show(cardPanel, "Icon");
	modePanel1.add("Center", cardPanel);
	rightPanel.add("Center", modePanel1);
	
	Panel panel0 = new Panel();
	panel0.setLayout(new BorderLayout());
	panel0.add("West", listPanel);
	panel0.add("Center", rightPanel);

	CheckboxMenuItem item;
	// Item order matters: itemStateChanged fetches index 0 as the icon item and index 1 as the
	// text item.
	viewMenu.add(item = new CheckboxMenuItem("Icon panel"));
	item.addItemListener(this);
	item.setState(hasIconPanel);
	viewMenu.add(item = new CheckboxMenuItem("Text list"));
	item.addItemListener(this);
	item.setState(!hasIconPanel);
	if (hasIconPanel)
	    ((CardLayout)cardPanel.getLayout()).show(cardPanel, "Icon");
	else
	    ((CardLayout)cardPanel.getLayout()).show(cardPanel, "Text");

	Panel buttonPanel = new Panel();
	buttonPanel.setLayout(new FlowLayout());

	refreshButton = new Button("Refresh room list");
	refreshButton.addActionListener(this);
	refreshButton.setFont(IRC.buttonFont);
	buttonPanel.add(refreshButton);

	closeButton = new Button("Close");
	closeButton.addActionListener(this);
	closeButton.setFont(IRC.buttonFont);
	buttonPanel.add(closeButton);

	add("Center", panel0);
	add("South", buttonPanel);

	// Rooms are loaded once here; later room changes appear only after the refresh button is
	// pressed.
	refreshRoomList();
	pack();
	iconPanel.repaint();
    }

    public void refreshRoomList() {
	if (roomList.getItemCount() > 0) roomList.removeAll();
	// Only slots 0 to 9 of session.rooms are scanned, and null slots are skipped. List rows
	// therefore follow slot order; for example, rooms in slots 0 and 3 become rows 0 and 1.
	for (int i = 0; i < 10; i++) {
	    if (session.rooms[i] != null)
		roomList.addItem(session.rooms[i].roomName);
	}
    }

    // Window listener methods

    public void windowClosed(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowActivated(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}

    /**
     * Unlike the Close button, the close control also releases the frame's native resources.
     */
    public void windowClosing(WindowEvent e) {
	setVisible(false);
	dispose();
    }

    // Action listener methods

    public void actionPerformed(ActionEvent e) {
	if (e.getSource() instanceof Button) {
	    Button button = (Button)e.getSource();
	    // Buttons are told apart by identity against the two fields.
	    if (button == refreshButton)
		refreshRoomList();
	    else if (button == closeButton)
		setVisible(false);
	}
    }

    public void itemStateChanged(ItemEvent e) {
	if (e.getSource() instanceof CheckboxMenuItem) {
	    CheckboxMenuItem item = (CheckboxMenuItem)e.getSource();
	    // Items are matched by label text, so renaming a menu item means changing these strings
	    // too. Both states are set explicitly because the items are not grouped. Clicking the
	    // checked item unchecks it, and this code re-checks it.
	    if (item.getLabel().equals("Icon panel")) {
		((CheckboxMenuItem)viewMenu.getItem(0)).setState(true);
		((CheckboxMenuItem)viewMenu.getItem(1)).setState(false);
		((CardLayout)cardPanel.getLayout()).show(cardPanel, "Icon");
	    } else if (item.getLabel().equals("Text list")) {
		((CheckboxMenuItem)viewMenu.getItem(1)).setState(true);
		((CheckboxMenuItem)viewMenu.getItem(0)).setState(false);
		((CardLayout)cardPanel.getLayout()).show(cardPanel, "Text");
	    }
	}
    }
}
