package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

/**
 * The "Post Ad" window: posts the typed ad to a room once, or repeatedly through an
 * AutoPostThread until Stop. Also holds fetch(), the plain HTTP GET used by the ad poll and the
 * stock watch. Closing the window only hides it; a running auto post goes on.
 */
public class HttpFetcher extends Frame implements ActionListener, WindowListener
{
    String roomName;
    IrcClient connection;
    Label label;
    TextArea adArea;
    Choice intervalChoice;
    Button postButton, stopButton, closeButton;
    AutoPostThread postThread;

    // Fetch timeouts in milliseconds.
    static final int CONNECT_TIMEOUT = 10000;
    static final int READ_TIMEOUT = 15000;

    public HttpFetcher(String roomName, IrcClient connection)
    {
        super("Post Ad");
        addWindowListener(this);
        this.roomName = roomName;
        this.connection = connection;

        Panel titlePanel = new Panel();
        titlePanel.setLayout(new BorderLayout());
        Panel intervalPanel = new Panel();
        intervalPanel.setLayout(new FlowLayout());
        Panel buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout());

        label = new Label("Post an ad to " + roomName, Label.CENTER);
        label.setFont(new Font("TimesRoman", Font.PLAIN, 18));
        titlePanel.add("North", label);

        // The first word of each timed item is its minutes; AutoPostThread reads it.
        intervalChoice = new Choice();
        intervalChoice.addItem("Once");
        intervalChoice.addItem("5 minutes");
        intervalChoice.addItem("10 minutes");
        intervalChoice.addItem("15 minutes");
        intervalChoice.addItem("30 minutes");
        intervalChoice.addItem("60 minutes");
        label = new Label("Post");
        label.setFont(new Font("TimesRoman", Font.PLAIN, 16));
        intervalPanel.add(label);
        intervalPanel.add(intervalChoice);
        titlePanel.add("South", intervalPanel);

        adArea = new TextArea(5, 50);
        adArea.setFont(new Font("TimesRoman", Font.PLAIN, 16));

        postButton = new Button("Post");
        postButton.addActionListener(this);
        postButton.setFont(IRC.buttonFont);
        buttonPanel.add(postButton);
        stopButton = new Button("Stop");
        stopButton.addActionListener(this);
        stopButton.setFont(IRC.buttonFont);
        stopButton.setEnabled(false);
        buttonPanel.add(stopButton);
        closeButton = new Button("Close");
        closeButton.addActionListener(this);
        closeButton.setFont(IRC.buttonFont);
        buttonPanel.add(closeButton);

        setLayout(new BorderLayout());
        add("North", titlePanel);
        add("Center", adArea);
        add("South", buttonPanel);
        pack();
    }

    /**
     * Sends the ad to the room, one privmsg per non-empty line, since a line break inside a
     * privmsg would end the IRC command. Called by the Post button and by AutoPostThread.
     */
    public void post()
    {
        if (connection.serverOutput == null) {
            return;
        }
        StringTokenizer st = new StringTokenizer(adArea.getText(), "\r\n");
        while (st.hasMoreTokens()) {
            String line = st.nextToken().trim();
            if (line.length() > 0) {
                connection.serverOutput.println("privmsg " + roomName + " :" + line);
            }
        }
    }

    /** Stops the auto post thread, if one runs. */
    void stopPosting()
    {
        if (postThread != null) {
            postThread.stop();
        }
        postThread = null;
        stopButton.setEnabled(false);
    }

    /**
     * Gets the page at url and returns its text, lines joined by '\n', or null on any error,
     * including an HTTP error status.
     */
    static String fetch(String url)
    {
        BufferedReader in = null;
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            if (conn instanceof HttpURLConnection
                    && ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer b = new StringBuffer();
            String line;
            while ((line = in.readLine()) != null) {
                b.append(line);
                b.append('\n');
            }
            return b.toString();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
    }

    /** Stops a running auto post before the window goes away. */
    public void dispose()
    {
        stopPosting();
        super.dispose();
    }

    public void actionPerformed(ActionEvent ae)
    {
        Object source = ae.getSource();
        if (source == postButton) {
            if (adArea.getText().trim().length() == 0) {
                return;
            }
            stopPosting();
            if (intervalChoice.getSelectedIndex() == 0) {
                post();
            } else {
                // the thread posts at once, then after every interval
                postThread = new AutoPostThread(this);
                postThread.start();
                stopButton.setEnabled(true);
            }
        } else if (source == stopButton) {
            stopPosting();
        } else if (source == closeButton) {
            setVisible(false);
        }
    }

    public void windowClosed(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowActivated(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}

    public void windowClosing(WindowEvent e)
    {
        setVisible(false);
    }
}
