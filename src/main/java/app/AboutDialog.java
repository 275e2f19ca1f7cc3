/*
 * Shows a modal, fixed-size box of three centred text lines and an Ok button, placed centred over
 * the window that opens it. The Ok button and the window's close control both hide and dispose the
 * dialog, so each instance serves one showing. The other window listener methods do nothing.
 */
package app;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/*** The class of About dialogs. ***/

public class AboutDialog extends Dialog implements ActionListener, WindowListener {
    Button okButton;
    RoomWindow window;

    public AboutDialog(RoomWindow parent) {
	// The final argument true makes the dialog modal, so the parent window takes no input until it
	// closes.
	super(parent, "About this application", true);

	addWindowListener(this);
	window = parent;
	setResizable(false);
	
	Label label1 = new Label(new StringBuffer("Example IRC Client for Java V ").append(IRC.version).append(", by Alex Sample. ").toString(),
				 Label.CENTER);
	Label label2 = new Label(" This software is licensed to Example Corporation",Label.CENTER);
	Label label3 = new Label(" Copyright Example Corp. 1996, 1999. All rights reserved.   ",Label.CENTER);

	// Four rows of equal height, filled in add order: the three labels, then the button panel.
	setLayout(new GridLayout(4, 1));
	label1.setFont(new Font("Helvetica", Font.BOLD, 14));
	add(label1);
	label2.setFont(new Font("Helvetica", Font.PLAIN, 14));
	add(label2);
	label3.setFont(new Font("Helvetica", Font.BOLD, 14));
	add(label3);

	Panel buttonPanel = new Panel();
	buttonPanel.setLayout(new FlowLayout());
	okButton = new Button("  Ok  ");
	okButton.addActionListener(this);
	okButton.setFont(IRC.buttonFont);
	buttonPanel.add(okButton);
	add(buttonPanel);

	okButton.requestFocus();
	pack();

	// pack() has to run first so that getSize() returns the dialog's real size. Half the size
	// difference is added to the parent's corner. For example, a 600-wide parent and a 400-wide
	// dialog give an x offset of (200 >> 1) = 100.
	setLocation(window.getLocation().x + ((window.getSize().width - getSize().width) >> 1),
		    window.getLocation().y + ((window.getSize().height - getSize().height) >> 1));
    }

    // action listener methods

    public void actionPerformed(ActionEvent act) {
	// Reached only from the Ok button, because that is the one component this listener is
	// registered on.
	setVisible(false);
	dispose();
    }

    // window listener methods

    public void windowClosed(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowActivated(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}

    public void windowClosing(WindowEvent e) {
	setVisible(false);
	dispose();
    }
}
