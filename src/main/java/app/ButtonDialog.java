/*
 * Shows a small dialog, centered on its owner frame, with a label, an optional text field and a
 * row of buttons built from a "|"-separated string. A click on a button, or Enter while a button
 * has focus, stores that button's position in selectedIndex. The same event is then handed to the
 * owner frame's actionPerformed, where the owner can read getSelectedIndex and getText. Closing
 * the window only hides the dialog.
 */
package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;

/**
 * The owner frame is expected to be an ActionListener, because every button event is forwarded to
 * it.
 */
public class ButtonDialog extends Dialog implements ActionListener, KeyListener, WindowListener
{
   Label label;
   TextField textField;
   Frame owner;
   String value;
   /**
    * Stays -1 until one of the buttons is clicked, or chosen with Enter.
    */
   int selectedIndex = -1;
   int reserved;
   Button buttons[];

   /**
    * Each "|"-separated token of buttonStrs becomes one button, in order; for example "OK|Cancel"
    * gives OK at index 0 and Cancel at index 1.
    */
   public ButtonDialog(Frame parent, String title, boolean modal, String labelText, boolean textBoxIfTrue, String buttonStrs)
   {
      super(parent, title, modal);
      this.addWindowListener(this);
      this.owner = parent;
      setResizable(false);
      buttons = new Button[6];
      value = "";

      Panel bar = new Panel();
      setLayout(new BorderLayout());

      bar.setLayout(new FlowLayout(FlowLayout.CENTER, 30, 10));
      Panel top = new Panel();
      top.setLayout(new FlowLayout());

      if (!textBoxIfTrue)
      {
         label = new Label(labelText, Label.CENTER);
         label.setFont(new Font("Helvetica", Font.PLAIN, 14));
         top.add(label);
      }
      else
      {
         label = new Label(labelText);
         label.setFont(new Font("Helvetica", Font.PLAIN, 14));
         top.add(label);
         textField = new TextField(20);
         textField.setFont(new Font("Helvetica", Font.PLAIN, 14));
         top.add(textField);
         textField.requestFocus();
      }

      // Tokens are numbered from 0 in the order they appear, and that number is what
      // getSelectedIndex later reports.
      StringTokenizer parser = new StringTokenizer(buttonStrs, "|");
      for (int i = 0; parser.hasMoreTokens(); i++)
      {
         buttons[i] = new Button(parser.nextToken());
         buttons[i].addActionListener(this);
         buttons[i].addKeyListener(this);
         bar.add(buttons[i]);
      }
      add("North", top);
      add("South", bar);
      pack();
      // The shift binds looser than the subtraction, so each offset is half the size difference;
      // for example, a 600-wide parent and a 200-wide dialog give x = parent x + 200.
      setLocation(parent.getLocation().x +
         (parent.getSize().width - this.getSize().width >> 1),
         parent.getLocation().y +
         (parent.getSize().height - this.getSize().height >> 1));
   }

   public void setValue(String s)
   {
      value = s;
   }

   public String getValue()
   {
      return value;
   }
   /**
    * textField is created only when the dialog was built with textBoxIfTrue set to true.
    */
   public String getText()
   {
      return textField.getText().trim();
   }


   public void actionPerformed(ActionEvent event)
   {
      Object source = event.getSource();
      // Slots that were not filled stay null and never equal the source, so the index found is the
      // button's position in buttonStrs.
      for (int i = 0; buttons != null && i < buttons.length; i++)
         if (source == buttons[i])
         {
            selectedIndex = i;
            break;
         }
      // pass the event on to the owning frame
      try
      {
         ((ActionListener)owner).actionPerformed(event);
      }
      catch (Exception ex) { ex.printStackTrace(); }
   }

   public void windowClosed(WindowEvent event) { }
   public void windowIconified(WindowEvent event) { }
   public void windowDeiconified(WindowEvent event) { }
   public void windowActivated(WindowEvent event) { }
   public void windowDeactivated(WindowEvent event) { }
   public void windowOpened(WindowEvent event) { }

   /**
    * The dialog is hidden, not disposed, so selectedIndex stays -1 if no button was chosen before
    * the window was closed.
    */
   public void windowClosing(WindowEvent event)
   {
      setVisible(false);
   }

   public void keyPressed(KeyEvent event)
   {
      Object source = event.getSource();
      if (source instanceof Button)
      {
         // Enter on a focused button acts as a click on it: selectedIndex is set, and the owner is
         // notified with the button label as the command.
         if (event.getKeyCode() == KeyEvent.VK_ENTER)
            actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, ((Button)source).getLabel()));
      }
   }
   public void keyReleased(KeyEvent event)
   {
   }
   public void keyTyped(KeyEvent event) { }

   public int getSelectedIndex()
   {
      return selectedIndex;
   }
}
