package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/** Our dialog to configure the font of a component. */
public class FontDialog extends Dialog
    implements ActionListener, ItemListener, WindowListener
{
    Label fontTypeLabel;
    Choice fontFamilyChoice;
    Label fontStyleLabel;
    Choice fontStyleChoice;
    Label fontSizeLabel;
    Choice fontSizeChoice;
    Label spareLabel;
    TextArea previewArea;
    Frame parent;
    Component target;
    Button okButton, cancelButton;

/**
 * Create and show a modal font dialog.
 *
 * @param parent Our parent frame, so we can set location and dispose().
 * @param title Our title for this dialog.
 * @param target The component whose font is configured.
 */
    public FontDialog(Frame parent, String title, Component target)
    {
        // The dialog is modal, so setVisible(true) at the end of the constructor blocks until the
        // dialog is disposed.
        super(parent, title, true);
        addWindowListener(this);
        this.parent = parent;
        setResizable(true);
        this.target = target;
        
        Container typePanel = new Panel();
        Container northPanel = new Panel();
        Container buttonPanel = new Panel();
        setLayout(new BorderLayout());
        typePanel.setLayout(new FlowLayout());
        northPanel.setLayout(new BorderLayout());
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 30, 10));

        // Font type choice, preset from the target component
        fontTypeLabel = new Label("Font type", Label.CENTER);
        fontTypeLabel.setFont(new Font("TimesRoman", Font.BOLD, 16));
        typePanel.add(fontTypeLabel);
        fontFamilyChoice = new Choice();
        fontFamilyChoice.addItemListener(this);
		String[] list = null;
        try {
            // If the font list cannot be read, the family choice stays empty and only a message is
            // printed.
            list = Toolkit.getDefaultToolkit().getFontList();
        	for (int i = 0; i < list.length; i++) {
                fontFamilyChoice.addItem(list[i]);
        	}
            fontFamilyChoice.select(target.getFont().getName());
        }
        catch (Exception e) {
            System.out.println("Failed to get font list.");
        }
        typePanel.add(fontFamilyChoice);
        
        // Font style choice
        fontStyleLabel = new Label("Font style", Label.CENTER);
        fontStyleLabel.setFont(new Font("TimesRoman", Font.BOLD, 16));
        typePanel.add(fontStyleLabel);
        fontStyleChoice = new Choice();
        fontStyleChoice.addItemListener(this);
        // The item order follows the Font style values: PLAIN 0, BOLD 1 and ITALIC 2. select below
        // relies on that.
        fontStyleChoice.addItem("Plain");
        fontStyleChoice.addItem("Bold");
        fontStyleChoice.addItem("Italic");
        fontStyleChoice.select(target.getFont().getStyle());
        typePanel.add(fontStyleChoice);
        
        // Font size choice
        fontSizeLabel = new Label("Font size", Label.CENTER);
        fontSizeLabel.setFont(new Font("TimesRoman", Font.BOLD, 16));
        typePanel.add(fontSizeLabel);
        fontSizeChoice = new Choice();
        fontSizeChoice.addItemListener(this);
        // The sizes run 6, 8, 10 up to 70, which is 33 entries in all.
        for (int i = 6; i < 72; i += 2) {
            fontSizeChoice.addItem(Integer.toString(i));
        }
        fontSizeChoice.select(Integer.toString(target.getFont().getSize()));
        typePanel.add(fontSizeChoice);

        // Create a preview area
        previewArea = new TextArea("Test of the font settings\n");
        // The preview starts with the target's current font.
        previewArea.setFont(target.getFont());
        
        // Our command buttons
        okButton = new Button("  Ok  ");
        okButton.addActionListener(this);
        okButton.setFont(IRC.buttonFont);
        buttonPanel.add(okButton);
        cancelButton = new Button("Cancel");
        cancelButton.addActionListener(this);
        cancelButton.setFont(IRC.buttonFont);
        buttonPanel.add(cancelButton);

        // Arrange our entries
        northPanel.add("North", typePanel);
        northPanel.add("Center", previewArea);
        add("Center", northPanel);
        add("South", buttonPanel);


        // Compute size of our display
        pack();
        
        // Position our dialog relative to the anchor
        this.setLocation(parent.getLocation().x +
            ((parent.getSize().width - this.getSize().width) >> 1),
            parent.getLocation().y +
            ((parent.getSize().height - this.getSize().height) >> 1));
        setVisible(true);
    }
    
/**
 * Process button clicks for this frame.
 * 
 * @param event An ActionEvent object with the specifics about what happened.
 */
    public void actionPerformed(ActionEvent event)
    {
        // Process Button events individually
        if (event.getSource() instanceof Button) {
            Button button = (Button) event.getSource();
            if (button == cancelButton) {
                this.dispose();
                return;
            }
            if (button == okButton) {
                Font f = null;
                // Convert style choice into a style integer
                int style = Font.PLAIN;
                String styleName = fontStyleChoice.getSelectedItem();
                // Any style name other than these three falls back to plain.
                if (styleName.equals("Plain")) style = Font.PLAIN;
                else if (styleName.equals("Bold")) style = Font.BOLD;
                else if (styleName.equals("Italic")) style = Font.ITALIC;
                else style = Font.PLAIN;
                // The size choice holds only numbers, so parseInt gets valid input.
                target.setFont(f = new Font(
                    fontFamilyChoice.getSelectedItem(), style,
                    Integer.parseInt(fontSizeChoice.getSelectedItem())));
                // Only a Button target updates IRC.buttonFont, which applyFonts and new dialog
                // buttons use.
                if (target instanceof Button)
                    IRC.buttonFont = f; // remember so we can apply to new buttons ...
                dispose();
                return;
            }
        }
    }

/**
 * Process item events for this object, such as when the selection changes.
 * 
 * @param event An ItemEvent object with the specifics about what happened.
 */
    public void itemStateChanged(ItemEvent event)
    {
        // Convert style choice into a style integer
        int style = Font.PLAIN;
        // A change in any of the three choices rebuilds the preview font. The target is untouched
        // until Ok.
        String styleName = fontStyleChoice.getSelectedItem();
        if (styleName.equals("Plain")) style = Font.PLAIN;
        else if (styleName.equals("Bold")) style = Font.BOLD;
        else if (styleName.equals("Italic")) style = Font.ITALIC;
        else style = Font.PLAIN;

        previewArea.setFont(new Font(
            fontFamilyChoice.getSelectedItem(), style,
            Integer.parseInt(fontSizeChoice.getSelectedItem())));
    }


/**
 * We need a custom WindowListener.
 *
 * @param e A WindowEvent with the specifics about what happened.
 */
    public void windowClosed(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowActivated(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}
    /**
     * Closing the window acts like Cancel, and the target keeps its font.
     */
    public void windowClosing(WindowEvent e){
        setVisible(false);
        dispose();
    }
}
