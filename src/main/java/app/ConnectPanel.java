/*
 * Lays out a form of server, room, nick, real name and email fields filled from the shared
 * IrcClient. On Connect it writes the edited values back into that client and calls its connect
 * method. Connect and Cancel buttons are built only when type is not null. Either button hides the
 * panel's parent when that parent is a Frame.
 */
package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* Describes logging to IRC dialog/panel.
*/
public class ConnectPanel extends Panel implements ActionListener {
	IrcClient settings;
	TextField serverField,roomField,nickField,realNameField,emailField;
	Button connectButton,cancelButton;

	/**
	* Constructor.
	*/
  ConnectPanel(String type,IrcClient clnt) {

	// reference to IrcClient's settings
	settings=clnt;

	// fields
	Panel controls=new Panel();
	controls.setLayout(new GridLayout(5,2));
	Label label=null;
	label=new Label("IRC server (required): ");
	label.setFont(new Font("TimesRoman",Font.BOLD,16));
	controls.add(label);
	serverField=new TextField();
	serverField.setFont(new Font("TimesRoman",Font.PLAIN,16));
	// Host and port are shown as one host:port string, which actionPerformed splits again.
	serverField.setText(settings.host+":"+settings.port);
	controls.add(serverField);
	label=new Label("Room to enter (required): ");
	label.setFont(new Font("TimesRoman",Font.BOLD,16));
	controls.add(label);
	roomField=new TextField();
	roomField.setFont(new Font("TimesRoman",Font.PLAIN,16));
	// Only the first room of settings.roomNames is shown and edited.
	roomField.setText(settings.roomNames[0]);
	controls.add(roomField);
	label=new Label("Nickname (required): ");
	label.setFont(new Font("TimesRoman",Font.BOLD,16));
	controls.add(label);
	nickField=new TextField();
	nickField.setFont(new Font("TimesRoman",Font.PLAIN,16));
	nickField.setText(settings.nick);
	controls.add(nickField);
	label=new Label("Real name (optional): ");
	label.setFont(new Font("TimesRoman",Font.BOLD,16));
	controls.add(label);
	realNameField=new TextField();
	realNameField.setFont(new Font("TimesRoman",Font.PLAIN,16));
	realNameField.setText(settings.realName);
	controls.add(realNameField);
	label=new Label("Email (optional): ");
	label.setFont(new Font("TimesRoman",Font.BOLD,16));
	controls.add(label);
	emailField=new TextField();
	emailField.setFont(new Font("TimesRoman",Font.PLAIN,16));
	emailField.setText(settings.email);
	controls.add(emailField);

	// buttons (connect/cancel)
	Panel buttons=new Panel();
	buttons.setLayout(new FlowLayout());
	// type is only tested for null; its value has no other effect, and with null the panel has no
	// buttons.
	if(type!=null) {
		connectButton=new Button("Connect");
		connectButton.addActionListener(this);
		connectButton.setFont(IRC.buttonFont);
		buttons.add(connectButton);
		cancelButton=new Button("Cancel");
		cancelButton.addActionListener(this);
		cancelButton.setFont(IRC.buttonFont);
		buttons.add(cancelButton);
	}

	// add controls
	setLayout(new BorderLayout());
	add("North",controls);
	add("South",buttons);
  }

	/**
	* Button pressed.
	*/
  public void actionPerformed(ActionEvent event) {
	String val,temp;
	int x;

	// connect button pushed
	if(((Component)event.getSource())==connectButton) {

		// parse server:port information
		val=serverField.getText().trim();
		// An empty server field leaves both host and port as they were.
		if(val.length()!=0) {
			// For "host:7000" the colon is at index 4, giving host "host" and port 7000; with no
			// colon the whole text is the host and the port falls back to 6667.
			x=val.indexOf(':');
			if(x<0) {
				settings.host=val;
				settings.port=6667;
			} else {
				settings.host=val.substring(0,x);
				// A non-numeric port makes parseInt throw before connect runs, and settings.host
				// is already updated by then.
				settings.port=Integer.parseInt(val.substring(x+1).trim());
			}
		}
		temp=roomField.getText().trim();
		if(temp.length()!=0) {
			// Names without a leading # or & get # prepended, so "java" becomes "#java"; an empty
			// field keeps the old room.
			if(!temp.startsWith("#")&&!temp.startsWith("&")) temp="#"+temp;
			settings.roomNames[0]=temp;
		}

		// nick
		if(nickField.getText().trim().length()!=0) settings.nick=nickField.getText().trim();
		// A blank nick keeps the previous one, but real name and email are always overwritten,
		// even by empty strings.
		settings.realName=realNameField.getText().trim();
		settings.email=emailField.getText().trim();

		// connect to server
		settings.connect();
	}

	// hide the dialog after either button
	if(getParent() instanceof Frame) getParent().setVisible(false);
  }
}
