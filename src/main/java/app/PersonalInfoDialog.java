package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Shows the WHOIS reply of a nick. The client adds the reply lines to infoList and sets
 * statusLabel when the reply is complete. Closing only hides, so the window is reused.
 */
public class PersonalInfoDialog extends Frame implements ActionListener, WindowListener {
	IrcClient connection;
	List infoList;
	Label statusLabel;
	Button closeButton;

	public PersonalInfoDialog(IrcClient connection, String nick, String title) {
		super(title);
		addWindowListener(this);
		this.connection = connection;

		// status of the request on top, the reply lines below
		statusLabel = new Label("Wait ...", Label.LEFT);
		statusLabel.setFont(new Font("TimesRoman", Font.BOLD, 14));

		infoList = new List(10, false);
		infoList.setFont(new Font("TimesRoman", Font.PLAIN, 14));

		Panel buttonPanel = new Panel();
		buttonPanel.setLayout(new FlowLayout());
		closeButton = new Button("Close");
		closeButton.addActionListener(this);
		closeButton.setFont(IRC.buttonFont);
		buttonPanel.add(closeButton);

		setLayout(new BorderLayout());
		add("North", statusLabel);
		add("Center", infoList);
		add("South", buttonPanel);
		setSize(400, 260);
	}

	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == closeButton) setVisible(false);
	}

	public void windowClosed(WindowEvent e) { }
	public void windowIconified(WindowEvent e) { }
	public void windowDeiconified(WindowEvent e) { }
	public void windowActivated(WindowEvent e) { }
	public void windowDeactivated(WindowEvent e) { }
	public void windowOpened(WindowEvent e) { }

	public void windowClosing(WindowEvent e) {
		setVisible(false);
	}
}
