/*
 * Shows room messages waiting for moderation and answers them through the IRC connection and the
 * room window. addEntry appends "name: text" lines; selecting one enables the action buttons and
 * copies the question into the room's entry line as "[nick asks]: text". Allow and DisAllow send a
 * private message plus a voice mode change, Kick out goes through the room window, and Remove and
 * Clear only edit the list. Each action takes the nick from the selected line's text before its
 * first colon.
 */
package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.StringTokenizer;

/**
 * <p>A frame for moderating room messages.</p>
 *
 */
public class ModerationFrame extends Frame implements ActionListener, ItemListener {
   /** client connection object */
   public IrcClient irc;

   /** messge input list */
   java.awt.List nameList;

   /** allow button */
   Button allowButton;

   /** disallow button */
   Button disallowButton;

   /** kick-out-the-room button */
   Button kickButton;

   /** remove button */
   Button removeButton;

   /** clear button */
   Button clearButton;

   /** response text field */
   TextField messageField;

   /** chat window manager */
   RoomWindow chatWindow;

   //----------------- public methods

   /**
    * <p>Constructor for moderation frame.</p> */
   public ModerationFrame(IrcClient i, RoomWindow cw) {
      // Title of the moderation window.
      super("Moderation control");

      irc = i;
      chatWindow = cw;
      addWindowListener(new DialogCloseAdapter(this));
      
      setLayout(new BorderLayout());
      
      /* message list and text field for response */
      Container c = new Panel();

      c.setLayout(new BorderLayout());
      c.add("Center", nameList = new java.awt.List());
      // Item events from the list reach itemStateChanged, which enables the action buttons.
      nameList.addItemListener(this);
      c.add("South", messageField = new TextField());
      add("Center", c);

      /* button panel */
      c = new Panel();

      c.add(allowButton = new Button("Allow"));
      allowButton.addActionListener(this);
      c.add(disallowButton = new Button("DisAllow"));
      disallowButton.addActionListener(this);
      c.add(kickButton = new Button("Kick out"));
      kickButton.addActionListener(this);
      c.add(removeButton = new Button("Remove"));
      removeButton.addActionListener(this);
      c.add(clearButton = new Button("Clear"));
      clearButton.addActionListener(this);
      add("South", c);

      // The four action buttons start disabled because each needs a selected entry; Clear needs
      // none and stays enabled.
      allowButton.setEnabled(false);
      disallowButton.setEnabled(false);
      kickButton.setEnabled(false);
      removeButton.setEnabled(false);

      setSize(300,400);
   }

   public void addEntry(String fromName, String text) {
      // The name is padded after the colon to 9 characters, so "bob" gets 6 spaces. A name of 9
      // characters or more gets none.
      nameList.addItem(new StringBuffer(fromName).append(":").append("          ".substring(0, Math.max(0, 9-fromName.length())))
		 .append(text).toString());
   }

   public void actionPerformed(ActionEvent evt)	{
      Object source = evt.getSource();
      String action = evt.getActionCommand();

      Component c = null;

      // Walks up the parents to find an enclosing ButtonDialog; for this frame's own buttons the
      // walk ends at null, so c stays null.
      if (source instanceof Button) {
		 for (c = (Component)source; c != null; c = c.getParent()) {
		    if (c instanceof ButtonDialog) break;
		 }
		}

      String value = null;

      if (action == null) return;

      // A dialog button only has its dialog disposed; the list and server are not touched.
      if (c != null) {
		 ButtonDialog btnDialog = (ButtonDialog)c;
		 value = btnDialog.getValue();

		 if (value.equals("password")) {
		    if (action.equals("Ok")) {
             }
		 }

		 if (btnDialog != null) btnDialog.dispose();
		 return;
      } /* dialog */

      // Clear works without a selection, so it is handled before the selection check below.
      if (source == clearButton) {
		 nameList.removeAll();
		 return;
      }

      String entry = nameList.getSelectedItem();

      if (entry == null) return;

      // The nick is the text before the first colon, so "bob:      hi" gives "bob".
      String nick = new StringTokenizer(entry, ":").nextToken();
      // A typed reply replaces each button's default text only when it is not blank after
      // trimming.
      String text = messageField.getText().trim();

      if (source == allowButton) {
		 if (text.length() == 0) text = "Speaking granted";

		 // For nick bob with no typed text, this sends "privmsg bob :Speaking granted" and then a
		 // "mode" line that gives bob +v in the room.
		 irc.serverOutput.println(new StringBuffer("privmsg ").append(nick).append(" :").append(text).toString());
		 irc.serverOutput.println(new StringBuffer("mode ").append(chatWindow.roomName).append(" +v ").append(nick).toString());
	 } //- allow
      else if (source == disallowButton) {
		 if (text.length() == 0) text = "Stop speaking";

		 irc.serverOutput.println(new StringBuffer("privmsg ").append(nick).append(" :").append(text).toString());
		 irc.serverOutput.println(new StringBuffer("mode ").append(chatWindow.roomName).append(" -v ").append(nick).toString());
	 } else if (source == kickButton) {
		 if (text.length() == 0) text = "Inappropriate question";

		 // kickNick takes the reason from the room's entry line, so the text is put there for the
		 // kick and the line's own text is put back after it.
		 String typed = chatWindow.entryField.getText();
		 chatWindow.entryField.setText(text);
		 chatWindow.kickNick(nick);
		 chatWindow.entryField.setText(typed);
	 } else if (source == removeButton) {
		 // After removal nothing stays selected, so the action buttons are disabled again.
		 int n = nameList.getSelectedIndex();

		 if (n >= 0) {
		    nameList.remove(n);

            allowButton.setEnabled(false);
            disallowButton.setEnabled(false);
            kickButton.setEnabled(false);
            removeButton.setEnabled(false);
		 }
      }
   } //- actionPerformed

   /** Handls item events occured */
   public void itemStateChanged(ItemEvent e) {
      // Any item event from the list enables the four buttons, even though their actions return
      // early when no item is selected.
      if (e.getSource() == nameList) {
		 allowButton.setEnabled(true);
		 disallowButton.setEnabled(true);
		 kickButton.setEnabled(true);
		 removeButton.setEnabled(true);

		 String selected = nameList.getSelectedItem();
		 int i = selected.indexOf(':');
		 String nick = "";
		 String message = "";

		 // Requiring i > 0 skips a line with an empty name; then nick and message stay empty and
		 // the entry line gets "[ asks]: ".
		 if (i > 0) {
		    nick = selected.substring(0,i);
		    // Trimming drops the padding that addEntry put after the colon.
		    message = selected.substring(i+1).trim();
		 }

		 chatWindow.entryField.setText(new StringBuffer("[").append(nick).append(" asks]: ").
				     append(message).toString());
		 // Focus moves to the room's entry line so the moderator can edit the quoted question
		 // there.
		 chatWindow.entryField.requestFocus();
      }
   }
}

//--------------------- end of ModerationFrame.java ----------------//
