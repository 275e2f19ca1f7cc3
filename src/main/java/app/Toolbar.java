package app;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * <p>A horizontal row of buttons.</p>
 */
public class Toolbar extends Canvas implements MouseListener, MouseMotionListener {

   /** the button list */ 
   Vector items;

   /** index of currently hovered button */
   int hoverIndex = -1;

   /** clicking behavior mode */
   int mode = 1;

   /** if an update is needed */
   boolean repaintNeeded = false;

   /** 1 when pressed */
   int pressState;

   /** index of previously pressed button */
   int lastPressedIndex = -1;

   /** if pressed button has been clicked twice */
   boolean doubleClicked = false;

   /** horizontal offset of the button */
   private int hoverOffsetX;

   /** pixel size of the square area of each button */
   private int itemSize;

   /** background color of the hover label */
   Color background = Color.white;

   /** event listener */
   private IrcEventSink listener;

   /** size of canvas */ 
   Dimension canvasSize;

   /** image buffer */
   Image bufferImage;

   /**
    * <p>Off-screen drawing surface for flicker-free updating (<i>double buffering</i>)
    * of the toolbar image .</p>
    */
   Graphics bufferGraphics;

   //-- public methods

   /**
    * <p>Constructor for toolbar without button definitions.</p>
    *
    * @param listener the event receiver object
    */
   public Toolbar(IrcEventSink listener) {
      this.listener = listener;
      initListeners();
   }

   /**
    * <p>Constructs a tool bar whose buttons and their specifications
    * are read from a specified resource file. With the exception of
    * <i>label</i> field, each entry in the file is seperated by bar '|'
    * character.</p>
    *
    * <p>These fields are:</p>
    *
    * <ol>
    * 	<li>button label - must be <i>first</i>
    * 	<li>command name - must be <i>second</i>
    * 	<li>image name - must be <i>thrid</i>
    * </ol>
    *
    * @param l        a command handler which receives button clicks
    * @param fileName name of resource file
    */
   public Toolbar(IrcEventSink l, String fileName) {
      this.listener = l;

      initListeners(); /* setup listeners */

      String s;
      BufferedReader in;

      // The separator property is placed between the working directory and the given name, so
      // "tools.txt" run from /opt/app resolves to /opt/app/tools.txt.
      String separator = System.getProperty("file.separator");
      fileName = new StringBuffer(String.valueOf(System.getProperty("user.dir"))).append(separator)
				 .append(fileName).toString();

      try {
    		    in = new BufferedReader(
		    new InputStreamReader(new FileInputStream(fileName)) );
	 } catch (Exception e0) {
		 // The toolbar stays usable with no buttons, because the listeners and the empty list were
		 // already set up.
		 System.out.println("Can't open toolbar resource file.");
	    return;
      }
      // The tracker lets the constructor block until the images have loaded, so the first paint
      // already knows their widths.
      MediaTracker mt = new MediaTracker(this);

      AdEntry b = null;

      try {
		 // Reading stops as soon as the reader reports no more buffered input.
		 while (in.ready()) {
		    s = null;

		    try {
                s = in.readLine().trim();
		    } catch (Exception e1) {  }

		    // Blank lines add no entry.
		    if (s.length() == 0) continue;

		    b = new AdEntry(s);

		    try {
		       if (b.imageUrl != null) {
              b.image = getToolkit().getImage(b.imageUrl);
           }
 		 	} catch(Exception e2) {
				System.out.println("Toolbar.java Exception: "+e2);
				b.image = null;
			}
		    // Every entry goes under tracker ID 0, so waitForAll covers all of them.
		    mt.addImage(b.image, 0);

		    items.addElement(b);
		 }
		 in.close();
      } catch (Exception e) {
		 System.out.println("Error when loading the image resource file:"+e);
      } /* try */

      try {
	    		 // This blocks the constructing thread until every image has loaded or failed. An
	    		 // interrupt is ignored.
	    		 mt.waitForAll();
      } catch(Exception e3) {  }

      repaint();
   }

//----------------- private methods

   /** setup listeners */
   private void initListeners() {
      addMouseListener(this);
      addMouseMotionListener(this);
      // Both constructors create the list here, so it exists before any entry is added. Buttons
      // default to 32 pixels square.
      items = new Vector(5);
      itemSize = 32;
   }

