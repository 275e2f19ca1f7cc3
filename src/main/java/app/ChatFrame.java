/*
 * Gives IRC chat windows a shared text display, an input field and a recorder that writes the
 * conversation to a log file. Menu and button events arrive at actionPerformed, which picks a
 * target with getTarget (typed text, then the selected text, then logName) and sends CTCP
 * requests, opens DCC windows or starts a whois. While logFile is open, the TextPanel in
 * displayArea writes each line it stores into that file, so the recorder methods only open, seed
 * and close it. logName serves both as the default log file name and as the fallback target.
 */
package app;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Date;

public abstract class ChatFrame extends Frame implements ActionListener {
  IrcClient     connection;
  protected Toolbar toolbar;
  protected TextPanel displayArea;
  protected ChatInputField entryField;
  /**
   * Null while not recording; TextPanel checks this field of its enclosing frame before writing
   * each stored line.
   */
  protected RandomAccessFile    logFile;
  protected String              logName;
  public ChatPopupMenu  popupMenu;


  public ChatFrame( String title ) {
    super( title );
  }


  public ChatFrame() {
  }


  /**
   *  Repaints the text area and draws the given toolbar's hover label on it.
   */
  public void onMessage( Toolbar what ) {
    // update clears and repaints the canvas first, so the hover label drawn afterwards ends up on
    // top; getGraphics creates a new context, which is why it is disposed.
    Graphics g = displayArea.textArea.getGraphics();
    displayArea.textArea.update( g );
    what.drawHoverLabel( g, 8, 8 );
    g.dispose();
  }


  /**
   *  Replaces path separators in a file name with underscores.
   */
  protected String sanitizeFileName( String fn ) {
    // Most names have no separator and are returned unchanged; otherwise every slash or backslash
    // becomes an underscore, so "a/b\c" gives "a_b_c" and the log file stays in one directory.
    if( fn.indexOf( '\\' )<0
    &&  fn.indexOf( '/' )<0 )
      return fn;
    StringBuffer sb= new StringBuffer( "" );
    for( int i= 0; i<fn.length(); i++ ) {
      if( fn.charAt( i ) == '\\'
      ||  fn.charAt( i ) == '/' )
        sb.append( '_' );
      else
        sb.append( fn.charAt( i ) );
    }
    return sb.toString();
  }


  /**
   *  Toggles the recorder; when starting, asks for the log file.
   */
  public void onText( String which ) {
    // Any other command string is ignored; "Recorder" works as a toggle based on whether logFile
    // is open.
    if( which.equals( "Recorder" ) ) {
      if( logFile != null ) {
        try {  logFile.close(); } catch( Exception e ) { }
        logFile= null;
        displayArea.printColored( "Recorder stopped.\n", IRC.greenColor );
      } else {
        File f= null;

        // The dialog suggests logName plus ".log" with separators replaced; cancelling leaves the
        // recorder off.
        f= DccFrame.chooseFile( this, "Recorder", FileDialog.SAVE,
          sanitizeFileName( logName + ".log" ) );
        if( f == null )
          return;
        try {
          logFile= new RandomAccessFile( f, "rw" );
        } catch( Exception e ) {
          displayArea.printColored( "Error open file: " +f.getName()+ "\n", IRC.errorColor );
          return;
        }
        try {
          // Mode "rw" keeps any existing contents, so for a non-empty file the pointer moves to
          // the end and a blank line separates the new session before the current screen text is
          // copied in; later lines come from TextPanel.
          if( logFile.length() > 0 ) {
            logFile.seek( logFile.length() );
            logFile.writeBytes( "\n" );
          }
          logFile.writeBytes( displayArea.getAllText() );
          displayArea.printColored( "Recorder started.\n", IRC.greenColor );
        } catch( Exception e ) {
          System.out.println( "Error to start the recorder." );
        }
      }
    }
  }
  /**
   *  start the recorder without asking for a file name.
   */
  protected void startDefaultRecorder() {
    startRecorder( logName );
  }

  protected void startRecorder( String name ) {
    // With a log already open the same file is kept, and only the started message is printed.
    if( logFile != null ) {
     // already open
    } else {
      File f= null;

      // A null name falls back to tmplog.log, a relative path resolved against the working
      // directory.
      if( name == null )
        name= "tmplog";
      f= new File( sanitizeFileName( name )+ ".log");
      if( f == null )
        return;
      try {
        logFile= new RandomAccessFile( f, "rw" );
        if( logFile.length() > 0 ) {
          logFile.seek( logFile.length() );
          logFile.writeBytes( "\n" );
        }
      } catch( Exception e ) {
        displayArea.printColored( "Error open file: " +f.getName()+ "\n", IRC.errorColor );
        return;
      }
    }
    displayArea.printColored( "Recorder started.\n", IRC.greenColor );
  }


  /**
   *  close the log file.
   *
   */
  protected void stopRecorder( ) {
    if( logFile != null ) {
      try {  logFile.close(); } catch( Exception e ) { }
      logFile= null;
    }
    displayArea.printColored( "Recorder stopped.\n", IRC.greenColor );
  }

