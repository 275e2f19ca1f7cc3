/*
 * Shows a resizable window for browsing chat rooms on the server of an IrcClient session and
 * joining one. The Get list button resets the session's list offset and keyword filter and sends a
 * list command; the frame adds no rows itself, so rows reach roomList from elsewhere. Selecting a
 * row enables Join, and Join or a double click parses the room name from the selected row and
 * passes it to the session's Join command.
 */
package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class RoomListFrame extends Frame implements ActionListener, ItemListener, WindowListener 
{
	Label headerLabel;
	List roomList;
	TextField keywordField;
	Button getListButton;
	Button joinButton;
	Button closeButton;
	IrcClient session;

	public RoomListFrame(IrcClient session) 
	{
		super("Rooms available");
		addWindowListener(this);
		
		this.session = session;
  		setResizable(true);
		Container mainPanel = new Panel();
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		mainPanel.setLayout(gridbag);
		headerLabel = new Label("Double click a room to join: ",Label.CENTER);
		headerLabel.setFont(new Font("Helvetica", Font.BOLD, 14));
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(headerLabel, constraints);
		mainPanel.add(headerLabel);
		// Eight visible rows and single selection; the action listener receives double clicks and
		// the item listener drives the Join button.
		roomList = new List(8, false);
		roomList.setFont(new Font("TimesRoman",Font.PLAIN,14));
		roomList.addActionListener(this);
		roomList.addItemListener(this);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weighty = 1.0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(roomList, constraints);
		mainPanel.add(roomList);
		Label keywordLabel = new Label("Keyword in room name or topic: ",Label.RIGHT);
		keywordLabel.setFont(new Font("Helvetica",Font.PLAIN,14));
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		// RELATIVE places the label in the next-to-last column, so the text field, given REMAINDER
		// below, ends the same row.
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		gridbag.setConstraints(keywordLabel, constraints);
		mainPanel.add(keywordLabel);
		keywordField = new TextField(10);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(keywordField, constraints);
		keywordField.setFont(new Font("TimesRoman",Font.PLAIN,14));
		mainPanel.add(keywordField);
		Container buttonPanel = new Panel();
		getListButton = new Button("Get list");
		getListButton.addActionListener(this);
		getListButton.setFont(IRC.buttonFont);
		buttonPanel.add(getListButton);
		joinButton = new Button("Join");
		joinButton.addActionListener(this);
		joinButton.setFont(IRC.buttonFont);
		joinButton.setEnabled(false);
		buttonPanel.add(joinButton);
		closeButton = new Button("Close");
		closeButton.addActionListener(this);
		closeButton.setFont(IRC.buttonFont);
		buttonPanel.add(closeButton);
		setLayout(new BorderLayout());
		add("Center", mainPanel);
		add("South", buttonPanel);
		pack();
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
		setVisible(false);
		dispose();
	}

	public void actionPerformed(ActionEvent event) 
	{
		if ((event.getSource() instanceof Button) &&
			((Button)event.getSource() == getListButton))
		{
			// Starting a new listing resets the session's paging offset and filter; the keyword is
			// stored trimmed and uppercased, e.g. " java " becomes "JAVA".
			session.listOffset = 0;
			roomList.removeAll();
			session.listKeyword = keywordField.getText().trim().toUpperCase();
			
			// Without a server connection the list is only cleared and no request goes out.
			if (session.serverOutput != null) 
			{
				// Servers flagged as extended get the range form of the list command; all others
				// get a bare list.
				if (session.extendedList) 
				{
					session.serverOutput.println("list <1000,>0");
				} 
				else 
				{
					session.serverOutput.println("list ");
				}
			}
		} 
		else 
		{
			// A double click on the list or Close hides the frame; Join leaves it open. Close joins
			// nothing.
			if (event.getSource() != joinButton)
			{
				setVisible(false);
			}
			if (event.getSource() == closeButton)
			{
				return;
			}
  			String s = roomList.getSelectedItem();
			if (s != null)
			{
				// Rows are expected as a name, a space, then a parenthesised part; a row without a
				// parenthesis joins nothing.
				int i = s.indexOf("(");
				if (i < 0)
				{
					return;
				}
				// Cuts one character before the parenthesis, e.g. "#java (12)" gives i=6 and
				// substring(0,5), which is "#java".
				s = s.substring(0, i - 1).trim();
				session.handleCommand("Join", s);
			}
		}
	}

	public void itemStateChanged(ItemEvent event)
	{
		// Join stays enabled only while a row is selected.
		joinButton.setEnabled(roomList.getSelectedIndex() >= 0);
	}
}
