/*
 * Holds a scrollable, color-coded text buffer and renders it through a TextCanvas with vertical
 * and horizontal scrollbars. Text enters through appendMessage or printColored, is split at
 * newlines, highlighted and handed to appendText, which wraps it to the panel width and stores
 * each piece in lines via addWrappedLine. Colors live inside the strings as five-character codes
 * (colorMark, red, green, blue, colorMark), which measureWidth and stripColorCodes skip. The
 * colorCodes buffer is shared by every method that builds a code, so each one fills bytes 1 to 3
 * before use. When the enclosing ChatFrame has an open logFile, each stored line is also written
 * there without color codes.
 */
package app;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Scrollbar;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Vector;

public class TextPanel extends Container
 implements AdjustmentListener, ClipboardOwner {
  IrcClient session;
  ChatFrame     frame;
  RoomWindow    roomWindow;
  /**
   * Set until findParents has looked up the enclosing frame on the first appendMessage.
   */
  boolean       needsInit= true;
  TextCanvas    textArea;
  Font          font;
  FontMetrics   fontMetrics;
  Scrollbar     verticalScroll;
  Scrollbar     horizontalScroll;
  private int maxLines;
  /**
   * Turning this off affects only lines appended later; lines already stored keep their earlier
   * split.
   */
  boolean       wrapLines= true;  // long lines are wrapped to the panel width.
  Image         offscreenImage;
  Graphics      offscreenGraphics;
  Color         textColor= Color.black;
  boolean       ready;
  /**
   * Bytes 0 and 4 stay colorMark; bytes 1 to 3 hold red, green and blue and are overwritten by
   * each method that builds a code.
   */
  private byte[]colorCodes;
  /**
   * True once a wrapped piece contained a color code, so the next piece of the same appendText
   * call starts with that color.
   */
  private boolean colorPending;
  final char    colorMark= '\005';
  /**
   * Stored lines end in a newline when complete; a last line without one is completed by the next
   * appendText.
   */
  Vector  lines; // Contains the lines as strings
  // clipboard support
  Clipboard     clipboard;

  public TextPanel( IrcClient session ) {
    // text panel content: scroll bar and text area.
    this.session= session;
    // Taken as is, without the 10 to 2000 range check of setMaxLines.
    this.maxLines= session.scrollbackLines;
    font= new Font( "TimesRoman", Font.PLAIN, 14 );
    fontMetrics= getFontMetrics( font );
    ready= true;

    lines= new Vector( 100, 20 );
    GridBagLayout layout= new GridBagLayout();
    GridBagConstraints constraints= new GridBagConstraints();
    setLayout( layout );
    // The canvas takes the free space, the vertical bar sits on its right and the horizontal bar
    // below it.
    constraints.gridwidth= -1;
    constraints.gridheight= -1;
    constraints.weightx= 1.0;
    constraints.weighty= 1.0;
    constraints.fill= GridBagConstraints.BOTH;
    textArea= new TextCanvas( this );
    layout.setConstraints( textArea, constraints );
    add( textArea );
    constraints.fill= GridBagConstraints.VERTICAL;
    constraints.weightx= 0.0;
    constraints.weighty= 1.0;
    constraints.gridwidth= GridBagConstraints.REMAINDER;
    constraints.gridheight= GridBagConstraints.RELATIVE;
    verticalScroll= new Scrollbar();
    verticalScroll.addAdjustmentListener( this );
    layout.setConstraints( verticalScroll, constraints );
    add( verticalScroll );
    constraints.fill= GridBagConstraints.HORIZONTAL;
    constraints.weightx= 1.0;
    constraints.weighty= 0.0;
    constraints.gridwidth= GridBagConstraints.RELATIVE;
    constraints.gridheight= GridBagConstraints.REMAINDER;
    horizontalScroll= new Scrollbar( Scrollbar.HORIZONTAL );
    horizontalScroll.addAdjustmentListener( this );
    layout.setConstraints( horizontalScroll, constraints );
    add( horizontalScroll );
    // ISO-8859-1 maps every byte to the char of the same value, so a component of 200 becomes char
    // 200 inside the code.
    colorCodes= new byte[ 5 ];
    colorCodes[ 0 ]= (byte) colorMark;
    colorCodes[ 4 ]= (byte) colorMark;
  }

  /**
   *  Appends a line of text, wrapping it if wrapping is enabled.
   */
  public void appendText( String s ) {
    // Complete lines are expected: appendMessage passes one line at a time, each ending in a
    // newline.
    int i;
    String s1= s;
    // purge the top 10 lines if maximum is exceeded
    if( lines.size() >= maxLines ) {
      for( i= 0; i < 10; i++ )
        lines.removeElementAt( 0 );
      textArea.textWidth= computeMaxWidth();
      int sz= 10 * textArea.lineHeight;
      verticalScroll.setValues( verticalScroll.getValue()-sz,
                                textArea.getSize().height,
                                0, verticalScroll.getMaximum() - sz );
    }

    // If the last stored line has no newline, it is trimmed, joined with the new text and replaced
    // by the result.
    if( lines.size() > 0 ) {
      s1= (String) lines.elementAt( lines.size() - 1 );
      if( s1.charAt( s1.length() - 1 ) != '\n' ) {
        // complete the unfinished last line
        s1= new StringBuffer( s1.trim() ).append( s ).toString();
        lines.removeElementAt( lines.size() - 1 );
      } else
        s1= s;
    }
    // Without wrapping the whole line is stored once and only the canvas width is widened.
    if( !wrapLines ) {
      lines.addElement( s1 );
      int width= measureWidth( s1 );
      if( textArea.textWidth < width ) {
        textArea.textWidth= width;
      }
      if( frame != null
          && frame.logFile != null ) {
        try {
          frame.logFile.writeBytes( stripColorCodes( s1 ) + "\n" );
        } catch( Exception e ) {
        }
      }
      return;
    }
    int end= s1.length();
    int width= 0;
    int lastblank= 0;
    int startPos= 0;
    colorPending= false;
    // Lines are wrapped 30 pixels short of the panel width, so a 330-pixel panel allows 300.
    int dWidth= getSize().width;
    dWidth-= 30;
    for( i= 0; i < end; i++ ) {
      if( s1.charAt( i ) == ' ' ) {
        // A break happens only at a blank once the running width reaches the limit: at the
        // previous blank if one was seen, otherwise at this one, and the width of the emitted part
        // is subtracted.
        if( width >= dWidth ) {
          if( lastblank == 0 ) {
            addWrappedLine( new StringBuffer( s1.substring( startPos, i ) ).append( "\n" ).toString());
            startPos= i + 1;
            width= 0;
          } else {
            addWrappedLine( new StringBuffer( s1.substring( startPos, lastblank ) ).append( "\n" ).toString());
            width-= measureWidth( s1.substring( startPos, lastblank ) );
            startPos= lastblank + 1;
            lastblank= i;
          }
          if( textArea.textWidth < width ) {
            textArea.textWidth= width;
          }
        } else
          lastblank= i;
      }

      width+= fontMetrics.charWidth( s1.charAt( i ) );
    }

    // The rest is stored as one piece, or split at the last blank when it still reaches the limit.
    if( width != 0 ) {
      if( lastblank != 0 && width >= dWidth ) {
        addWrappedLine( s1.substring( startPos, lastblank ) );
        addWrappedLine( s1.substring( lastblank + 1 ) );
      } else
        addWrappedLine( s1.substring( startPos ) );
      if( textArea.textWidth < width ) {
        textArea.textWidth= width;
      }
    }
  }


  /**
   *  Stores one wrapped line, carrying the current color over to it,
   *  and writes it to the log file if recording.
   */
  private void addWrappedLine( String s ) {
    int pos;

    // A continuation piece gets the color of the previous piece in front, so colored text stays
    // colored after a wrap.
    if( colorPending )
      lines.addElement( new StringBuffer( new String( colorCodes, java.nio.charset.StandardCharsets.ISO_8859_1 ) ).append( s ).toString() );
    else
      lines.addElement( s );
    // The last colorMark closes the last code in the piece, so the three chars before it are its
    // red, green and blue.
    if( ( pos= s.lastIndexOf( colorMark ) ) >= 3 ) {	// look for a color change
      colorCodes[ 1 ]= (byte) s.charAt( pos - 3 );
      colorCodes[ 2 ]= (byte) s.charAt( pos - 2 );
      colorCodes[ 3 ]= (byte) s.charAt( pos - 1 );
      colorPending= true;
    }
    if( frame != null
        && frame.logFile != null ) {
      try {
        // stripColorCodes also drops newlines, so exactly one newline is written per stored piece.
        frame.logFile.writeBytes( stripColorCodes( s ) + "\n" );
      } catch( Exception e ) {
      }
    }
  }


  /**
   *  Returns the width of the widest stored line.
   */
  private int computeMaxWidth() {
    int max= 0;
    int w= 0;

    for( int i= 0; i < lines.size(); i++ ) {
      if( ( w= measureWidth( (String) lines.elementAt( i ) ) ) > max )
        max= w;
    }
    return max;
  }


  /**
   *  Returns the pixel width of a line, skipping color codes.
   */
  public int measureWidth( String s ) {
    char ch;
    int width= 0;

    // A colorMark counts as a code only when another one follows four chars later; the five chars
    // then add no width, so a code followed by "hi" measures as "hi".
    for( int i= 0; i < s.length(); i++ ) {
      if( ( ch= s.charAt( i ) ) == colorMark
          && i + 4 < s.length()
          && s.charAt( i + 4 ) == colorMark ) {
        i+= 4;
      } else {
        width+= fontMetrics.charWidth( ch );
      }
    }
    return width;
  }

  /**
   *  Returns the line without color codes and line breaks.
   */
  public String stripColorCodes( String s ) {
    char ch;
    StringBuffer sb;
    sb= new StringBuffer( "" );
    // Uses the same five-char code rule as measureWidth and also drops every newline.
    for( int i= 0; i < s.length(); i++ ) {
      if( ( ch= s.charAt( i ) ) == colorMark
          && i + 4 < s.length()
          && s.charAt( i + 4 ) == colorMark ) {
        i+= 4;
      } else {
        if( ch != '\n' )
          sb.append( ch );
      }
    }
    return sb.toString();
  }


  public boolean setWrap( boolean flag ) {
    wrapLines= flag;
    // Wrapped lines were limited to the panel width, so turning wrapping off recomputes the width
    // from the widest stored line for horizontal scrolling.
    if( !flag ) {
      textArea.textWidth= computeMaxWidth();
    }
    textArea.repaint();
    return flag;
  }


  public void setFont( Font font ) {
    this.font= font;
    fontMetrics= getFontMetrics( font );
    // The canvas line height follows the font so scrolling and purging use the new row size.
    textArea.lineHeight= fontMetrics.getHeight();
    repaint();
  }


  public Font getFont() {
    return font;
  }


  protected void findParents() {
    needsInit= false;
    // find parent frames once
    Component c;
    // Walks up the parents until the first ChatFrame; frame stays null when the panel has no such
    // ancestor, and roomWindow is set only when that frame is a RoomWindow.
    for( c= this; c != null && ! ( c instanceof ChatFrame ); c= c.getParent() ) {
    }
    frame= (ChatFrame) c;
    if( c instanceof RoomWindow )
      this.roomWindow= (RoomWindow) c;
  }

  /**
   *  Highlights the text and appends it line by line.
   */
  public void appendMessage( String s ) {
    int nlIndex= 0;
    int lastNlIndex= 0;

    // Parents are looked up here rather than in the constructor because a component has no parent
    // before it is added to a container.
    if( needsInit )
      findParents();
    String text= highlightText( s, session.highlightNick, session.highlightColor );
    // Each piece up to and including a newline goes to appendText; text after the last newline is
    // not appended, and a final bare newline is skipped, so "a\n\n" stores only "a\n".
    while( ( nlIndex= text.indexOf( '\n', lastNlIndex ) ) >= 0 ) {
      if( lastNlIndex < text.length() - 1 ) {
        appendText( text.substring( lastNlIndex, nlIndex + 1 ) );
      }
      lastNlIndex= nlIndex + 1;
    }
    if( textArea != null ) {
      textArea.refresh();
      textArea.repaint();
    }
  }


  /**
   *  Appends text in the given color, then switches back to the foreground color.
   */
  public void printColored( String s, Color color ) {
    // Builds a code for the requested color, then refills the buffer with the canvas foreground
    // (black if unset) for the closing code after the text.
    colorCodes[ 1 ]= (byte) color.getRed();
    colorCodes[ 2 ]= (byte) color.getGreen();
    colorCodes[ 3 ]= (byte) color.getBlue();

    String c1= new String( colorCodes, java.nio.charset.StandardCharsets.ISO_8859_1 );

    Color c= textArea.getForeground();
    if( c == null )
      c= Color.black;
    colorCodes[ 1 ]= (byte) c.getRed();
    colorCodes[ 2 ]= (byte) c.getGreen();
    colorCodes[ 3 ]= (byte) c.getBlue();
    appendMessage( new StringBuffer( c1 ).append( s ).append( new String( colorCodes, java.nio.charset.StandardCharsets.ISO_8859_1 ) ).toString() );
  }


  /**
   *  Appends the text; the colors are ignored.
   */
  public void printColoredBackground( String s, Color color1, Color color2 ) {
    appendMessage( s );
  }


  /**
   *  Marks every case-insensitive occurrence of toMatch in the given color.
   */
  public String highlightText( String s, String toMatch, Color c ) {
    int idx= 0;

    int ix= 0;
    String lower= s.toLowerCase();
    String match= toMatch.toLowerCase();
    StringBuffer sb= new StringBuffer( "" );
    int i;

    // an empty match would never advance
    while( match.length() > 0 && ( idx= lower.indexOf( match, ix ) ) >= 0 ) {
      colorCodes[ 1 ]= (byte) c.getRed();
      colorCodes[ 2 ]= (byte) c.getGreen();
      colorCodes[ 3 ]= (byte) c.getBlue();
      // Index of the first color code anywhere in the line; after each match that code is
      // repeated, or a black code is used when none fits.
      i= lower.indexOf( colorMark );
      // For s "Hi Bob" and toMatch "bob" the result is "Hi ", a code in c, "Bob", then the
      // restoring code; the matched text keeps its original case.
      sb.append( new StringBuffer( s.substring( ix, idx ) ).append( new String( colorCodes, java.nio.charset.StandardCharsets.ISO_8859_1 ) ).toString() );
      ix= idx+ match.length();
      sb.append( s.substring( idx, ix  ) );
      if( i >= 0 && i + 5 <= s.length() ) {
        sb.append( s.substring( i, i+5  ) );
      } else {
        colorCodes[ 1 ]= (byte) Color.black.getRed();
        colorCodes[ 2 ]= (byte) Color.black.getGreen();
        colorCodes[ 3 ]= (byte) Color.black.getBlue();
        sb.append( new String( colorCodes, java.nio.charset.StandardCharsets.ISO_8859_1 ) );
      }
    }
    sb.append( s.substring( ix ) );
    return sb.toString();
  }


  /**
   *  Returns the selection without surrounding angle brackets or quotes.
   */
  public String getCleanedInput() {
    // Removes one leading angle bracket, one trailing angle bracket, then one quote at each end,
    // so "<nick>" and "'nick'" both give "nick".
    String s= getInput().trim();

    if( s.length() > 0 ) {
      if( s.charAt( 0 ) == '<' )
        s= s.substring( 1 );
      if( s.endsWith( ">" ) )
        s= s.substring( 0, s.length() - 1 );
      if( s.startsWith( "'" ) )
        s= s.substring( 1 );
      if( s.endsWith( "'" ) )
        s= s.substring( 0, s.length() - 1 );
    }
    return s;
  }


  public void adjustmentValueChanged( AdjustmentEvent evt ) {
    Component c= (Component) evt.getSource();

    // For these scroll actions on either scrollbar the canvas recomputes its view and repaints.
    switch( evt.getAdjustmentType() ) {
        case AdjustmentEvent.BLOCK_DECREMENT:	// PageUp
        case AdjustmentEvent.BLOCK_INCREMENT:	// PageDn
        case AdjustmentEvent.TRACK:	// drag the bar
        case AdjustmentEvent.UNIT_DECREMENT:	// Up
        case AdjustmentEvent.UNIT_INCREMENT:	// Dn
        if( c instanceof Scrollbar ) {
          // refresh text and image
          textArea.refresh();
          textArea.repaint();
        }
        break;

        default:	// ignore
        break;
    }
  }

  public void clear( String chan ) {
    lines.removeAllElements();
    // With no lines left the content width falls back to the visible canvas width.
    textArea.textWidth= textArea.getSize().width;
    textArea.repaint();
  }

  public String getAllText() {
    StringBuffer sb= new StringBuffer( "" );
    // Rebuilds plain text from the stored lines, one newline each; onText in ChatFrame copies this
    // into a newly opened log.
    for( int i= 0; i < lines.size(); i++ )
      sb.append( stripColorCodes( (String) lines.elementAt( i ) ) + "\n" );
    return sb.toString();
  }

  public void setScrollLocked( boolean how ) {
  }

  /**
   *  Returns the text area's current selection.
   */
  public String getInput() {
    return textArea.getText();
  }

///////// code to work with the clipboard ///////////////////////////////


  /**
   * transfers current selection to the clipboard.
   */
  public void copyToClipboard( String chan ) {
    // get clipboard
    if( clipboard == null )
      clipboard= getToolkit().getSystemClipboard();
    // get current selection
    String selectedText= null;
    selectedText= getInput();
    // An empty selection leaves the clipboard unchanged; this panel is registered as owner, and
    // failures are only printed.
    if( selectedText.length() == 0 )
      return;	// no selection

    StringSelection sl= new StringSelection( selectedText );
    try {
      clipboard.setContents( sl, this );
    } catch( Exception e ) {
      System.out.println( "clipboard e=" + e );
    }
  }

  // required by the ClipboardOwner interface.
  public void lostOwnership( Clipboard clipboard, Transferable contents ) {
    // we don't care
  }


//- control max lines of text //////////////////////////////////////////////

  /**
   * set maximum number of lines in the session window.
   */
  public void setMaxLines( int maxLines ) {
    // Values outside 10 to 2000 are ignored; the minimum of 10 covers the ten lines appendText
    // removes at once.
    if( maxLines >= 10
        && maxLines <= 2000 )
      this.maxLines= maxLines;
  }

  /**
   * get the maximum number of lines allowed in the session window.
   */
  public int getMaxLines() {
    return maxLines;
  }
}
