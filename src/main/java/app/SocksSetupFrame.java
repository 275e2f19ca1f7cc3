package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

// Used to establish settings dealing with using a firewall connection through
// the socks protocol.
public class SocksSetupFrame
extends Frame
implements  ActionListener,
            ItemListener,
            WindowListener
{
    Checkbox socksCheckbox; // Select whether socks is used.
    TextField socksHostField, socksPortField;   // The socks server
                                                // configuration data.
    Button okButton;    // Allows user to close this window.
    /**
     * 'status' asks for socks to be on. It only takes effect when IRC.socksHost is non-null and
     * non-empty, and otherwise the checkbox and fields start off.
     */
    public SocksSetupFrame(boolean status)
    {
        super("Firewall setup");
        addWindowListener(this);
        Container dataPanel, okPanel;
        String checkLabel;

        dataPanel = new Panel();
        dataPanel.setLayout(new GridLayout(3,2));

        // Setup checkbox and socks data fields according to current settings.
        status = status &&
            IRC.socksHost != null && IRC.socksHost.length() > 0;
        dataPanel.add(new Label("Use socks server:"));
        checkLabel = (status ? "Yes" : "No");
        dataPanel.add(socksCheckbox = new Checkbox(checkLabel));
        socksCheckbox.addItemListener(this);
        socksCheckbox.setState(status);

        dataPanel.add(new Label("Socks host:", Label.LEFT));
        dataPanel.add(socksHostField = new TextField());
        socksHostField.setText(IRC.socksHost);
        socksHostField.setEnabled(status);

        dataPanel.add(new Label("Socks port:", Label.LEFT));
        dataPanel.add(socksPortField = new TextField());
        socksPortField.setText(String.valueOf(IRC.socksPort));
        socksPortField.setEnabled(status);

        // Construct panel containing a simple ok button for closing this frame.
        okPanel = new Panel();
        okPanel.setLayout(new FlowLayout());
        okButton = new Button("Ok");
        okButton.addActionListener(this);
        okPanel.add(okButton);

        // Layout frame window components.
        setLayout(new BorderLayout());
        add("North", dataPanel);
        add("South", okPanel);
        pack();
    }

    public void windowClosed(WindowEvent event) {}
    public void windowIconified(WindowEvent event) {}
    public void windowDeiconified(WindowEvent event) {}
    public void windowActivated(WindowEvent event) {}
    public void windowDeactivated(WindowEvent event) {}
    public void windowOpened(WindowEvent event) {}
    /**
     * Closing the window discards edits to the host and port, while a checkbox change has already
     * been applied.
     */
    public void windowClosing(WindowEvent event)
    {
        setVisible(false);
    }

    // Respond to events originating from the checkbox and enable/disable the
    // socks data fields according to whether the checkbox is selected or
    // not.
    public void itemStateChanged(ItemEvent event)
    {
        if(!(event.getSource() instanceof Checkbox))
        {
            return; // Sanity check.
        }
        // Toggling takes effect on IRC.firewallEnabled at once and does not wait for Ok.
        IRC.firewallEnabled = socksCheckbox.getState();
        if(IRC.firewallEnabled)   // Make socks checkbox readable.
        {
            socksCheckbox.setLabel("Yes");
                // No socks connection exists, create a new one.
            if(IRC.firewallProxy == null)
            {
                // The proxy is built once, from the host and port last saved with Ok rather than
                // from the text fields, and the user name, as at start. Later edits reach it
                // through setSocks when Ok is pressed.
                IRC.firewallProxy =
                    new FirewallProxy(IRC.socksHost, IRC.socksPort,
                        ((IrcClient) IRC.connections.firstElement()).userName);
            }
        }
        else
            socksCheckbox.setLabel("No");
        socksHostField.setEnabled(IRC.firewallEnabled);
        socksPortField.setEnabled(IRC.firewallEnabled);
    }

    public void actionPerformed(ActionEvent event)
    {
        if(event.getSource() instanceof Button)
        {
            // Record the current socks data values.
            IRC.socksHost = socksHostField.getText().trim();
            // The port field must hold an integer, or NumberFormatException is thrown and the
            // window stays open.
            IRC.socksPort = Integer.parseInt(socksPortField.getText());
            // Configure the current socks connection.
            if(IRC.firewallProxy != null)
                IRC.firewallProxy.setSocks(IRC.socksHost, IRC.socksPort,
                    ((IrcClient) IRC.connections.firstElement()).userName);

            // Close this dialog.
            setVisible(false);
        }
    }
}