   /** Create a image buffer and its bounding rectangle. */
   private void createBuffer() {
      canvasSize = getSize();

      // A canvas that has not been laid out yet reports size 0, so a 1x1 buffer is used until
      // paint sees the real size.
      if (canvasSize.width == 0 || canvasSize.height == 0) {
         bufferImage = this.createImage(1, 1);
      } else {
         bufferImage = this.createImage(canvasSize.width, canvasSize.height);
      }

      // createImage returns null while the component is not displayable. bufferGraphics then stays
      // unset and paint returns early.
      if (bufferImage != null) {
	     bufferGraphics = bufferImage.getGraphics();
      }
   }

   //------------------ public methods

   /**
    * <p>Add a button to the last position.</p>
    *
    * @param fields a '|' seperated tokens of label, text and imageName
    */
   public void addItem(String fields) {

      AdEntry b = new AdEntry(fields);

      try {
		  if (b.imageUrl != null) {
            b.image = getToolkit().getImage(b.imageUrl);
        }
 	  } catch(Exception e) {
		  System.out.println("Toolbar.java Exception: "+e);
		  b.image = null;
	  }
      items.addElement(b);
   }

   /**
    * <p>Adds a gap seperator with a specified <i>pixels</i> width between
    * buttons.</p> 
    *
    * @param pixels horizontal gap size in pixels
    */
   public void addSeparator(int pixels) {
      // A separator is built from text such as "|8". Paint and hit testing treat a nonzero width
      // as a gap, not a button.
      AdEntry b = new AdEntry("|" + pixels);
      items.addElement(b);
   }

   /**
    * Skipping the default clear avoids flicker, since paint covers the whole area from the buffer.
    */
   public void update(Graphics g) { paint(g); } 

   /**
	* <p>Paint each button in the toolbar horizontally.</p>
	*
	* @param g  graphics context of the canvas
	*/
   public void paint(Graphics g) {
      int sizeW = this.getSize().width;
      int sizeH = this.getSize().height;

      AdEntry b = null; /* toolbar item */
      int xpos = 0; /* x position of a button */

      // The buffer is rebuilt whenever the canvas size differs from the size it was made for.
      if (bufferImage == null ||
  			canvasSize.width != this.getSize().width || /* To update the gif images */
            canvasSize.height != this.getSize().height) {
    		   createBuffer(); /* create a new buffer */
	  }

      if (bufferGraphics == null) return;

      bufferGraphics.setColor(Color.lightGray);
      bufferGraphics.fillRect(0,0, sizeW, sizeH);

      if (items == null) return;

      /* draw all toolbar elements */
      for (int i=0; i < items.size(); i++) {
		  b = (AdEntry)items.elementAt(i);

		  // A gap only advances x and draws nothing. With 32-pixel buttons and an 8-pixel gap, the
		  // next button starts at 40.
		  if (b.width != 0) {
            xpos += b.width; /* "|NNN" seperator spec */
            continue;
		  }

		  b = (AdEntry)items.elementAt(i);

		  // getWidth is -1 while an image is still loading, so a yellow box with a red cross is
		  // drawn in its place.
		  if (b.image == null || b.image.getWidth(this) <= 0) {
            bufferGraphics.setColor(Color.yellow); /* image is not available yet */
            bufferGraphics.fill3DRect(xpos, 1,  itemSize, itemSize, true);
		  		 			 	
            bufferGraphics.setColor(Color.red);
            bufferGraphics.drawLine(xpos, 0, xpos+itemSize-2, itemSize-2);
            bufferGraphics.drawLine(xpos+itemSize-2, 0, xpos, itemSize-2);
		  } else {
            bufferGraphics.drawImage(b.image, xpos, 1, itemSize, itemSize, this);
		  }

		  bufferGraphics.setColor(Color.white); // highlight border lines

		  // White top and left edges with dark bottom and right edges make the button look raised.
		  bufferGraphics.drawLine((xpos+1), 1, (xpos+itemSize-1), 1);
		  bufferGraphics.drawLine((xpos+1), 1, (xpos+1), (itemSize-1));

		  bufferGraphics.setColor(Color.darkGray); // shade border lines

		  bufferGraphics.drawLine( xpos+itemSize, 1, xpos+itemSize,  itemSize);
        bufferGraphics.drawLine( xpos, itemSize, xpos+itemSize, itemSize);

		  xpos += itemSize; /* next position */
      } //- for

      if (hoverIndex >= 0) b = (AdEntry)items.elementAt(hoverIndex);

      // The listener is notified only after the hovered entry changes. Press and release clear the
      // flag so they do not trigger it.
      if (repaintNeeded) { /* repaint only when mouse position is changed. */
		   listener.onMessage(this); // canvas is repainted

		   repaintNeeded = false;
      }

      // The pressed look applies only to a button, never a gap. It uses hoverOffsetX set by the
      // last indexAt call.
      if (hoverIndex >= 0 && b!= null && b.width == 0) {
    		b = (AdEntry)items.elementAt(hoverIndex);

    		if (pressState == 1) { /* key pressed */
      	 b = (AdEntry)items.elementAt(hoverIndex);

            if (b.image != null) { /* draw shading button*/
               // The image is redrawn one pixel up and left, and the border colours are reversed
               // so the button looks sunken.
               bufferGraphics.drawImage(b.image, (hoverOffsetX-1), -1, itemSize, itemSize, Color.white, this);
            }
            bufferGraphics.setColor(Color.darkGray); // to draw concave

            bufferGraphics.drawLine(( hoverOffsetX+1), 1, ( hoverOffsetX+itemSize-1), 1);
            bufferGraphics.drawLine( (hoverOffsetX+1), 1, (hoverOffsetX+1), (itemSize-1));
            bufferGraphics.drawLine( hoverOffsetX, 0, hoverOffsetX+itemSize, 0);
            bufferGraphics.drawLine( hoverOffsetX, 0, hoverOffsetX, itemSize);

            bufferGraphics.setColor(Color.white);

            bufferGraphics.drawLine( (hoverOffsetX+itemSize-1), 1, (hoverOffsetX+itemSize), itemSize);
            bufferGraphics.drawLine( (hoverOffsetX+1), itemSize, (hoverOffsetX+itemSize), itemSize);
            bufferGraphics.drawLine( (hoverOffsetX+itemSize), 1, (hoverOffsetX+itemSize), itemSize);
            bufferGraphics.drawLine( (hoverOffsetX+1), itemSize, (hoverOffsetX+itemSize), itemSize);
         } //- pressed
      } //- hovering on item with width=0

      // The finished buffer is copied to the screen in a single call.
      if (bufferImage != null) g.drawImage(bufferImage, 0, 0, this);
   } //- paint

