package app;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

/**
 * A strip at the top of a room window that scrolls text right to left. Items (stock quotes) run
 * in the first row in the foreground color, messages (ads) in the last row in the highlight
 * color; with one row they share it. Each kind keeps at most maxItems entries, the oldest going
 * first.
 */
public class TickerPanel extends Canvas implements Runnable {
    RoomWindow owner;
    String url;
    int index;
    int maxItems = 10;
    private int rows;
    private int width;
    private int height;
    private Color highlight;
    private Font font;
    Vector items = new Vector();    // Vector<String>
    Vector messages = new Vector(); // Vector<String>
    private int[] offsets;   // x of each row's first entry
    boolean scrolling = true;
    private Thread scroller;
    private Image offscreenImage;
    private Graphics offscreenGraphics;
    private int lastWidth;
    private int lastHeight;

    static final int MARGIN = 4;
    static final int GAP = 40;    // pixels between entries
    static final int STEP = 2;    // pixels moved per tick
    static final int DELAY = 40;  // milliseconds per tick

    public TickerPanel(RoomWindow owner, String url, int index, int rows, int width, int height,
            Color bg, Color fg, Color highlight) {
        this.owner = owner;
        this.url = url;
        this.index = index;
        this.rows = Math.max(rows, 1);
        this.width = width;
        this.height = height;
        this.highlight = highlight;
        setBackground(bg);
        setForeground(fg);
        font = new Font("Helvetica", Font.BOLD, Math.max(10, height / this.rows * 3 / 5));
        offsets = new int[this.rows];
        for (int i = 0; i < this.rows; i++) {
            offsets[i] = MARGIN;
        }
    }

    public Dimension getPreferredSize() {
        return new Dimension(width, height);
    }

    public void addItem(String text) {
        add(items, text);
    }

    public void addMessage(String text) {
        add(messages, text);
    }

    private void add(Vector v, String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        synchronized (v) {
            v.addElement(text);
            while (v.size() > Math.max(maxItems, 1)) {
                v.removeElementAt(0);
            }
        }
        repaint();
    }

    public void clear() {
        items.removeAllElements();
        messages.removeAllElements();
        for (int i = 0; i < rows; i++) {
            offsets[i] = MARGIN;
        }
        repaint();
    }

    /**
     * Starts or stops the scrolling thread; a stopped ticker keeps its place.
     */
    public synchronized void setScrolling(boolean on) {
        scrolling = on;
        if (on && scroller == null) {
            scroller = new Thread(this, "Ticker");
            scroller.setDaemon(true);
            scroller.start();
        }
    }

    /**
     * The thread runs only while the panel is displayable.
     */
    public void addNotify() {
        super.addNotify();
        if (scrolling) {
            setScrolling(true);
        }
    }

    public void removeNotify() {
        synchronized (this) {
            scroller = null;
        }
        super.removeNotify();
    }

    public void run() {
        Thread me = Thread.currentThread();
        while (true) {
            synchronized (this) {
                if (!scrolling || scroller != me) {
                    if (scroller == me) {
                        scroller = null;
                    }
                    return;
                }
            }
            step();
            if (isShowing()) {
                repaint();
            }
            try {
                Thread.sleep(DELAY);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Moves each row left; a row that has left the panel comes back in from the right edge.
     */
    private void step() {
        FontMetrics fm = getFontMetrics(font);
        int w = getSize().width;
        for (int r = 0; r < rows; r++) {
            int rowWidth = rowWidth(fm, r);
            if (rowWidth == 0) {
                continue;
            }
            offsets[r] -= STEP;
            if (offsets[r] + rowWidth < 0) {
                offsets[r] = w;
            }
        }
    }

    private int rowWidth(FontMetrics fm, int r) {
        int w = 0;
        if (r == 0) {
            w += width(fm, items);
        }
        if (r == rows - 1) {
            w += width(fm, messages);
        }
        return w;
    }

    private int width(FontMetrics fm, Vector v) {
        int w = 0;
        synchronized (v) {
            for (int i = 0; i < v.size(); i++) {
                w += fm.stringWidth((String) v.elementAt(i)) + GAP;
            }
        }
        return w;
    }

    /**
     * Draws the entries from x on baseline y and returns the x after them.
     */
    private int drawEntries(Graphics g, FontMetrics fm, Vector v, Color c, int x, int y) {
        g.setColor(c);
        synchronized (v) {
            for (int i = 0; i < v.size(); i++) {
                String s = (String) v.elementAt(i);
                g.drawString(s, x, y);
                x += fm.stringWidth(s) + GAP;
            }
        }
        return x;
    }

    /**
     * Skipping the default background clear avoids flicker, because paint covers the whole area.
     */
    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        Dimension d = getSize();
        if (d.width <= 0 || d.height <= 0) {
            return;
        }
        if (offscreenImage == null || lastWidth != d.width || lastHeight != d.height) {
            offscreenImage = createImage(d.width, d.height);
            if (offscreenImage == null) {
                return;
            }
            offscreenGraphics = offscreenImage.getGraphics();
            lastWidth = d.width;
            lastHeight = d.height;
        }
        Graphics og = offscreenGraphics;
        og.setColor(getBackground());
        og.fillRect(0, 0, d.width, d.height);
        og.setFont(font);
        FontMetrics fm = og.getFontMetrics();
        int rowHeight = d.height / rows;
        for (int r = 0; r < rows; r++) {
            int y = r * rowHeight + (rowHeight + fm.getAscent() - fm.getDescent()) / 2;
            int x = offsets[r];
            if (r == 0) {
                x = drawEntries(og, fm, items, getForeground(), x, y);
            }
            if (r == rows - 1) {
                drawEntries(og, fm, messages, highlight, x, y);
            }
        }
        if (g != null) {
            g.drawImage(offscreenImage, 0, 0, this);
        }
    }
}
