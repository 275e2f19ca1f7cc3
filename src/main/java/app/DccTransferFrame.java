package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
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
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * Window for one DCC file transfer in either direction; the socket work runs on its own thread so
 * the frame stays responsive.
 */
public class DccTransferFrame extends Frame implements Runnable,
		ActionListener,WindowListener 
{
	IrcClient client;
	String nick;
	byte[] addressBytes;
	String extra;
	int port;
	File file;
	String fileName;
	ProgressCanvas progress;
	/**
	 * Bytes per chunk. The sender waits for an acknowledgement after each chunk, and the receiver
	 * acknowledges after each chunk of up to this size.
	 */
	static int blockSize=512;
	int fileSize;
	Label statusLabel;
	Button viewButton;
	Thread thread;
	ServerSocket serverSocket;
	Socket  socket;
	DataInputStream input;
	DataOutputStream output;
	int mode;
	static final int MODE_RECEIVE=20;
	static final int MODE_SEND  =21;

	public DccTransferFrame(IrcClient client, String nick, int mode)
	{
		addWindowListener(this);
		setResizable(false);
		
		this.client=client;
		this.nick=nick;
		this.mode=mode;
		// Progress display prefix depends on transfer direction
		if (mode==MODE_SEND)
		{
			progress=new ProgressCanvas("Sent ");
		}
		else	
		{
			progress=new ProgressCanvas("Received ");
		}

  		Container panel=new Panel();
		panel.setLayout(new BorderLayout());
		statusLabel=new Label("Waiting for connection ...");
		panel.add("Center",statusLabel);
		panel.add("East",viewButton=new Button("View"));
		viewButton.addActionListener(this);
		add("North",panel);
		add("Center",progress);
		setSize(400,200);
		progress.start();

		if (mode==MODE_SEND)
		{
			file=DccFrame.chooseFile(this,
				"File for DCC send",
				FileDialog.LOAD,
				null);
			if (file==null)
			{
				setTitle ("No file selected for DCC RECEIVE");
				dispose();
				return;
			}

	  		// In send mode the nick string carries the nick, the peer's address as unsigned
	  		// decimal, and the port, separated by spaces. The first token replaces the nick.
	  		StringTokenizer tokenizer=new StringTokenizer(nick);
			if (tokenizer.hasMoreTokens())
				this.nick=tokenizer.nextToken();
				
			setTitle ("DCC send to "+this.nick);
			
			progress.setTotal((int)file.length());
			progress.setProgress(0);

			// Get the receiving user's reported ip address
			int ipInfo=0;
			if (tokenizer.hasMoreTokens())
				ipInfo=(int)Long.parseLong(tokenizer.nextToken());

			addressBytes=new byte[4];
			DccFrame.intToBytes(ipInfo,addressBytes);

			// Port on which the receiving user waits for the connection
			if (tokenizer.hasMoreTokens())
				port=Integer.parseInt(tokenizer.nextToken());
		}
		else if (mode==MODE_RECEIVE)
		{
			String fn="Unknown";
			// View stays disabled until a file has been fully received.
			viewButton.setEnabled(false);
			setTitle ("DCC receive from "+this.nick);
			statusLabel.setText ("Receiving file "+fn+":");
			progress.start();
			progress.setTotal(1);
			progress.setProgress(0);
		}
		thread=new Thread(this);
		thread.start();
	}

	public void windowClosed(WindowEvent event)
	{
	}

	public void windowIconified(WindowEvent event)
	{
	}

	public void windowDeiconified(WindowEvent event)
	{
	}

	public void windowActivated(WindowEvent event)
	{
	}

	public void windowDeactivated(WindowEvent event)
	{
	}

	public void windowOpened(WindowEvent event)
	{
	}

	public void windowClosing(WindowEvent event)
	{
		if (thread!=null)
		{
			// Closing the sockets ends the transfer thread's accept, reads and writes before the
			// frame goes away.
			try
			{
				if (serverSocket!=null)
					serverSocket.close();
				if (socket!=null)
					socket.close();
			}
			catch (Exception ex)
			{
			}
			thread=null;
		}
		dispose();
	}

	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() instanceof Button)
		{
			// Create DccViewer if we need to
			if (client.dccViewer==null)
			{
				// One viewer is shared through the client; it is created on first use and reused
				// afterwards.
				client.dccViewer=new DccViewerFrame(client,nick);
				client.dccViewer.setLocation(getLocation().x+20,
					getLocation().y+20);
				client.dccViewer.pack();
			}
			
			client.dccViewer.setVisible(true);
	  		String name=file.getName().toLowerCase();
			// 1 shows the file as an image, 0 as text
			if ((name.endsWith(".jpg")) || (name.endsWith(".gif")))
				client.dccViewer.loadFile(file,1);
			else
				client.dccViewer.loadFile(file,0);
		}
	}
						
	public void run()
	{
		// MODE_RECEIVE:
		// First create server socket, and report our address and port
		// to the original sender
		// Second when connected, read the file header and choose
		// the local file to write
		// MODE_SEND:
		// First contact the original receiver
  		if (mode==DccTransferFrame.MODE_RECEIVE)
  		{
			// Create a server side socket
			// and send its ip address and port to the
			// contacting party
			byte localIp[]=null;
			
			if ((IRC.firewallEnabled) && (!client.directConnection))
			{
				// pass through firewall
				localIp=client.resolveHost(nick);
				if (localIp==null)
				{
					setVisible(false);
					dispose();
					return;
				}
				statusLabel.setText (
					"Waiting for socks server to connect ...");
				socket=IRC.firewallProxy.socks4Bind(localIp,6667);
				if (socket==null)
				{
					statusLabel.setText (
						"Failed to open DCC through the socks server");
					return;
				}
				// Behind the firewall, bytes 4 and 5 of the looked-up address give the port in
				// big-endian order, e.g. 0x1A,0x0B gives 6667. The array needs at least 6 bytes.
				port=(((localIp[4]&0xff)<<8)|
					((localIp[5]&0xff)));
			}
			else
			{
				// Do it normal way
				try 
				{
	    			localIp=InetAddress.getLocalHost().getAddress();
				} 
				catch (Exception ex) 
				{
					statusLabel.setText ("Cannot find the local address");
					return;
				}

				try 
				{
					// Port 0 lets the system pick a free port, which is read back below.
					serverSocket =new ServerSocket(0); // auto port
				} 
				catch (Exception ex)
				{
					statusLabel.setText (
					  "Failed to open DCC ServerSocket");
					return;
				}
				port=serverSocket.getLocalPort();
			}
		
			// send our address to the sender so it can connect back to us
			long numericAddr=0xffffffffL&DccFrame.bytesToInt(localIp);

			// The offer must not go out with port 0, so this polls every 200 ms until a port is
			// known.
			while (port==0)
		    	{
				try 
				{
					Thread.sleep(200);
				}
				catch(Exception e)
				{
				}
			}
			client.serverOutput.println("notice "+nick+" :DCC RECEIVE Unknown");
			// A CTCP offer wrapped in \001 that carries our address and port, so the peer connects
			// back to us.
			client.serverOutput.println (
			  "privmsg "+nick+" :\001DCC RECEIVE Unknown "+
			  numericAddr+" "+port+"\001");

			// In firewall mode the socket already came from the proxy bind, so there is nothing to
			// accept.
			if ((!IRC.firewallEnabled) || (client.directConnection))
			{
				// Now wait for connection and accept it.
				try
				{
					socket=serverSocket.accept();
					serverSocket.close();
				} 
				catch (Exception ex)
				{
					System.out.println("Server accept exception: "+ex);
					return;
				}
			}
		} 
		else if (mode==DccTransferFrame.MODE_SEND)
		{
			if ((IRC.firewallEnabled) && (!client.directConnection))
			{
				statusLabel.setText ("Waiting for socks server to connect ...");
				socket=IRC.firewallProxy.socks4Connect(addressBytes,port);
				if (socket==null)
				{
					statusLabel.setText("Cannot connect to your party");
					return;
				}
			}
			else
			{
				try
				{
					socket=new Socket(DccFrame.bytesToAddress(addressBytes),port);
				}
				catch (Exception ex)
				{
					statusLabel.setText("Cannot connect to your party");
					return;
				}
			}
		}
		// Should have a live socket at this point
		try
		{
			input=new DataInputStream(socket.getInputStream());
			output=new DataOutputStream(socket.getOutputStream());
		}
		catch (Exception ex)
		{
			System.out.println("DCC Server get I/O streams exception: "+ex);
			return;
		}
				
		// One buffer is reused for every chunk; it must hold at least blockSize bytes.
		byte buf[]=new byte[1024];
		// Holds the 4-byte cumulative byte count used as the acknowledgement.
		byte ack[]=new byte[4];
		int position=0;
		
		if (mode==MODE_SEND)
		{
			// Open the initial file
			FileInputStream inputStream=null;
			String name=file.getName();
			int total=0;
			if (file!=null)
			{
				try
				{
					inputStream=new FileInputStream(file);
				}
				catch (Exception ex)
				{
					System.out.println("Error opening file: "+file);
				}
			}
			statusLabel.setText("Sending file "+name+" ...");
			fileName=name;
			total=0;
			progress.start();
			try
			{
				// header identification followed by file name and 
				// size (LF terminated)
				new PrintWriter(output,true).println("DCC_RECEIVE "+
					name+" "+file.length());

				while ((socket!=null)&&(inputStream.available()>0))
				{
					// Each chunk is the smaller of blockSize and what the file still reports as
					// available.
					int bytesToRead=(inputStream.available()>=
						blockSize)?(blockSize):(inputStream.available());
						
					inputStream.read(buf,0,bytesToRead);
					output.write(buf,0,bytesToRead);
					total+=bytesToRead;
					
					// wait until the receiver acknowledges all bytes sent
					for (position=0;position<total;)
					{
						try
						{
							// Read the acknowledged byte count
							input.readFully(ack);
							position=DccFrame.bytesToInt(ack);
						}
						catch (Exception ex)
						{
							System.out.println("File send ack error");
							throw ex;
						}
					}
					progress.setProgress(total);
				}
				progress.setProgress(total);
				output.close();
				inputStream.close();
				statusLabel.setText ("File "+
					name+" has been sent successfully.");
			} 
			catch (Exception ex)
			{
				System.out.println("Read socket error: "+ex);
				statusLabel.setText ("File "+name+" could not be sent.");
				try
				{
					if (inputStream!=null)
						inputStream.close();
					socket.close();
				}
				catch (Exception e)
				{
				}
				return;
			}
			return;
		}
		else if (mode==MODE_RECEIVE)
		{
			// Grab the file information
			int count;

			StringBuffer b=new StringBuffer("");
			int ch=0;

			try
			{
				if ((IRC.firewallEnabled) &&(!client.directConnection))
				{
					// read dummy socks header if present
					byte temp[]=new byte[8];
					input.readFully(temp);
				}

				// the first 12 characters should contain "DCC_RECEIVE"
				for (count=0;count<12;count++)
				{
					if ((ch=input.readUnsignedByte())!='\n') // skip LF
						b.append((char)ch);
				}
				if ((count>=12)&&(b.toString().indexOf("DCC_RECEIVE")>=0))
				{
					// Get file name and size
					StringBuffer restOfLine=new StringBuffer("");
					count=0;
					ch=0;

					// Reads up to the line feed; the first token is the file name and the second
					// is the size.
					for (count=0;ch!='\n';)
					{
						if ((ch=input.readUnsignedByte())!='\n')
							restOfLine.append((char)ch);
						count++;
					}
					StringTokenizer tokenizer=
						new StringTokenizer(restOfLine.toString());
					if(tokenizer.hasMoreTokens())
					{
						fileName=tokenizer.nextToken();
					}
					statusLabel.setText ("Receiving file "+fileName+":");
					if (tokenizer.hasMoreTokens())
					{
						// If no size is given, fileSize stays 0 and the copy loop below does not
						// run.
						fileSize=Integer.parseInt(tokenizer.nextToken());
						progress.setTotal(fileSize);
					}
				}
			}			
			catch (Exception ex)
			{
				System.out.println("Error when reading file header");
				try
				{
					socket.close();
				}
				catch (Exception e)
				{
				}
				return;
			}
			
			// Choose local file to create
			file=DccFrame.chooseFile(this,"File for DCC send",
				FileDialog.SAVE,
				fileName);
			FileOutputStream outputStream=null;
	
			if (file!=null)
			{
				try
				{
					outputStream=new FileOutputStream(file);
				}
				catch (Exception ex)
				{
					System.out.println("Error open file: "+
						file.getName());
				}
			}

			int pos=0;
			int totalToRead=fileSize;
			position=0;
			
			try
			{
				while (pos<totalToRead)
				{
					// Fills one chunk, stopping at blockSize bytes or at the announced size; an end
					// of stream before that fails the transfer.
					for (;(socket!=null)&&(position<blockSize)&&
						(pos<totalToRead);)
					{
						// Read a byte
						if ((ch=input.read())==-1)
							throw new EOFException();
					
						buf[position]=(byte)ch;
						pos++;
						position++;
					}

					outputStream.write(buf,0,position);
				
					// write an integer to the output stream
					try
					{
						// Acknowledges the running total rather than the chunk length, which is
						// what the sender's wait loop compares against.
						DccFrame.intToBytes(pos,ack);
						output.write(ack,0,4);
					}
					catch (Exception ex)
					{
						// A failed acknowledgement after the last byte is ignored, since the
						// transfer is already complete.
						if (pos<totalToRead)
						{
							System.out.println("Receive ack error");
							throw ex;
						}
					}
					progress.setProgress(pos);
					position=0;
				}
				outputStream.close();
				socket.close();
				statusLabel.setText ("File "+file.getName()+
					" has been received successfully.");
				viewButton.setEnabled(true);
			}
			catch (Exception ex)
			{
				statusLabel.setText ("File "+fileName+" could not be received.");
				try
				{
					if (outputStream!=null)
						outputStream.close();
					socket.close();
				}
				catch (Exception e)
				{
				}
				return;
			}
		}
	}
}