   /**
    * <p>Writes text label of a hoverd button on the screen.</p>
    *
    * @param g    origin graphics context
    * @param xpos horizontal pos of the top-left corner
    * @param ypos vertical pos of the top-left corner
    */
   public void drawHoverLabel(java.awt.Graphics g, int xpos, int ypos) {
      AdEntry b = null; /* toolbar entry */

      if (hoverIndex >= 0) {
		    b = (AdEntry)items.elementAt(hoverIndex);

		    // Gaps have no label to show.
		    if (b.width > 0) return; /* without text-label */

		  Font f = new Font("Helvetica", Font.PLAIN, 12);
  	     FontMetrics fmetrics = this.getFontMetrics(f);

  	     int h = fmetrics.getHeight();
		    int w = fmetrics.stringWidth(b.label);

		    int tabPanel=0;
  	     
		  g.setColor(background);
		  g.setFont(f);
		  // The box is 4 pixels wider than the text, giving 2 pixels of padding on each side. The
		  // baseline sits 3 pixels above the bottom.
		  g.fillRect(xpos+hoverOffsetX+tabPanel, ypos, w+4, h);

		  g.setColor(Color.black);
		  g.drawRect(xpos+hoverOffsetX+tabPanel, ypos, w+4, h);
		  g.drawString(b.label, xpos+hoverOffsetX+2+tabPanel, ypos+h-3);
      } //- hover in
   } //- drawHoverLabel

   //------------ mouse event handlers

   public void mouseReleased(MouseEvent ev) {
      // Presses with the meta modifier, which AWT reports for the right button, are ignored.
      if (ev.isMetaDown()) return;
      int pos = -1;
  	   pressState = 0;

      if ((pos = indexAt(ev.getX(), ev.getY() )) < 0) return;
      // A release counts only over the same entry that is still hovered.
      if (pos != hoverIndex) return;

		// The release that ends a double click is swallowed, and the flag is reset.
		if (doubleClicked) {
			doubleClicked = false;
			return;
		}

		repaintNeeded = false; /* no need to update text label */
		repaint();
	}

