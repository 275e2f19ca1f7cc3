package app;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The frame that IRC.showRegistration fills with a ConnectPanel. Closing it with no room window
 * open ends the program, since nothing else would be left on screen.
 */
public class RegistrationFrame extends Frame {

	public RegistrationFrame(String title) {
		super(title);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
				for (int i = 0; i < IRC.connections.size(); i++) {
					if (((IrcClient) IRC.connections.elementAt(i)).getOpenChatCount() > 0) {
						return;
					}
				}
				System.exit(0);
			}
		});
	}
}
