package app;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * A 4x4 grid of preset colours for the ColorDialog. Clicking a square moves the dialog's sliders
 * to that colour, as if the user had dragged them; "Set color" then stores it.
 */
class ColorSwatch extends Canvas implements MouseListener {
    ColorDialog dialog;
    int cellSize;		// side of one square in pixels
    int selectedIndex = -1;	// last clicked square, outlined

    static final int COLUMNS = 4;
    static final Color presets[] = {
	Color.white, Color.lightGray, Color.gray, Color.black,
	Color.red, new Color(128, 0, 0), Color.pink, Color.orange,
	Color.yellow, new Color(128, 128, 0), Color.green, new Color(0, 128, 0),
	Color.cyan, new Color(0, 128, 128), Color.blue, Color.magenta
    };

    /**
     * ColorDialog passes 20 and sizes the swatch 80x80, so four squares of 20 pixels a row.
     */
    public ColorSwatch(int cellSize, ColorDialog dialog) {
	this.cellSize = cellSize;
	this.dialog = dialog;
	addMouseListener(this);
    }

    public Dimension getPreferredSize() {
	return new Dimension(COLUMNS * cellSize, ((presets.length + COLUMNS - 1) / COLUMNS) * cellSize);
    }

    public Dimension getMinimumSize() {
	return getPreferredSize();
    }

    public void paint(Graphics g) {
	for (int i = 0; i < presets.length; i++) {
	    int x = (i % COLUMNS) * cellSize;
	    int y = (i / COLUMNS) * cellSize;
	    g.setColor(presets[i]);
	    g.fillRect(x, y, cellSize, cellSize);
	    g.setColor(Color.darkGray);
	    g.drawRect(x, y, cellSize - 1, cellSize - 1);
	}
	if (selectedIndex >= 0) {
	    int x = (selectedIndex % COLUMNS) * cellSize;
	    int y = (selectedIndex / COLUMNS) * cellSize;
	    g.setColor(Color.black);
	    g.drawRect(x + 1, y + 1, cellSize - 3, cellSize - 3);
	    g.setColor(Color.white);
	    g.drawRect(x + 2, y + 2, cellSize - 5, cellSize - 5);
	}
    }

    /** Index of the preset under x, y, or -1. */
    int indexAt(int x, int y) {
	if (x < 0 || y < 0 || x >= COLUMNS * cellSize) return -1;
	int index = (y / cellSize) * COLUMNS + x / cellSize;
	return (index < presets.length) ? index : -1;
    }

    // Mouse listener methods

    /**
     * Setting a Scrollbar value sends no event, so the dialog's adjustment handler is called
     * directly to update the preview and enable "Set color".
     */
    public void mousePressed(MouseEvent e) {
	int index = indexAt(e.getX(), e.getY());
	if (index < 0) return;
	selectedIndex = index;
	repaint();
	Color c = presets[index];
	dialog.redBar.setValue(c.getRed());
	dialog.greenBar.setValue(c.getGreen());
	dialog.blueBar.setValue(c.getBlue());
	dialog.adjustmentValueChanged(new AdjustmentEvent(dialog.redBar,
	    AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, c.getRed()));
    }

    public void mouseClicked(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
}
