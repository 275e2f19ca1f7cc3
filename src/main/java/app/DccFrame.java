package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

public class DccFrame extends Frame implements Runnable, ActionListener, WindowListener
{
   IrcClient irc;
   String nick;
   byte address[];
   String remoteHost;
   int port;
   File file;
   String fileName;
   ProgressCanvas progress;
   static int bufferSize = 512;
   int fileSize;
   Label statusLabel;
   boolean fileGiven = false;
   Button viewButton;
   Thread worker;
   ServerSocket serverSocket;
   Socket socket;
   DataInputStream input;
   DataOutputStream output;
   int mode;
   final static int SEND_MODE = 10;
   final static int RECEIVE_MODE = 11;


   public DccFrame(IrcClient comm, String nickAddr, int mode, File file)
   {
      this.addWindowListener(this);

      setResizable(false);


      this.irc = comm;
      this.nick = nickAddr;
      this.mode = mode;

      if (mode == SEND_MODE)
         progress = new ProgressCanvas("Sent ");
      else
         progress = new ProgressCanvas("Received ");


      Panel top = new Panel();
      top.setLayout(new BorderLayout());
      statusLabel = new Label("Waiting for connection ...");
      top.add("Center", statusLabel);
      viewButton = new Button("View");
      top.add("East", viewButton);
      viewButton.addActionListener(this);
      add("North", top);
      add("Center", progress);

      setSize(400, 200);
      progress.start();

      if (mode == SEND_MODE)
      {
         if (fileGiven = (file != null))
            this.file = file;
         else
            this.file = chooseFile(this, "Load file for DCC send", FileDialog.LOAD, null);

         if (this.file == null)
         {
            setTitle("No file selected for DCC SEND");
            return;
         }
         progress.setTotal((int)this.file.length());
         progress.setProgress(0);

         setTitle("DCC send to " + nickAddr);
      }
      else if (mode == RECEIVE_MODE)
      {
         StringTokenizer parser = new StringTokenizer(nickAddr);
         if (parser.hasMoreTokens())
            this.nick = parser.nextToken();

         viewButton.setEnabled(false);

	 if (parser.hasMoreTokens())
            this.fileName = parser.nextToken();
         setTitle("DCC receive from " + this.nick);
         int numericAddr = 0;
         if (parser.hasMoreTokens())
            numericAddr = (int)Long.parseLong(parser.nextToken());
         address = new byte[4];
         intToBytes(numericAddr, address);
         if (parser.hasMoreTokens())
            this.port = Integer.parseInt(parser.nextToken());
         if (parser.hasMoreTokens())
            fileSize = Integer.parseInt(parser.nextToken());
         progress.setTotal(fileSize);
         statusLabel.setText("Receiving file " + fileName + ":");
      }
      worker = new Thread(this);
      worker.start();
   }


   public void windowClosed(WindowEvent event) { }
   public void windowIconified(WindowEvent event) { }
   public void windowDeiconified(WindowEvent event) { }
   public void windowActivated(WindowEvent event) { }
   public void windowDeactivated(WindowEvent event) { }
   public void windowOpened(WindowEvent event) { }

   public void windowClosing(WindowEvent event)
   {
      if (worker != null)
      {
         // closing the sockets ends the worker's accept, reads and writes
         try
         {
            if (serverSocket != null)
               serverSocket.close();
            if (socket != null)
               socket.close();
         }
         catch (IOException ex) { }
         worker = null;
      }
      dispose();
   }

   public void actionPerformed(ActionEvent event)
   {
      Object source = event.getSource();

      if (source instanceof Button) // View button
      {
         if (irc.dccViewer == null)
         {
            irc.dccViewer = new DccViewerFrame(irc, nick);
            irc.dccViewer.setLocation(this.getLocation().x+20, this.getLocation().y+20);
            irc.dccViewer.pack();
         }
         irc.dccViewer.setVisible(true);
         String fileName = file.getName().toLowerCase();
         if (fileName.endsWith(".jpg") || fileName.endsWith(".gif"))
            irc.dccViewer.loadFile(file, 1);
         else
            irc.dccViewer.loadFile(file, 0);
      }
   }

