package app;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.PopupMenu;
import java.awt.Scrollbar;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Draws the owner's lines through its offscreen buffer, scrolled by the owner's scrollbars. The
 * vertical bar counts pixels, so the first line shown is value / lineHeight. A drag selects text.
 */
class TextCanvas extends Canvas implements MouseListener, MouseMotionListener {
  TextPanel owner;
  int       textWidth;   // width of the widest line, in pixels
  int       lineHeight;
  static final int MARGIN= 3;   // lines start 3 pixels in from the left
  private int lastWidth;
  private int lastHeight;
  // The view follows new lines while it shows the last line. lastValue is the vertical value set
  // by refresh, so a different value means the user has scrolled.
  private boolean atBottom= true;
  private int lastValue;
  // selection: anchor and end, as line index and column in the line without color codes
  private int selStartLine= -1;
  private int selStartCol;
  private int selEndLine;
  private int selEndCol;
  private boolean popupShown;

  public TextCanvas( TextPanel owner ) {
    this.owner= owner;
    lineHeight= owner.fontMetrics.getHeight();
    addMouseListener( this );
    addMouseMotionListener( this );
  }

  /**
   *  Plain text is drawn in the owner's text color, unless a foreground was set here. The owner
   *  also reads this color for the code that ends a colored piece.
   */
  public Color getForeground() {
    if( !isForegroundSet() && owner != null && owner.textColor != null )
      return owner.textColor;
    return super.getForeground();
  }

  /**
   *  Sets the scrollbar ranges from the lines and the canvas size. Stays at the bottom unless the
   *  user has scrolled away from it.
   */
  public void refresh() {
    Scrollbar vs= owner.verticalScroll;
    Scrollbar hs= owner.horizontalScroll;
    if( vs == null || hs == null )
      return;
    if( lineHeight <= 0 )
      lineHeight= owner.fontMetrics.getHeight();
    Dimension d= getSize();
    int height= Math.max( d.height, 1 );
    int width= Math.max( d.width, 1 );

    if( vs.getValue() != lastValue )
      atBottom= vs.getValue() >= vs.getMaximum() - vs.getVisibleAmount();
    int max= Math.max( owner.lines.size() * lineHeight, height );
    int value= atBottom ? max - height : Math.min( vs.getValue(), max - height );
    vs.setValues( value, height, 0, max );
    vs.setUnitIncrement( lineHeight );
    vs.setBlockIncrement( Math.max( lineHeight, height - lineHeight ) );
    lastValue= vs.getValue();

    max= Math.max( textWidth + 2 * MARGIN, width );
    hs.setValues( Math.min( hs.getValue(), max - width ), width, 0, max );
    hs.setUnitIncrement( 10 );
    hs.setBlockIncrement( Math.max( 10, width - 30 ) );
  }

  /**
   * Skipping the default background clear avoids flicker, because paint covers the whole area.
   */
  public void update( Graphics g ) {
    paint( g );
  }

  /**
   *  Draws into the owner's offscreen buffer, then copies it; paint(null) only redraws the buffer.
   */
  public void paint( Graphics g ) {
    Dimension d= getSize();
    if( d.width <= 0 || d.height <= 0 )
      return;
    if( owner.offscreenImage == null || lastWidth != d.width || lastHeight != d.height ) {
      owner.offscreenImage= createImage( d.width, d.height );
      if( owner.offscreenImage == null )
        return;   // not displayable yet
      owner.offscreenGraphics= owner.offscreenImage.getGraphics();
      lastWidth= d.width;
      lastHeight= d.height;
      refresh();
    }
    Graphics og= owner.offscreenGraphics;
    FontMetrics fm= owner.fontMetrics;
    Color bg= getBackground();
    Color fg= getForeground();
    if( bg == null )
      bg= Color.white;
    if( fg == null )
      fg= Color.black;
    og.setColor( bg );
    og.fillRect( 0, 0, d.width, d.height );
    og.setFont( owner.font );

    int top= owner.verticalScroll.getValue();
    int left= MARGIN - owner.horizontalScroll.getValue();
    int first= top / lineHeight;
    for( int i= first; i * lineHeight - top < d.height; i++ ) {
      String s;
      try {
        s= (String) owner.lines.elementAt( i );
      } catch( ArrayIndexOutOfBoundsException e ) {
        break;   // past the last line, or lines were purged meanwhile
      }
      int y= i * lineHeight - top;
      drawLine( og, fm, s, left, y + fm.getAscent(), fg );
      drawSelection( og, fm, i, s, left, y );
    }
    if( g != null )
      g.drawImage( owner.offscreenImage, 0, 0, this );
  }

