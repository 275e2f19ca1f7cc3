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
 * Shows the rooms from the myrooms file as a grid of icon tiles. Painting goes through an
 * off-screen buffer, a name label follows the hovered tile, and the selected or pressed tile is
 * drawn sunken.
 */
class MyRoomsCanvas extends Canvas implements MouseListener, MouseMotionListener {
	MainFrame client;
	IrcClient settings;
	Vector rooms;

	// which room the mouse is currently over (-1 if none)
	int hoverIndex=-1;

	// how many columns in the grid
	int columns=1;

	// whether "tool tip" label should be displayed for the hovered room
	boolean showLabel=false;

	// what's the current mouse state
	int clickState;

	// which room the user has selected (-1 if none)
	int selectedIndex=-1;

	// whether to perform "default" command (execute myroom)
	boolean openOnRelease=false;

	// double-buffering
	Dimension canvasSize;
	Image backBuffer;
	Graphics bufferGraphics;

  public MyRoomsCanvas(MainFrame clnt) {

	  // add mouse listeners
      addMouseListener(this);
      addMouseMotionListener(this);

	  client=clnt;
	  settings=client.settings;

	  // read myrooms file
	  String line;
	  String separator=System.getProperty("file.separator");

	  // Try to first open the ~/myrooms file
	  BufferedReader in=null;
	  // The copy in the user's home directory wins. The install-path copy is tried only when
	  // opening the home file throws.
	  try {
	   in=new BufferedReader(new InputStreamReader(
	    new FileInputStream(System.getProperty("user.home")+separator+"myrooms")));
	  } catch(Exception e) {
	   
	   // If the ~/myrooms file was not found, fall back to the install path
	   try {
	    in=new BufferedReader(new InputStreamReader(
	     new FileInputStream(IRC.installPath+separator+"myrooms")));
	   } catch(Exception e2) {
	    System.out.println("Can't open myrooms file");
	   }
	  }

	  // initialize rooms vector and media tracker
	  rooms=new Vector(16);
	  MediaTracker tracker=new MediaTracker(this);

	  // read lines out of myrooms file
	  ToolbarItemSpec entry=null;
	  try {
	    while(in.ready()) {
			line=null;
			try {line=in.readLine().trim();} catch(Exception e) {}
			if(line.length()==0) continue;

			// add entry to vector
		    entry=new ToolbarItemSpec(line);
			try {
				// The icon's file path is taken from the entry's label.
				entry.image=getToolkit().getImage(entry.imageName);
	      } catch(Exception e) {
				System.out.println("IRCFavor.java Exception: "+e);
				entry.image=null;
	      }
			// Every icon is registered under tracker ID 0, so the single waitForAll below covers
			// all of them, up to five seconds.
			tracker.addImage(entry.image,0);
			rooms.addElement(entry);
		  }
		in.close();
	  } catch(Exception e) {
	   System.out.println("Error when loading the myroom file:"+e);
	   try {in.close();} catch(Exception e2) {}
	  }

	  // wait for images to load
	  try {tracker.waitForAll(5000L);} catch(Exception e) {}

	  // The canvas may have no size or not be displayable yet, so createImage can return null
	  // here. In that case paint draws nothing until update rebuilds the buffer.
	  createBackBuffer();
  }

	/**
	* Creates the off-screen buffer.
	*/
  public void createBackBuffer() {

	// off-screen buffer for double-buffering
	canvasSize=getSize();
	backBuffer=createImage(canvasSize.width,canvasSize.height);
    if(backBuffer!=null) bufferGraphics=backBuffer.getGraphics();
  }

	/**
	* Update method (called by AWT).
	*/
  public void update(Graphics g) {

	// Rebuild the buffer when it is missing or the canvas was resized, so the buffer always
	// matches the drawing area.
	if((backBuffer==null)||(canvasSize.width!=getSize().width)||(canvasSize.height!=getSize().height))
		createBackBuffer();
    // Going straight to paint skips AWT's default background clear, which would flicker under the
    // buffered image.
    paint(g);
  }