  /**
   *  Returns the typed or selected target, falling back to the log name.
   */
  protected String getTarget() {
    // Typed text wins over the selected text; the entry field is cleared only when one of them
    // supplied the target.
    String target= entryField.getText().trim();
    if( target.length() == 0 ) {
      target= displayArea.getCleanedInput();
    }
    if( target != null && target.length() > 0 )
      entryField.setText( "" );
    else {
      if( logName != null )
        target= logName;
      else
        target= "";
    }
    return target;
  }


  public void actionPerformed( ActionEvent event ) {
    Object actor= event.getSource();
    String which= event.getActionCommand();
    // Menu items are identified by their label rather than their action command.
    if( actor instanceof MenuItem )
      which=((MenuItem) actor).getLabel();
    if( which == null )
      return;
    if( which.equals( "Display URL" ) ) {
      String target= getTarget();
      if( target.length() == 0 )
        target=getTarget();
      if( target.length() == 0 ) {
        displayArea.printColored( "Type/select a URL, then use this menu item.\n", IRC.greenColor );
        return;
      }
      if( !target.startsWith( "http://" ) && !target.startsWith( "https://" ))
        target="http://"+target;
      if( ! IRC.openFileExternal( target )) {
        displayArea.printColored( "Access browser failed.\n", IRC.greenColor );
        return;
      }

    } else if( which.equals( "Ping" )
    || which.equals( "Time" )
    || which.equals( "Version" )
    || which.equals( "Finger" )
    || which.equals( "JVM" )
    || which.equals( "OS" )
    || which.equals( "Action" )) {
      String dst, msg;
      String real= null;
      long pingTime= 0;
      // Makes this window the current room of the connection before the request goes out.
      connection.currentRoom= this;
      pingTime= 0;
      boolean isPing= which.equals( "Ping" );
      if( isPing ) {
        // Seconds since the epoch; the request becomes e.g. "PING 12345" and the same value is
        // stored below for this nick.
        pingTime= new Date().getTime()/1000;
      }
      which=which.toUpperCase();  // CTCP commands are upper case
      real= which;
      if( isPing ) {
        which= which+ " "+ String.valueOf( pingTime );
      }
      // handle action
      if( which.equals( "ACTION" )) {
        if( entryField.getText().length() == 0 ) {
          displayArea.printColored( "Type an action, then use menu.\n", IRC.greenColor );
          return;
        }
        msg= entryField.getText();
        // ACTION always goes to logName, never to a typed or selected target, and is echoed
        // locally as "* > text".
        dst= which+ " "+ msg;
        entryField.setText( "" );
        displayArea.appendMessage( "* > "+ msg+ "\n" );
        connection.serverOutput.println( "privmsg "+ logName+ " :\001"+ dst+ "\001" );
      } else {
        dst= getTarget();
        if( dst == null || dst.length() == 0 )
          dst= logName;
        displayArea.printColored( "[CTCP "+ dst+ " "+ real+ "]\n", IRC.greenColor );
        connection.serverOutput.println( "privmsg "+ dst+ " :\001"+ which+ "\001" );
        if( isPing ) {
          // nicks are stored upper case
          int idx= connection.pingNicks.indexOf( dst.toUpperCase() );

          if( idx != -1 ) {
            connection.pingNicks.removeElementAt( idx );
            connection.pingTimes.removeElementAt( idx );
          }
          connection.pingNicks.addElement( dst.toUpperCase() );
          connection.pingTimes.addElement( new Long( pingTime ) );
        }
      }
    } else if( which.substring( 0, 4 ).equals( "DCC ") ) {
      // All three DCC actions need a nick; unlike CTCP there is no fallback to logName.
      String tar= getTarget();
      if( tar == null || tar.length() == 0 ) {
        displayArea.printColored( "You must select a nick before using DCC functions.\n", IRC.greenColor );
        return;
      }
      if( which.equals( "DCC chat" ) ) {
        ChatDialog dialog= new ChatDialog( connection, tar,  ChatDialog.OFFER_MODE );
        // Each DCC window opens 20 pixels right of and below this frame.
        dialog.setLocation( this.getLocation().x +20,
          this.getLocation().y +20 );
        dialog.setVisible( true );
        dialog.entryField.requestFocus();
        // With autoLogAll set, a new chat dialog starts logging under its default name.
        if( connection.autoLogAll ) {
          dialog.startDefaultRecorder();
        }
       } else if( which.equals( "DCC send" ) ) {
        DccFrame dialog= new DccFrame( connection, tar, DccFrame.SEND_MODE, null );
        dialog.setLocation( this.getLocation().x +20,
          this.getLocation().y +20 );
        dialog.setVisible( true );
        dialog.requestFocus();
      } else if( which.equals( "DCC receive" ) ) {
        DccTransferFrame dialog= new DccTransferFrame( connection, tar, DccTransferFrame.MODE_RECEIVE );
        dialog.setLocation( this.getLocation().x +20,
          this.getLocation().y +20 );
        dialog.setVisible( true );
        dialog.requestFocus();
     }
    } else if( which.equals( "Get info" ) ) {
       String tar= getTarget();
       if( tar == null || tar.length() == 0 )
         tar= logName;
       // The whois runs through the room at the connection's current index, not necessarily this
       // window.
       connection.rooms[connection.currentRoomIndex()].whois( tar );
    }
  }
}
