package app;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;

/**
 * Shows the shortcut actions from the gif/shortcut file as a grid of icons with their names.
 * Clicking an icon runs the action in the room chosen in the owner's room list.
 */
class IconPanel extends Canvas implements MouseListener {
    ShortcutFrame owner;
    Vector entries;		// UserEntry, in file order

    static final int TILE_WIDTH = 72;
    static final int TILE_HEIGHT = 56;
    static final int ICON_SIZE = 32;
    static final int PREFERRED_COLUMNS = 5;

    int pressedIndex = -1;	// tile under a pressed mouse button, drawn sunken
    Font nameFont = new Font("TimesRoman", Font.PLAIN, 12);

    /**
     * Reads the file at once, so the entries are ready when the owner builds its text list.
     */
    public IconPanel(ShortcutFrame owner) {
	this.owner = owner;
	entries = new Vector(16);
	addMouseListener(this);

	String base = (IRC.installPath == null) ? "" : IRC.installPath;
	MediaTracker tracker = new MediaTracker(this);
	BufferedReader in = null;
	try {
	    in = new BufferedReader(new FileReader(base + "gif/shortcut"));
	    String line;
	    while ((line = in.readLine()) != null) {
		line = line.trim();
		if (line.length() == 0) continue;
		UserEntry entry = new UserEntry(line);
		if (entry.iconName.length() > 0) {
		    entry.image = getToolkit().getImage(base + "gif/" + entry.iconName);
		    tracker.addImage(entry.image, 0);
		}
		entries.addElement(entry);
	    }
	} catch (Exception e) {
	    System.out.println("Error when loading the short cut action file:" + e);
	}
	try {
	    if (in != null) in.close();
	} catch (Exception e) {}

	// wait up to five seconds for the icons
	try {
	    tracker.waitForAll(5000L);
	} catch (Exception e) {}
    }

    /**
     * Sends the action of entry 'index' to the room selected in the owner's room list (the
     * first room if none is selected), as NickList does for its selected row. Instant mode sends
     * a CTCP ACTION and echoes it; Prepare mode puts "/me action" in the room's entry line. A
     * room that is no longer open is dropped from the list.
     */
    public void doAction(int index) {
	if (index < 0 || index >= entries.size()) return;
	if (owner.roomList.getItemCount() == 0) return;

	int listIndex = owner.roomList.getSelectedIndex();
	if (listIndex < 0) {
	    owner.roomList.select(0);
	    listIndex = 0;
	}
	String name = owner.roomList.getItem(listIndex).trim();
	if (name.length() <= 0) return;

	int roomIndex = owner.session.findRoomIndex(name);
	if (roomIndex < 0) {
	    owner.roomList.remove(listIndex);
	    return;
	}
	UserEntry entry = (UserEntry)entries.elementAt(index);
	if (owner.modeGroup.getSelectedCheckbox() == owner.instantCheckbox) {
	    owner.session.serverOutput.println("privmsg " + name + " :\u0001ACTION " + entry.action + "\u0001");
	    owner.session.rooms[roomIndex].displayArea.appendMessage("* > " + entry.action + "\n");
	} else {
	    owner.session.rooms[roomIndex].entryField.setText("/me " + entry.action);
	}
    }

    /** Number of tiles per row at the current width. */
    int columns() {
	int cols = getSize().width / TILE_WIDTH;
	return (cols < 1) ? 1 : cols;
    }

    /** Index of the entry under x, y, or -1. */
    public int entryIndexAt(int x, int y) {
	if (x < 0 || y < 0) return -1;
	int col = x / TILE_WIDTH;
	int cols = columns();
	if (col >= cols) return -1;
	int index = (y / TILE_HEIGHT) * cols + col;
	return (index < entries.size()) ? index : -1;
    }

    public Dimension getPreferredSize() {
	int n = entries.size();
	int cols = (n < PREFERRED_COLUMNS) ? Math.max(n, 1) : PREFERRED_COLUMNS;
	int rows = Math.max((n + cols - 1) / cols, 1);
	return new Dimension(cols * TILE_WIDTH, rows * TILE_HEIGHT);
    }

    public Dimension getMinimumSize() {
	return new Dimension(TILE_WIDTH, TILE_HEIGHT);
    }

    public void paint(Graphics g) {
	g.setFont(nameFont);
	FontMetrics metrics = g.getFontMetrics();
	if (entries.size() == 0) {
	    g.setColor(Color.black);
	    g.drawString("No short cut actions available.", 5, metrics.getHeight());
	    return;
	}
	int cols = columns();
	for (int i = 0; i < entries.size(); i++) {
	    UserEntry entry = (UserEntry)entries.elementAt(i);
	    int x = (i % cols) * TILE_WIDTH;
	    int y = (i / cols) * TILE_HEIGHT;
	    int iconX = x + (TILE_WIDTH - ICON_SIZE) / 2;
	    int iconY = y + 4;

	    if (entry.image != null && entry.image.getWidth(this) > 0) {
		g.drawImage(entry.image, iconX, iconY, ICON_SIZE, ICON_SIZE, this);
	    } else {
		// missing icon: a plain yellow box
		g.setColor(Color.yellow);
		g.fillRect(iconX, iconY, ICON_SIZE, ICON_SIZE);
	    }
	    // raised frame, sunken while pressed
	    g.setColor(Color.lightGray);
	    g.draw3DRect(iconX - 2, iconY - 2, ICON_SIZE + 3, ICON_SIZE + 3, i != pressedIndex);

	    // name, centred and clipped to the tile
	    String name = entry.name;
	    while (name.length() > 1 && metrics.stringWidth(name) > TILE_WIDTH - 4)
		name = name.substring(0, name.length() - 1);
	    g.setColor(Color.black);
	    g.drawString(name, x + (TILE_WIDTH - metrics.stringWidth(name)) / 2,
		    iconY + ICON_SIZE + 2 + metrics.getAscent());
	}
    }

    // Mouse listener methods

    public void mousePressed(MouseEvent e) {
	pressedIndex = entryIndexAt(e.getX(), e.getY());
	repaint();
    }

    /** The action runs when the button is released over the tile it was pressed on. */
    public void mouseReleased(MouseEvent e) {
	int index = entryIndexAt(e.getX(), e.getY());
	int pressed = pressedIndex;
	pressedIndex = -1;
	repaint();
	if (index >= 0 && index == pressed) doAction(index);
    }

    public void mouseClicked(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
}
