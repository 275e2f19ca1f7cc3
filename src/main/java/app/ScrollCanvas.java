/*
 * Paints the owner frame's image through an offscreen buffer, shifted by the owner's two
 * scrollbars. update calls paint directly, skipping AWT's default background clear. The buffer and
 * the scrollbar increments are rebuilt whenever the canvas size changes, and each paint sets the
 * scrollbar ranges from the image size before drawing.
 */
package app;

import java.awt.Canvas;
import java.awt.Graphics;

class ScrollCanvas extends Canvas {
	int lastWidth;
	int lastHeight;
	DccViewerFrame owner;

	public ScrollCanvas(DccViewerFrame w) {
		owner = w;
		lastWidth = 0;
		lastHeight = 0;
	}

	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		if (owner.image == null) {
			return;
		}
		if (owner.offscreenImage == null || lastWidth != getSize().width
				|| lastHeight != getSize().height) {
			lastWidth = getSize().width;
			lastHeight = getSize().height;
			// A zero or negative size returns before any buffer is made.
			if (lastWidth <= 0 || lastHeight <= 0) {
				return;
			}
			owner.offscreenImage = createImage(lastWidth, lastHeight);
			owner.offscreenGraphics = owner.offscreenImage.getGraphics();
			// A page step is the view size less 30 pixels (370 for a 400-pixel-high canvas), and a
			// unit step is 30.
			owner.verticalScrollbar.setBlockIncrement(lastHeight - 30);
			owner.horizontalScrollbar.setBlockIncrement(lastWidth - 30);
			owner.verticalScrollbar.setUnitIncrement(30);
			owner.horizontalScrollbar.setUnitIncrement(30);
			owner.offscreenGraphics.clearRect(0, 0, lastWidth + 3, lastHeight);
		}
		owner.verticalScrollbar.setValues(owner.verticalScrollbar.getValue(),
				lastHeight, 0, owner.image.getHeight(this));
		// The horizontal range adds 3 for the left margin the image is drawn at.
		owner.horizontalScrollbar.setValues(owner.horizontalScrollbar.getValue(),
				lastWidth, 0, owner.image.getWidth(this) + 3);
		// Cleared on every paint, so the margin and any area the image leaves uncovered show no
		// pixels of an earlier position or image.
		owner.offscreenGraphics.clearRect(0, 0, lastWidth, lastHeight);
		owner.offscreenGraphics.drawImage(owner.image,
				3 - owner.horizontalScrollbar.getValue(), -owner.verticalScrollbar.getValue(), this);
		if (g != null) {
			g.drawImage(owner.offscreenImage, 0, 0, this);
		}
	}
}