   public void setVisible(boolean show)
   {
      if (worker == null) // thread is stopped
         dispose();
      else
         super.setVisible(show);
   }

   static public int bytesToInt(byte value[])
   {
      int mask = 0xFF;
      return ((((value[0]&mask) << 8) | (value[1]&mask)) << 8 | (value[2]&mask)) << 8 | (value[3]&mask);
   }

   static public void intToBytes(int i, byte value[])
   {
      value[3] = (byte)(i);
      value[2] = (byte)(i >>> 8);
      value[1] = (byte)(i >>> 16);
      value[0] = (byte)(i >>> 24);
   }

   static public String bytesToAddress(byte value[])
   {
      final int mask = 0xFF;
      return (value[0]&mask) + "." + (value[1]&mask) + "." +
             (value[2]&mask) + "." + (value[3]&mask);
   }

   private static boolean isInside(File dir, File target)
   {
      try
      {
         String base = dir.getCanonicalPath() + File.separator;
         return target.getCanonicalPath().startsWith(base);
      }
      catch (IOException ex)
      {
         return false;
      }
   }

   public static File chooseFile(Frame parent, String title, int mode, String fileName)
   {
      FileDialog fDialog = new FileDialog(parent, title, mode);

      if (fileName != null)
         fDialog.setFile(fileName);
      else if (IRC.lastDirectory != null)
         fDialog.setDirectory(IRC.lastDirectory);

      fDialog.show();

      String file = null;
      String dir = null;
      try
      {
         dir = fDialog.getDirectory();
         file = fDialog.getFile();
         // intercept the last pair ".*" chars for file type string
         // chosen from the dialog
         if (file.endsWith(".*.*"))
            file = file.substring(0, file.length()-4);
         IRC.lastDirectory = dir;
         return new File(dir, file);
      }
      catch (Exception ex)
      {
         if (file != null)
            System.out.println("Error in: " + title);
         return null;
      }
   }