  /**
   *  Draws one line; a code (colorMark, red, green, blue, colorMark) switches the color.
   */
  private void drawLine( Graphics g, FontMetrics fm, String s, int x, int y, Color color ) {
    StringBuffer piece= new StringBuffer();
    char ch;
    g.setColor( color );
    for( int i= 0; i < s.length(); i++ ) {
      // same test as TextPanel.measureWidth
      if( ( ch= s.charAt( i ) ) == owner.colorMark
          && i + 4 < s.length()
          && s.charAt( i + 4 ) == owner.colorMark ) {
        x= drawPiece( g, fm, piece, x, y );
        g.setColor( new Color( s.charAt( i + 1 ) & 0xff, s.charAt( i + 2 ) & 0xff,
                               s.charAt( i + 3 ) & 0xff ) );
        i+= 4;
      } else if( ch != '\n' ) {
        piece.append( ch );
      }
    }
    drawPiece( g, fm, piece, x, y );
  }

  /**
   *  Draws the piece, empties it and returns the x after it.
   */
  private int drawPiece( Graphics g, FontMetrics fm, StringBuffer piece, int x, int y ) {
    if( piece.length() == 0 )
      return x;
    String s= piece.toString();
    g.drawString( s, x, y );
    piece.setLength( 0 );
    return x + plainWidth( fm, s, s.length() );
  }

  /**
   *  Width of the first n characters of a line without codes, summed as measureWidth does.
   */
  private int plainWidth( FontMetrics fm, String s, int n ) {
    int w= 0;
    for( int i= 0; i < n && i < s.length(); i++ )
      w+= fm.charWidth( s.charAt( i ) );
    return w;
  }

  /**
   *  Inverts the selected part of line i.
   */
  private void drawSelection( Graphics g, FontMetrics fm, int i, String s, int left, int y ) {
    int[] sel= selection();
    if( sel == null || i < sel[ 0 ] || i > sel[ 2 ] )
      return;
    String plain= owner.stripColorCodes( s );
    int from= i == sel[ 0 ] ? Math.min( sel[ 1 ], plain.length() ) : 0;
    int to= i == sel[ 2 ] ? Math.min( sel[ 3 ], plain.length() ) : plain.length();
    if( from >= to )
      return;
    int x1= plainWidth( fm, plain, from );
    int x2= plainWidth( fm, plain, to );
    g.setColor( Color.black );
    g.setXORMode( Color.white );
    g.fillRect( left + x1, y, x2 - x1, lineHeight );
    g.setPaintMode();
  }

  /**
   *  Returns { first line, its column, last line, its column }, or null if nothing is selected.
   */
  private int[] selection() {
    if( selStartLine < 0 )
      return null;
    int[] sel;
    if( selStartLine < selEndLine
        || ( selStartLine == selEndLine && selStartCol <= selEndCol ) )
      sel= new int[] { selStartLine, selStartCol, selEndLine, selEndCol };
    else
      sel= new int[] { selEndLine, selEndCol, selStartLine, selStartCol };
    if( sel[ 0 ] == sel[ 2 ] && sel[ 1 ] == sel[ 3 ] )
      return null;
    return sel;
  }

