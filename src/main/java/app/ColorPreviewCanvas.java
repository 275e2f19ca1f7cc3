/*
 * Shows a color sample for the owning ColorDialog: applyColor reads the dialog's element choice,
 * sets what to draw and requests a repaint, and paint then draws it.
 */
package app;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

/** 
 * Canvas where selected color is previewed 
 * for background and text.  
 */
class ColorPreviewCanvas extends Canvas {
	ColorDialog owner;
	int selectedIndex;
    Color color;
    Color textColor=Color.black;
    String text="";

	/**
	* Constructor.
	*/
   public ColorPreviewCanvas(ColorDialog owner) {
    this.owner=owner;
   }

	/**
	* Paints canvas.
	*/
   public void paint(Graphics g) {
    g.setColor(color);
    g.fillRect(20,10,40,40);
	g.setColor(textColor);
	g.drawString(text,28,35);
	// Text and text color are reset after drawing, so the sample text appears only on the paint
	// right after applyColor.
	text="";
	textColor=Color.black;
   }

	/**
	* Previews color.
	*/
   public void applyColor(Color color) {
    selectedIndex=owner.elementChoice.getSelectedIndex();
    // Indexes 0 to 3 preview a fill color; higher indexes draw "test" in the color over the fill
    // colors[3].
    if(selectedIndex < 4) this.color=color; 
	else {
    	this.color=owner.colors[3];
		textColor=color;
		text="test";
	}
    repaint();
  }
}