   public void mousePressed(MouseEvent ev) {	
      int sameAsLast = 0;

      if (ev.isMetaDown()) return;

		if (hoverIndex >= 0) {
		   // Pressing the same button twice in a row resets lastPressedIndex to -1. Otherwise it
		   // records this button.
		   sameAsLast = (hoverIndex == lastPressedIndex) ? 1 : 0;

		   if (sameAsLast == 1) lastPressedIndex  = -1;
         else lastPressedIndex = hoverIndex;
		}

	  	if (ev.getClickCount() == 2) doubleClicked = true;

  	  	pressState = 1;
	  	repaintNeeded = false; /* no need to update text label */
	  	repaint();
   }

   public void mouseDragged(MouseEvent ev) { } /* no action */

	public void mouseMoved(MouseEvent ev) {
      int index = -1;

		// The flag is set only when the hover moves to a different entry. Leaving all entries
		// always sets it.
		if ((index = indexAt(ev.getX(), ev.getY())) >= 0) {
		   if (hoverIndex != index) {
      	 hoverIndex = index; /* entering a button */
      	 repaintNeeded = true;
		   }
		} else { /* outside the toolbar */
			hoverIndex = -1; /* no selection */
			repaintNeeded = true; /* issue a repaint */
		} /* else */
		repaint();
	}

   public void mouseEntered(MouseEvent ev) { } /* no action */

   public void mouseClicked(MouseEvent ev) {
      AdEntry b = null; /* current button entry */
  	      
      if (ev.isMetaDown()) return;

		if (hoverIndex >= 0) {
			b = (AdEntry)items.elementAt(hoverIndex);
			// A gap is no button and sends nothing.
  			if (b.width == 0) listener.onText(b.command);
		} 
   } //- mouseClicked

   /**
    * The listener is told when the pointer leaves, so a shown label can be cleared.
    */
   public void mouseExited(MouseEvent ev) {
		hoverIndex = -1;
		listener.onMessage(this);
		repaint();
	}

   /**
    * <p>Locates a button located at given horizontal and vertical
    * coordinates in the toolbar canvas.</p>
    *
    * @param x horizontal offset
    * @param y vertical offset
    */
   public int indexAt(int x, int y) {

      int width; /* canvas width */
      int height; /* canvas height */

      int leftPos; /* starting horizontal offset */
      int rightPos; /* ending horizontal offset */

	   AdEntry b = null; /* button entry */

      width = this.getSize().width;
      height = this.getSize().height;

	   leftPos = 0; rightPos = 0;

      for (int i=0; i < items.size(); i++) {
         b = (AdEntry)items.elementAt(i);

         // Each entry spans itemSize pixels, or its own width if it is a gap.
         if (b.width == 0) rightPos += itemSize;
         else rightPos += b.width;

         // The bounds are strict, so the pixels at x == leftPos and y == 0 belong to no entry. As
         // a side effect, the hit entry's left edge is stored in hoverOffsetX.
         if (y > 0 && y < itemSize && x > leftPos && x < rightPos) {
		      hoverOffsetX = leftPos; /* starting hovered item */
            return i;
		   }
         leftPos = rightPos;
      } /* for */
      return -1;
   } /* indexAt */

   /**
    * <p>Sets width and height of a single button.</p>
    *
    * @param s square size of a button in pixels
    */
   public void setItemSize(int s) {
      itemSize = s;
      // The canvas is resized because the preferred size depends on itemSize.
      setSize(getPreferredSize());
      repaint();
   }

   /**
    * <p>Returns desired horizontal size of the tool bar.</p>
    *
    */
   public Dimension getPreferredSize() {
      AdEntry b = null; /* button entry */
      int width = 0; /* toolbar width specifier */

      for (int i=0; i < items.size(); i++) {
		  b = (AdEntry)items.elementAt(i);

		    if (b.width == 0) width += itemSize;
		    else width += b.width;
      }
      // The extra pixel holds the shade line drawn at y == itemSize. Three buttons and an 8-pixel
      // gap at 32 give 104 x 33.
      return new Dimension(width, (itemSize+1));
   } //- getPreferredsize

   /**
    * <p>Sets background color of the hover label.</p>
    *
    * @param c new background color
    */
   public void setLabelBackground(Color c) { background = c; }

//************************* end of Toolbar.java ***********************//
}

//-------------------------- end of Toolbar.java -----------------------///
