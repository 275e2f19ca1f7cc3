package app;

import java.awt.Color;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class PrivateChatFrame extends ChatFrame implements WindowListener, IrcEventSink
{
   public PrivateChatFrame(IrcClient comm, String nick)
   {
      super("Private chat with " + nick + " (@" + comm.getUserMask(nick) + ")");
      this.addWindowListener(this);
      this.client = comm;
      this.nick = nick;

      chatArea = new TextPanel(this.client);
      chatArea.setScrollLocked(false);
      chatArea.setFont(this.client.fonts[2]);
      chatArea.setBackground(this.client.colors[2]);
      chatArea.textColor = this.client.textColor;

      inputField = new ChatInputField(this.client, 2);
      inputField.setFont(this.client.fonts[3]);
      inputField.setBackground(this.client.colors[3]);

      // When a channel is found, its current background colours replace the configured colours set
      // above; otherwise the configured ones stay.
      int index = -1;
      if ((index = client.findChannelIndex()) >= 0)
      {
         chatArea.textArea.setBackground(client.channels[index].chatArea.textArea.getBackground());
         inputField.setBackground(client.channels[index].inputField.getBackground());
      }

      add(nickList = new ChatPopupMenu(this));
      toolBar = new Toolbar(this);
      toolBar.setItemSize(22);
      toolBar.setColor(new Color(255, 255, 170));
      toolBar.addItem("gif/record.gif|Recorder|Record");
      toolBar.repaint();

      add("North", toolBar);
      add("Center", chatArea);
      add("South", inputField);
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
      // The recorder is stopped before the frame is disposed.
      stopRecorder();
      // Drops this frame from the client's list of private chats so it is no longer looked up
      // there.
      for (int i = 0; i < client.privateChats.size(); i++)
         if (this == (PrivateChatFrame)client.privateChats.elementAt(i))
            client.privateChats.removeElementAt(i);
      this.dispose();
   }
}
