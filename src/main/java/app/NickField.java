package app;

import java.awt.Font;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Our own version of a text field to post nick name changes. */
public class NickField extends TextField implements ActionListener
{
    IrcClient session;
    
/** Create our nick field.  */
    public NickField(IrcClient session){
        this.addActionListener(this);
        this.session = session;
        this.setFont(new Font("TimesRoman", Font.PLAIN, 14));
    }
    
/**
 * Process action events for this field, such as when the user presses Enter.
 * 
 * @param event An ActionEvent object with the specifics about what happened.
 */
    public void actionPerformed(ActionEvent event)
    {
        // Surrounding spaces are removed before the nick is sent.
        String newNick = this.getText().trim();
        // The NICK command is sent only while the session has a socket. Otherwise the text just
        // stays in the field.
        if (session.socket != null) {
            // Send these to the IRC server
            session.serverOutput.println("nick " + newNick);
        }
    }
}