   public void run()
   {
      if (mode == SEND_MODE)
      {
         byte localAddr[] = null;
         if (IRC.firewallEnabled && !irc.directConnection)
         {
            localAddr = irc.resolveHost(nick);
            if (localAddr == null)
            {
               setVisible(false);
               dispose();
               return;
            }
            statusLabel.setText("Waiting for socks server to connect ...");
            socket = IRC.firewallProxy.socks4Bind(localAddr, 6667);
            if (socket == null)
            {
               statusLabel.setText("Failed to open DCC through the socks server");
               return;
            }
            port = ((localAddr[4]&0xFF) << 8) | (localAddr[5]&0xFF);
         }
         else
         {
            try
            {
               // find local address
               localAddr = InetAddress.getLocalHost().getAddress();
            }
            catch (Exception ex)
            {
               statusLabel.setText("Cannot find the local address");
               return;
            }

            try
            {
               serverSocket = new ServerSocket(0);
            }
            catch (Exception ex)
            {
               statusLabel.setText("Failed to open DCC ServerSocket");
               return;
            }
            port = serverSocket.getLocalPort();
         }

         long numericAddr = 0xFFFFFFFFL & bytesToInt(localAddr);

         while (port == 0)
         {
            try
            {
               Thread.sleep(200);
            }
            catch (Exception ex) { }
         }
         irc.serverOutput.println("notice " + nick + " :DCC SEND " + file.getName().trim() + " (size: " + file.length() + ")");
         irc.serverOutput.println("privmsg " + nick + " :\u0001DCC SEND " + file.getName().trim() + " " + numericAddr +
               " " + port + " " + file.length() + "\u0001");
         if (!IRC.firewallEnabled || irc.directConnection)
         {
            try
            {
               socket = serverSocket.accept();
               serverSocket.close();
            }
            catch (Exception ex)
            {
               System.out.println("Server accept exception: " + ex);
               return;
            }
         }
      }
      else if (mode == RECEIVE_MODE)
      {
         if (IRC.firewallEnabled && !irc.directConnection)
         {
            statusLabel.setText("Waiting for socks server to connect ...");
            socket = IRC.firewallProxy.socks4Connect(address, port);
            if (socket == null)
            {
               statusLabel.setText("Cannot connect to your party");
               return;
            }
         }
         else
         {
            try
            {
               socket = new Socket(bytesToAddress(address), port);
            }
            catch (Exception ex)
            {
               statusLabel.setText("Cannot connect to your party");
               return;
            }
         }
      }

      try
      {
         input = new DataInputStream(socket.getInputStream());
         output = new DataOutputStream(socket.getOutputStream());
      }
      catch (IOException ex)
      {
         System.out.println("DCC Server get I/O streams exception: " + ex);
         return;
      }

      byte buf[] = new byte[1024];
      byte ack[] = new byte[4];
      int count = 0;


      if (mode == SEND_MODE)
      {
         FileInputStream fStream = null;
         String fileName = file.getName();

         if (file != null)
         {
            try
            {
               fStream = new FileInputStream(file);
            }
            catch (Exception ex)
            {
               System.out.println("Error opening file: " + file);
            }
         }

         statusLabel.setText("Sending file " + fileName + " ...");
         count = 0;
         int ackNum;
         try
         {
            if (IRC.firewallEnabled && !irc.directConnection)
            {
               byte skipped[] = new byte[8];
               input.readFully(skipped);
            }
            while (socket != null && fStream.available() > 0)
            {
               int chunkSize = fStream.available() >= bufferSize ? bufferSize : fStream.available();
               fStream.read(buf, 0, chunkSize);
               output.write(buf, 0, chunkSize);
               count += chunkSize;

	       // wait until the receiver has acknowledged everything sent so far
	       ackNum = 0;
               while (ackNum < count)
               {
                  try
                  {
                     input.readFully(ack);
                  }
                  catch (Exception ex)
                  {
                     System.out.println("File send ack error");
                     throw ex;
                  }
                  ackNum = bytesToInt(ack);
                }
               progress.setProgress(count);
            }
            progress.setProgress(count);
            output.close();
            fStream.close();
            statusLabel.setText("File " + fileName + " has been sent successfully.");
            if (fileGiven && fileName.substring(0, 3).equalsIgnoreCase("TMP"))
               file.delete();
         }
         catch (Exception ex)
         {
            System.out.println("Read socket error: " + ex);
            statusLabel.setText("File " + fileName + " could not be sent.");
            try
            {
               if (fStream != null)
                  fStream.close();
               socket.close();
            }
            catch (IOException e) { }
         }
      }
      else if (mode == RECEIVE_MODE)
      {
         if (irc.saveToIncoming)
         {
            File dir = new File(IRC.installPath+"incoming");
            if (!dir.exists())
                dir.mkdir();
            file = new File(dir, fileName);
            if (!isInside(dir, file))
            {
               statusLabel.setText("Cannot save file " + fileName + " in the incoming folder");
               file = null;
            }
         }
         else
            file = chooseFile(this, "Save file for DCC send", FileDialog.SAVE, fileName);
         FileOutputStream fTarget = null;
	 if (file != null)
	 {
	    try
            {
               fTarget = new FileOutputStream(file);
            }
            catch (Exception ex)
            {
               System.out.println("Error open file: " + file.getName());
            }

            count = 0;
	 
	    try
            {
               int size = fileSize;
               while (count < size)
               {
                  int i;
                  for (i = 0; socket != null && i < bufferSize && i < size && count < size; i++)
                  {
                     int byteRead = input.read();
                     if (byteRead == -1)
                        throw new EOFException();
                     else
                        buf[i] = (byte)byteRead;
                     count++;
                  }
                  fTarget.write(buf, 0, i);
                  try
                  {
                     intToBytes(count, ack);
                     output.write(ack, 0, 4);
                  }
                  catch (Exception ex)
                  {
                     if (count < size)
                     {
                        System.out.println("Send ack error");
                        throw ex;
                     }
                  }
                  progress.setProgress(count);
               }
               fTarget.close();
               statusLabel.setText("File " + file.getName() + " has been received successfully.");
               viewButton.setEnabled(true);
            }
            catch (Exception ex)
            {
               statusLabel.setText("File " + fileName + " could not be received.");
               try
               {
                  if (fTarget != null)
                     fTarget.close();
               }
               catch (IOException e) { }
            }
         }
         try
         {
            socket.close();
         }
         catch (IOException ex) { }
      }
   }
}
