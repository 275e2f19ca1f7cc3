/*
 * Builds a window for a private conversation with one nick. It holds a toolbar with a record item,
 * a text display and a query-mode input field, and takes its fonts and colors from the
 * connection's shared settings. When a room is current, that room's display and entry backgrounds
 * replace the defaults. On closing, the frame hides, stops its recorder, removes itself from the
 * connection's privateChats list and disposes.
 */
package app;

import java.awt.Color;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class PrivateChatFrame extends ChatFrame implements WindowListener, IrcEventSink
{
   public PrivateChatFrame(IrcClient comm, String nick)
   {
      // The title shows the nick together with the user mask the connection reports for it.
      super("Private chat with " + nick + " (@" + comm.getUserMask(nick) + ")");
      this.addWindowListener(this);
      this.connection = comm;
      this.logName = nick;

      displayArea = new TextPanel(this.connection);
      displayArea.setScrollLocked(false);
      displayArea.setFont(this.connection.fonts[2]);
      displayArea.setBackground(this.connection.colors[2]);
      displayArea.textColor = this.connection.textColor;

      entryField = new ChatInputField(this.connection, ChatInputField.MODE_QUERY);
      entryField.setFont(this.connection.fonts[3]);
      entryField.setBackground(this.connection.colors[3]);

      int index = -1;
      // A negative index means no room is current, and then the connection's default colors stay
      // in place.
      if ((index = connection.currentRoomIndex()) >= 0)
      {
         displayArea.textArea.setBackground(connection.rooms[index].displayArea.textArea.getBackground());
         entryField.setBackground(connection.rooms[index].entryField.getBackground());
      }

      add(popupMenu = new ChatPopupMenu(this));
      toolbar = new Toolbar(this);
      toolbar.setItemSize(22);
      toolbar.setLabelBackground(new Color(255, 255, 170));
      toolbar.addItem("gif/record.gif|Recorder|Record");
      toolbar.repaint();

      add("North", toolbar);
      add("Center", displayArea);
      add("South", entryField);
      setSize(340, 260);
   }

   public void windowClosed(WindowEvent event) { }
   public void windowIconified(WindowEvent event) { }
   public void windowDeiconified(WindowEvent event) { }
   public void windowActivated(WindowEvent event) { }
   public void windowDeactivated(WindowEvent event) { }
   public void windowOpened(WindowEvent event) { }

   public void windowClosing(WindowEvent event)
   {
      setVisible(false);
      stopRecorder();
      // Entries are matched by identity, so only references to this frame are removed from the
      // list.
      for (int i = 0; i < connection.privateChats.size(); i++)
         if (this == (PrivateChatFrame)connection.privateChats.elementAt(i))
            connection.privateChats.removeElementAt(i);
      this.dispose();
   }
}