  /**
   *  Returns the selected text without color codes, lines joined by '\n'; "" if none.
   */
  public String getText() {
    int[] sel= selection();
    if( sel == null )
      return "";
    StringBuffer sb= new StringBuffer( "" );
    for( int i= sel[ 0 ]; i <= sel[ 2 ] && i < owner.lines.size(); i++ ) {
      String plain;
      try {
        plain= owner.stripColorCodes( (String) owner.lines.elementAt( i ) );
      } catch( ArrayIndexOutOfBoundsException e ) {
        break;
      }
      int from= i == sel[ 0 ] ? Math.min( sel[ 1 ], plain.length() ) : 0;
      int to= i == sel[ 2 ] ? Math.min( sel[ 3 ], plain.length() ) : plain.length();
      if( i > sel[ 0 ] )
        sb.append( '\n' );
      if( from < to )
        sb.append( plain.substring( from, to ) );
    }
    return sb.toString();
  }

  /**
   *  Index of the line at y, kept within the stored lines; -1 if there are none.
   */
  private int lineAt( int y ) {
    int n= owner.lines.size();
    if( n == 0 || lineHeight <= 0 )
      return -1;
    int i= ( y + owner.verticalScroll.getValue() ) / lineHeight;
    return Math.max( 0, Math.min( i, n - 1 ) );
  }

  /**
   *  Column, in the line without color codes, nearest to x.
   */
  private int columnAt( int line, int x ) {
    String plain;
    try {
      plain= owner.stripColorCodes( (String) owner.lines.elementAt( line ) );
    } catch( ArrayIndexOutOfBoundsException e ) {
      return 0;
    }
    int pos= x + owner.horizontalScroll.getValue() - MARGIN;
    int w= 0;
    for( int i= 0; i < plain.length(); i++ ) {
      int cw= owner.fontMetrics.charWidth( plain.charAt( i ) );
      if( pos < w + cw / 2 )
        return i;
      w+= cw;
    }
    return plain.length();
  }

  /**
   *  Shows the window's popup menu at the click point.
   */
  private void showPopup( MouseEvent e ) {
    popupShown= true;
    Component c= this;
    while( c != null && !( c instanceof Frame ) )
      c= c.getParent();
    PopupMenu menu= null;
    if( c instanceof RoomWindow )
      menu= ( (RoomWindow) c ).displayPopup;
    else if( c instanceof ChatFrame )
      menu= ( (ChatFrame) c ).popupMenu;
    if( menu == null )
      return;
    if( menu.getParent() == null )
      c.add( menu );
    menu.show( this, e.getX(), e.getY() );
  }

  public void mousePressed( MouseEvent e ) {
    popupShown= false;
    if( e.isPopupTrigger() ) {
      showPopup( e );
      return;
    }
    if( e.getButton() != MouseEvent.BUTTON1 )
      return;
    // a click drops the old selection and anchors a new one
    selStartLine= lineAt( e.getY() );
    if( selStartLine >= 0 ) {
      selStartCol= columnAt( selStartLine, e.getX() );
      selEndLine= selStartLine;
      selEndCol= selStartCol;
    }
    repaint();
  }

  public void mouseDragged( MouseEvent e ) {
    if( selStartLine < 0
        || ( e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK ) == 0 )
      return;
    int line= lineAt( e.getY() );
    if( line < 0 )
      return;
    selEndLine= line;
    selEndCol= columnAt( line, e.getX() );
    repaint();
  }

  public void mouseReleased( MouseEvent e ) {
    if( !popupShown
        && ( e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3 ) )
      showPopup( e );
  }

  public void mouseClicked( MouseEvent e ) {
  }

  public void mouseEntered( MouseEvent e ) {
  }

  public void mouseExited( MouseEvent e ) {
  }

  public void mouseMoved( MouseEvent e ) {
  }
}
