package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Calendar;

/**
 * Alarm clock: the user enters an hour and a minute, and at that time the frame comes back to the
 * front saying the alarm went off and the prompt sound plays. Closing only hides the frame, so a
 * set alarm still goes off.
 */
public class AlarmClockDialog extends Frame implements ActionListener, WindowListener, TimerListener
{
    TextField hourField, minuteField;
    Label messageLabel;
    Button setButton, cancelButton, closeButton;
    volatile TimerThread alarmTimer;	// one-shot timer for the pending alarm, null if none
    int alarmHour, alarmMinute;

    public AlarmClockDialog(String title)
    {
        super(title);
        addWindowListener(this);
        setResizable(false);

        Panel timePanel = new Panel();
        timePanel.setLayout(new FlowLayout());
        Panel buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout());

        Label label = new Label("Alarm time (hh:mm):");
        label.setFont(new Font("TimesRoman", Font.PLAIN, 16));
        timePanel.add(label);
        hourField = new TextField(2);
        hourField.setFont(new Font("TimesRoman", Font.PLAIN, 16));
        timePanel.add(hourField);
        label = new Label(":");
        label.setFont(new Font("TimesRoman", Font.PLAIN, 16));
        timePanel.add(label);
        minuteField = new TextField(2);
        minuteField.setFont(new Font("TimesRoman", Font.PLAIN, 16));
        timePanel.add(minuteField);

        messageLabel = new Label("No alarm set.", Label.CENTER);
        messageLabel.setFont(new Font("TimesRoman", Font.BOLD, 16));

        setButton = new Button(" Set ");
        setButton.addActionListener(this);
        setButton.setFont(IRC.buttonFont);
        buttonPanel.add(setButton);
        cancelButton = new Button("Cancel alarm");
        cancelButton.addActionListener(this);
        cancelButton.setFont(IRC.buttonFont);
        cancelButton.setEnabled(false);
        buttonPanel.add(cancelButton);
        closeButton = new Button("Close");
        closeButton.addActionListener(this);
        closeButton.setFont(IRC.buttonFont);
        buttonPanel.add(closeButton);

        setLayout(new BorderLayout());
        add("North", timePanel);
        add("Center", messageLabel);
        add("South", buttonPanel);
        pack();
    }

    /**
     * Starts a one-shot timer for the next time the clock shows the entered hour and minute,
     * today or else tomorrow. Hours run 0 to 23.
     */
    void setAlarm()
    {
        int hour, minute;
        try {
            hour = Integer.parseInt(hourField.getText().trim());
            minute = Integer.parseInt(minuteField.getText().trim());
        } catch (NumberFormatException e) {
            hour = -1;
            minute = -1;
        }
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
            messageLabel.setText("Enter hour 0-23, minute 0-59.");
            return;
        }
        cancelAlarm();

        Calendar now = Calendar.getInstance();
        Calendar alarm = (Calendar) now.clone();
        alarm.set(Calendar.HOUR_OF_DAY, hour);
        alarm.set(Calendar.MINUTE, minute);
        alarm.set(Calendar.SECOND, 0);
        alarm.set(Calendar.MILLISECOND, 0);
        if (!alarm.after(now)) {
            alarm.add(Calendar.DATE, 1);
        }
        // round up, so the alarm never goes off before the minute starts
        int seconds = (int) ((alarm.getTime().getTime() - now.getTime().getTime() + 999) / 1000);

        alarmHour = hour;
        alarmMinute = minute;
        alarmTimer = new TimerThread(this, seconds, 1);
        alarmTimer.start();
        messageLabel.setText("Alarm set for " + twoDigits(hour) + ":" + twoDigits(minute) + ".");
        cancelButton.setEnabled(true);
    }

    /**
     * Drops the pending alarm. Interrupting makes the timer fire at once, and timerFired ignores
     * a timer that is no longer alarmTimer, so the thread just ends.
     */
    void cancelAlarm()
    {
        TimerThread t = alarmTimer;
        alarmTimer = null;
        if (t != null) {
            t.interrupt();
        }
        cancelButton.setEnabled(false);
    }

    static String twoDigits(int n)
    {
        return (n < 10) ? "0" + n : String.valueOf(n);
    }

    /** The alarm goes off: show the frame with the message and play the prompt sound. */
    public void timerFired(TimerThread t)
    {
        if (t != alarmTimer) {
            return;
        }
        alarmTimer = null;
        cancelButton.setEnabled(false);
        messageLabel.setText("Alarm! It is " + twoDigits(alarmHour) + ":" + twoDigits(alarmMinute) + ".");
        setVisible(true);
        toFront();
        IRC.playSound(IRC.promptSound);
    }

    /** A pending alarm is dropped with the window. */
    public void dispose()
    {
        cancelAlarm();
        super.dispose();
    }

    public void actionPerformed(ActionEvent ae)
    {
        Object source = ae.getSource();
        if (source == setButton) {
            setAlarm();
        } else if (source == cancelButton) {
            cancelAlarm();
            messageLabel.setText("No alarm set.");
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