	/**
	* Paints canvas.
	*/
  public void paint(Graphics g) {
	// Tiles are 40 px, 50 px when the width exceeds 400 and 30 px below 200. roomIndexAt repeats
	// these thresholds, so change both together.
	int width,height,gridsize=40;
	int i,col=0,row=0;

	ToolbarItemSpec entry;

	width = getSize().width;
	height = getSize().height;

	if(bufferGraphics!=null) {
		
		// clear buffer
		bufferGraphics.clearRect(0,0,width,height);
		if(rooms==null) return;

		// choose grid resolution based on size of window
		if(width>400) gridsize=50;
		else if(width<200) gridsize=30;
		bufferGraphics.setColor(Color.white);

		// draw all rooms
		for(i=0;i<rooms.size();i++) {
			entry=(ToolbarItemSpec)rooms.elementAt(i);
			if((entry.image!=null)&&(entry.image.getWidth(this)>0)) {
				bufferGraphics.drawImage(entry.image,col*gridsize,row*gridsize,gridsize,gridsize,this);
			} else {
				bufferGraphics.setColor(Color.yellow);
				bufferGraphics.fill3DRect(col*gridsize,row*gridsize,gridsize,gridsize,true);
				bufferGraphics.setColor(Color.red);
				bufferGraphics.drawLine(col*gridsize,row*gridsize,(col+1)*gridsize-2,(row+1)*gridsize-2);
				bufferGraphics.drawLine((col+1)*gridsize,row*gridsize,col*gridsize-2,(row+1)*gridsize-2);				
			}

			// draw drop-shadow
			bufferGraphics.setColor(Color.white);
			bufferGraphics.drawLine(col*gridsize+1,row*gridsize+1,(col+1)*gridsize-2,row*gridsize+1);
			bufferGraphics.drawLine(col*gridsize+1,row*gridsize+1,col*gridsize+1,(row+1)*gridsize-2);
			bufferGraphics.setColor(Color.darkGray);
			bufferGraphics.drawLine((col+1)*gridsize-2,row*gridsize+1,(col+1)*gridsize-2,(row+1)*gridsize-2);
			bufferGraphics.drawLine(col*gridsize+1,(row+1)*gridsize-2,(col+1)*gridsize-2,(row+1)*gridsize-2);

			// advance position in the grid
			col++;
			// Wrap once the next tile would cross the right edge. Example: width 130, grid 30
			// gives four tiles per row (120 px), and columns becomes 4, matching width/gridsize in
			// roomIndexAt.
			if(((col+1)*gridsize)>width) {
				row++;
				columns=col;
				col=0;
			}
		}
		// When the rooms never fill a row, no wrap set columns, so the partial row's count is
		// used.
		if(columns==0) columns=col;

		// draw "tool tip"
		if(((hoverIndex<rooms.size())&&(hoverIndex>=0))||(selectedIndex>=0)) {
			int size,textWidth;
			FontMetrics metrics;
			Font font;
			int tileRow,tileCol;

			i=hoverIndex;
			if(i<0) i=selectedIndex;
			// Example: index 6 with 4 columns gives row 1, column 2.
			tileRow=i/columns;
			tileCol=i%columns;
			entry=(ToolbarItemSpec)rooms.elementAt(i);
			if(showLabel) {

				// calculate displacement of the text
				font=new Font("Courier",Font.PLAIN,12);
				metrics=getFontMetrics(font);
				size=metrics.getHeight();
				textWidth=metrics.stringWidth(entry.label);
				col=0;
				// col is reused as a negative shift that pulls the label left so its right edge
				// stays inside the canvas width.
				if(((tileCol*gridsize)+textWidth+6)>width) col=width-((tileCol*gridsize)+textWidth+6);

				bufferGraphics.setColor(Color.white);
				bufferGraphics.setFont(font);
				bufferGraphics.fillRect(tileCol*gridsize+col,(tileRow+1)*gridsize,textWidth+4,size);
				bufferGraphics.setColor(Color.black);
				bufferGraphics.drawRect(tileCol*gridsize+col,(tileRow+1)*gridsize,textWidth+4,size);
				bufferGraphics.drawString(entry.label,tileCol*gridsize+2+col,(tileRow+1)*gridsize+size-3);
			}

			// simulate button being pushed
			if((clickState==1)||(selectedIndex>=0)) {
				// The sunken look reverses the bevel colours. The selected tile takes precedence
				// over the hovered one.
				int j=selectedIndex;
				if(j<0) j=hoverIndex;
				tileRow=j/columns;
				tileCol=j%columns;
				entry=(ToolbarItemSpec)rooms.elementAt(j);
				if(entry.image!=null)
					bufferGraphics.drawImage(entry.image,tileCol*gridsize-1,tileRow*gridsize-1,gridsize,gridsize,Color.white,this);
				bufferGraphics.setColor(Color.black);
				bufferGraphics.drawRect(tileCol*gridsize,tileRow*gridsize,gridsize-1,gridsize-1);
				bufferGraphics.setColor(Color.darkGray);
				bufferGraphics.drawLine(tileCol*gridsize+1,tileRow*gridsize+1,(tileCol+1)*gridsize-2,tileRow*gridsize+1);
				bufferGraphics.drawLine(tileCol*gridsize+1,tileRow*gridsize+1,tileCol*gridsize+1,(tileRow+1)*gridsize-2);
				bufferGraphics.setColor(Color.white);
				bufferGraphics.drawLine((tileCol+1)*gridsize-2,tileRow*gridsize+1,(tileCol+1)*gridsize-2,(tileRow+1)*gridsize-2);
				bufferGraphics.drawLine(tileCol*gridsize+1,(tileRow+1)*gridsize-2,(tileCol+1)*gridsize-2,(tileRow+1)*gridsize-2);
			}
			// The press state lasts for one paint, so afterwards only a selection keeps a tile
			// sunken.
			clickState=0;
		}
		// Reset so the next paint recounts the columns; the check above relies on this zero.
		columns=0;

		// display buffer on canvas
		if(backBuffer!=null) g.drawImage(backBuffer,0,0,this);
	}
  }

