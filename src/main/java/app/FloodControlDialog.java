package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Settings dialog for flood control that also keeps the per-user message and character counts
 * between flushes. It is its own TimerListener, and timerFired receives the TimerThread that
 * calls it.
 */
public class FloodControlDialog
extends Dialog
implements  ActionListener,
            ItemListener,
            WindowListener,
            TimerListener
{
    RoomWindow owner;   // The full room chat frame.
    IrcClient settings; // Current global settings.
    Label label;  // A generic label object to use when creating this dialog.
    CheckboxGroup modeGroup;    // The on/off selections for flood control.
    Checkbox onCheckbox, offCheckbox;
    Choice flushRateChoice; // Allows selecting how often to record the
                            // "message/line rates" to check for flooding.
    Choice ignoreTimeChoice;// Allows specifying the length of time to ignore
                            // messages from flooders.
    Choice maxMessageChoice;
    Choice maxCharsChoice;  // Allows specifying the max. number of lines or
                            // characters in order to trigger the flood control.

    int floodRate, ignoreTime, maxLines, maxChars;  // The numeric values
                            // returned by the above choice lists.
    Button okButton;
    TimerThread floodTimer; // Times the flushing cycle of flood control data.

    Vector floodKeys;   // Used to store the list of nickname!host strings that
                        // correspond to entries in the next two arrays.
    
    short[] messageCounts;  // Keeps track of the number of messages a given
                            // user sends per the flush time interval.
    short[] charCounts; // Also records the total number of characters the
                        // user types per the flush time interval.

    public FloodControlDialog(RoomWindow parent, String title)
    {
        // Modeless, so the room window stays usable while this dialog is open.
        super(parent, title, false);
        addWindowListener(this);
        StringTokenizer st
        ;
        Panel modePan, buttonsPan, floodPan;
        Font boldFont, plainFont;

        // Save reference to room chat frame and global settings.
        owner = parent;
        settings = owner.connection;

        // Initialize fonts and layout manager.
        boldFont = new Font("TimesRoman", Font.BOLD, 14);
        plainFont = new Font("TimesRoman", Font.PLAIN, 14);
        modePan = new Panel();
        modePan.setLayout(new FlowLayout());
        floodPan = new Panel();
        floodPan.setLayout(new GridLayout(4,2));
        buttonsPan = new Panel();
        buttonsPan.setLayout(new FlowLayout());

        // Stipulate if flood control is switched on or off.
        label = new Label("Flood control mode:");
        label.setFont(boldFont);
        modePan.add(label);
        modeGroup = new CheckboxGroup();
        onCheckbox = new Checkbox("On", modeGroup, settings.floodEnabled);
        onCheckbox.addItemListener(this);
        onCheckbox.setFont(plainFont);
        modePan.add(onCheckbox);
        offCheckbox = new Checkbox("Off", modeGroup, !settings.floodEnabled);
        offCheckbox.addItemListener(this);
        offCheckbox.setFont(plainFont);
        modePan.add(offCheckbox);
        
        // Retrieve user's flood control settings and insert into the
        // current dialog layout.
        label = new Label("Flush rate:");
        label.setFont(boldFont);
        floodPan.add(label);
        // floodSettings holds up to four '|'-separated item indexes, not values: "1|2|1|1" selects
        // 2 secs, 30 secs, 3 lines and 300. The first hasMoreTokens() runs with whitespace
        // delimiters, and nextToken("|") then switches the tokenizer to '|' for the rest. Each
        // token must be an integer within its list's item range.
        st = new StringTokenizer(settings.floodSettings);
        flushRateChoice = new Choice();
        flushRateChoice.addItemListener(this);
        ignoreTimeChoice = new Choice();
        ignoreTimeChoice.addItemListener(this);
        maxMessageChoice = new Choice();
        maxMessageChoice.addItemListener(this);
        maxCharsChoice = new Choice();
        maxCharsChoice.addItemListener(this);
        // Index i here is i+1 seconds.
        for(int i=1; i<=5; i++)
            flushRateChoice.addItem(String.valueOf(i) + " secs");
        // With no token left, index 1 ("2 secs") is used.
        if(st.hasMoreTokens())
            flushRateChoice.select(Integer.parseInt(st.nextToken("|")));
        else
            flushRateChoice.select(1);
        // The choices can be edited only while flood control is on.
        flushRateChoice.setEnabled(settings.floodEnabled);
        floodPan.add(flushRateChoice);
        label = new Label("Ignore time:");
        label.setFont(boldFont);
        floodPan.add(label);
        // Index i is (i+1)*10 seconds, and the default index 2 is 30 secs.
        for(int i=10; i<=100; i+=10)
            ignoreTimeChoice.addItem(String.valueOf(i) + " secs");
        if(st.hasMoreTokens())
            ignoreTimeChoice.select(Integer.parseInt(st.nextToken("|")));
        else
            ignoreTimeChoice.select(2);
        ignoreTimeChoice.setEnabled(settings.floodEnabled);
        floodPan.add(ignoreTimeChoice);
        label = new Label("Max message: ");
        label.setFont(boldFont);
        floodPan.add(label);
        // Index i is i+2 lines, and the default index 1 is 3 lines.
        for(int i=2; i<10; i++)
            maxMessageChoice.addItem(String.valueOf(i) + " lines");
        if(st.hasMoreTokens())
            maxMessageChoice.select(Integer.parseInt(st.nextToken("|")));
        else
            maxMessageChoice.select(1);
        maxMessageChoice.setEnabled(settings.floodEnabled);
        floodPan.add(maxMessageChoice);
        label = new Label("Max characters: ");
        label.setFont(boldFont);
        floodPan.add(label);
        // Index i is 200+100*i characters, and the default index 1 is 300.
        for(int i=200; i<=1000; i+=100)
            maxCharsChoice.addItem(String.valueOf(i));
        if(st.hasMoreTokens())
            maxCharsChoice.select(Integer.parseInt(st.nextToken("|")));
        else
            maxCharsChoice.select(1);
        maxCharsChoice.setEnabled(settings.floodEnabled);
        floodPan.add(maxCharsChoice);
        
        // Insert ok button so user can return to room chat window.
        okButton = new Button("  Ok  ");
        okButton.addActionListener(this);
        okButton.setFont(IRC.buttonFont);
        buttonsPan.add(okButton);

        // Add components to this dialog.
        setLayout(new BorderLayout());
        add("North", modePan);
        add("Center", floodPan);
        add("South", buttonsPan);

        // Instantiate structures used to keep track of data during flood triggering.
        floodKeys = new Vector(5,1);
        // There are 20 fixed slots, and slot i counts for element i of floodKeys.
        messageCounts = new short[20];
        charCounts = new short[20];

        // Set the initial size for the dialog.
        setSize(300,200);
    }

    public void itemStateChanged(ItemEvent event)
    {
        boolean enabled;

        // The choices send their events here too. They are ignored, because the choice values are
        // read only when applySettings runs.
        if(!(event.getSource() instanceof Checkbox))
        {
            return; // Sanity check.
        }
        
        // Enable or disable the choice objects based on the state of
        // the 'modeGroup'.
        enabled = (modeGroup.getSelectedCheckbox() == onCheckbox);
        flushRateChoice.setEnabled(enabled);
        ignoreTimeChoice.setEnabled(enabled);
        maxMessageChoice.setEnabled(enabled);
        maxCharsChoice.setEnabled(enabled);
    }


    public void actionPerformed(ActionEvent event)
    {
        if(event.getSource() instanceof Button) // Sanity check.
        {
            // If user hit ok button, close dialog.
            setVisible(false);

            // Since the flush and ignore time values may have changed,
            // stop the current TimerThread if it's running.
            if(floodTimer != null)
                floodTimer.stop();
            floodTimer = null;
            
            // Assign value of the mode radio group to global settings object.
            if(settings.floodEnabled = (modeGroup.getSelectedCheckbox() == onCheckbox))
            {
                applySettings();
            }
        }
    }

    public void windowClosed(WindowEvent event) {}
    public void windowIconified(WindowEvent event) {}
    public void windowDeiconified(WindowEvent event) {}
    public void windowActivated(WindowEvent event) {}
    public void windowDeactivated(WindowEvent event) {}
    public void windowOpened(WindowEvent event) {}
    /**
     * Closing the window hides it without applying anything. Only Ok changes the mode or restarts
     * the timer.
     */
    public void windowClosing(WindowEvent event)
    {
        setVisible(false);
    }

    // Method used to record an outside request to set the desired flood
    // control mode.
    public void setFloodMode(boolean status)
    {
        Checkbox cBox;
        
        cBox = (status ? onCheckbox : offCheckbox);
        modeGroup.setSelectedCheckbox(cBox);
        // setSelectedCheckbox fires no ItemEvent, so a synthetic one updates the choices' enabled
        // state. This changes neither settings.floodEnabled nor the timer.
        itemStateChanged(new ItemEvent(cBox, 0, cBox, 0));
    }

    // Used to apply the desired flood control settings and enable the
    // current flood timer. This method, recordMessage and timerFired are synchronized, because
    // the keys and counts are used by the event, network and timer threads.
    public synchronized void applySettings()
    {
        StringTokenizer st;
        
        // Retrieve the sampling and ignore rate times and save.
        st = new StringTokenizer(flushRateChoice.getSelectedItem());
        floodRate = Integer.parseInt(st.nextToken());
        st = new StringTokenizer(ignoreTimeChoice.getSelectedItem());
        ignoreTime = Integer.parseInt(st.nextToken());
        st = new StringTokenizer(maxMessageChoice.getSelectedItem());
        maxLines = Integer.parseInt(st.nextToken());
        st = new StringTokenizer(maxCharsChoice.getSelectedItem());
        maxChars = Integer.parseInt(st.nextToken());
            
        // Establish new timer thread based on current settings.
        if(floodTimer != null)
            floodTimer.stop();
        // Counts are cleared so that no tallies from the previous timer carry over.
        floodKeys.removeAllElements();
        for(int i=0; i<20; i++)
        {
            messageCounts[i] = 0;
            charCounts[i] = 0;
        }
        // The timer is driven by floodRate, the flush interval in seconds.
        floodTimer = new TimerThread(this, floodRate, 0);
        floodTimer.start();
    }

    // Records the fact that a message was typed in, and how many
    // characters it had. This information is used to check for flooding
    // when the timer thread flushes this data.
    public synchronized void recordMessage(String nick, String address, int charCount)
    {
        int i=0;
        
        // Keys are compared as nick!address, ignoring case. The loop leaves i at the match, or at
        // size() for a new key, and the appended key lands at that same index.
        for(i=0; i<floodKeys.size(); i++)
            if(((String)floodKeys.elementAt(i)).equalsIgnoreCase(nick+"!"+address))
                break;
        if(i >= floodKeys.size())
            floodKeys.addElement(nick+"!"+address);
        // Keys past the twentieth get no counters, so their messages go uncounted until the next
        // flush clears the list.
        if(i < 20)  // Sanity check.
        {
            messageCounts[i]++;
            charCounts[i] += charCount;
        }
        else
        {
            System.out.println("Flood control data buffer full. Error!");
        }
    }

    // This method is called by the flood control timer thread in order to
    // flush the current message and character rates. If a user is 
    // flooding the room, he is added to the temporary ignore list.
    public synchronized void timerFired(TimerThread sender)
    {
        String key;

        // If no ignore list exists, one is created on the first flush and ignoreListChanged is
        // set.
        if(settings.ignoreDialog == null)
        {
            // Auto-create the list.
            settings.ignoreDialog = new IgnoreDialog(owner, "Ignored user list");
            settings.ignoreListChanged = true;
        }
        // Only the first 20 keys have counters.
        for(int i=0; i<floodKeys.size() && i<20; i++)
        {
            key = (String)floodKeys.elementAt(i);
            // The limits are inclusive: with maxLines 3, a third message within one flush interval
            // triggers a temporary ignore.
            if(messageCounts[i] >= maxLines || charCounts[i] >= maxChars)
                settings.ignoreDialog.addTemporaryIgnore(key);
            messageCounts[i] = 0;
            charCounts[i] = 0;
        }
        // Because the keys are cleared on every flush, each user gets a new slot and fresh counts
        // in the next interval.
        floodKeys.removeAllElements();
    }

}