	/**
	* Mouse events.
	*/
  public void mouseReleased(MouseEvent event) {
	int index=-1;

	// Release acts only when it lands on the same tile the mouse is hovering.
	if(((index=roomIndexAt(event.getX(),event.getY()))>=0)&&(index==hoverIndex)) {

		// executes room if we've received "click count 2" event
		if(openOnRelease) {
			// Cleared before running so one double-click runs the room's command only once.
			openOnRelease=false;
			client.runCommand(((ToolbarItemSpec)rooms.elementAt(index)).command);
			return;
		}
		// hide "tool tip"
		showLabel=false;
		repaint();

		// simulate raising of button
		clickState=2;
	}
  }

	/**
	* Mouse events.
	*/
  public void mousePressed(MouseEvent event) {
	boolean same;
	// Pressing the selected tile again deselects it and disables the edit, delete and send
	// buttons. Send stays enabled while the command field holds text.
	if(hoverIndex>=0) {
		same=(hoverIndex==selectedIndex);
		if(same) selectedIndex=-1;
		else selectedIndex=hoverIndex;

		// enable or disable buttons depending on the selection
		client.editButton.setEnabled(same==false);
		client.deleteButton.setEnabled(same==false);
		client.sendButton.setEnabled(same==false);
		if(client.commandField.getText().length()>0)
			client.sendButton.setEnabled(true);
		 else
			client.sendButton.setEnabled(same==false);
	}

	// if user has pressed "click count 2", execute room; any other press clears a flag left by a
	// double click that was not released on its tile
	openOnRelease=(event.getClickCount()==2);

	// simulate pressing of button
	clickState=1;
	// The label is hidden on press, and mouseMoved shows it again only when the pointer reaches a
	// different tile.
	showLabel=false;
	repaint();
  }

	/**
	* Mouse events.
	*/
  public void mouseMoved(MouseEvent event) {
	int index=-1;

	// check if mouse is over a room
	if((index=roomIndexAt(event.getX(),event.getY()))>=0) {
		// The label is re-enabled only on entering a new tile, not on every move within the same
		// one.
		if(hoverIndex!=index) {
			hoverIndex=index;
			showLabel=true;
		 }
	} else {
	   hoverIndex=-1;
	   showLabel=false;
	}
	repaint();
  }

	/**
	* Mouse events.
	*/
  public void mouseDragged(MouseEvent event) {
  }

	/**
	* Mouse events.
	*/
  public void mouseClicked(MouseEvent event) {
  }

	/**
	* Mouse events.
	*/
  public void mouseEntered(MouseEvent event) {
  }

	/**
	* Mouse events.
	*/
  public void mouseExited(MouseEvent event) {
	// Leaving the canvas clears the hover but keeps the selection.
	hoverIndex=-1;
	repaint();
  }

	/**
	* Returns index of a room in the 'x', 'y' coords on canvas.
	*/
  public int roomIndexAt(int x,int y) {
	Dimension size;
	int width,gridsize,index,tileRow,tileCol;
	size=getSize();
	width=size.width;
    gridsize=40;

	// choose grid resolution based on size of window
	if(width>400) gridsize=50;
	else if(width<200) gridsize=30;
	tileRow=y/gridsize;
	tileCol=x/gridsize;

	// Points left of or above the origin, or in the partial column past the last full tile, return
	// -1.
	if((x>=0)&&(y>=0)&&(((tileCol+1)*gridsize)<=width)) {
		// Example: width 130, grid 30, point (70,40) gives row 1, column 2, so index 1*4+2 = 6. It
		// is -1 if there are fewer than 7 rooms.
		index=tileRow*(width/gridsize)+tileCol;
		if(index>=rooms.size()) return -1;
		 else return index;
	}
	return -1;
  }
}
