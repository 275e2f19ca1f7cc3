package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/** Our dialog to set the color configuration of a room. */
public class ColorDialog extends Dialog
    implements ActionListener, ItemListener, AdjustmentListener, WindowListener
{
    Label redLabel;
    Scrollbar redBar;
    Label greenLabel;
    Scrollbar greenBar;
    Label blueLabel;
    Scrollbar blueBar;
    Choice elementChoice;
    ColorSwatch swatchPanel;
    Frame parentFrame;
    Label hintLabel;
    ColorPreviewCanvas colorPreview;
    Color colors[];
    RoomWindow window;
    Button okButton, setColorButton, cancelButton;

/**
 * Create and show a color dialog modeless.
 *
 * @param parent Our parent frame, so we can set location and dispose().
 * @param title Our title for this modeless dialog.
 * @param room The room whose colors are configured.
 */
    public ColorDialog(Frame parent, String title, RoomWindow room)
    {
        // The dialog is modeless, so the room stays usable while colors are edited.
        super(parent, title, false);
        addWindowListener(this);
        setResizable(false);
        this.parentFrame = parent;
        this.window = room;

        Container colorPanel = new Panel();
        Container centerPanel = new Panel();
        Container buttonPanel = new Panel();
        setLayout(new BorderLayout());
        colorPanel.setLayout(new FlowLayout());
        centerPanel.setLayout(new BorderLayout());
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 30, 10));

        // Create a Choice with all elements we can configure
        elementChoice = new Choice();
        elementChoice.addItemListener(this);
        // The item order must match the colors array indices 0 to 8.
        elementChoice.addItem("Background of audience list");
        elementChoice.addItem("Background of nick name entry");
        elementChoice.addItem("Background of entry line");
        elementChoice.addItem("Background of display area");
        elementChoice.addItem("Regular message");
        elementChoice.addItem("Private message");
        elementChoice.addItem("Regular system message");
        elementChoice.addItem("Important system message");
        elementChoice.addItem("Highlighted word/nick name");
        // Index 3 is the display area background. It matches the sliders and preview, which start
        // from the canvas background.
        elementChoice.select(3);

        // Remember current color state
        colors = new Color[10];
        colors[0] = room.audienceList.getBackground();
        colors[1] = room.nickField.getBackground();
        colors[2] = room.entryField.getBackground();
        colors[3] = room.displayArea.textArea.getBackground();
        colors[4] = room.connection.textColor;
        colors[5] = room.connection.messageColor;
        colors[6] = room.connection.infoColor;
        colors[7] = IRC.errorColor;
        colors[8] = room.connection.highlightColor;
        
        // Create our one and only set of scroll bars and labels with this
        redLabel = new Label("Red", Label.CENTER);
        redLabel.setForeground(Color.red);
        redLabel.setFont(new Font("TimesRoman", Font.BOLD, 16));
        colorPanel.add(redLabel);
        // With maximum 355 and visible amount 100, the largest value reachable is 355 - 100 = 255,
        // the top of a color component.
        redBar = new Scrollbar(Scrollbar.VERTICAL,
            room.displayArea.textArea.getBackground().getRed(), 100, 0, 355);
        redBar.addAdjustmentListener(this);
        colorPanel.add(redBar);
        greenLabel = new Label("Green", Label.CENTER);
        greenLabel.setForeground(Color.green);
        greenLabel.setFont(new Font("TimesRoman", Font.BOLD, 16));
        colorPanel.add(greenLabel);
        greenBar = new Scrollbar(Scrollbar.VERTICAL,
            room.displayArea.textArea.getBackground().getGreen(), 100, 0, 355);
        greenBar.addAdjustmentListener(this);
        colorPanel.add(greenBar);
        blueLabel = new Label("Blue", Label.CENTER);
        blueLabel.setFont(new Font("TimesRoman", Font.BOLD, 16));
        blueLabel.setForeground(Color.blue);
        colorPanel.add(blueLabel);
        blueBar = new Scrollbar(Scrollbar.VERTICAL,
            room.displayArea.textArea.getBackground().getBlue(), 100, 0, 355);
        blueBar.addAdjustmentListener(this);
        colorPanel.add(blueBar);

        // Create a swatch panel
        swatchPanel = new ColorSwatch(20, this);
        swatchPanel.setSize(80, 80);
        
        // Preview of the selected color
        colorPreview = new ColorPreviewCanvas(this);
        colorPreview.setSize(60, 60);
        colorPreview.applyColor(room.displayArea.textArea.getBackground());

        // Our command buttons
        okButton = new Button("  Ok  ");
        okButton.addActionListener(this);
        okButton.setFont(IRC.buttonFont);
        buttonPanel.add(okButton);
        setColorButton = new Button("Set color");
        setColorButton.addActionListener(this);
        setColorButton.setFont(IRC.buttonFont);
        buttonPanel.add(setColorButton);
        cancelButton = new Button("Cancel");
        cancelButton.addActionListener(this);
        cancelButton.setFont(IRC.buttonFont);
        buttonPanel.add(cancelButton);
        
        Container leftPanel = new Panel();
        leftPanel.setLayout(new BorderLayout());
        leftPanel.add("North", elementChoice);
        leftPanel.add("Center", colorPanel);
        centerPanel.add("West", leftPanel);
        centerPanel.add("Center", colorPreview);
        centerPanel.add("East", swatchPanel);
        
        // Arrange our entries
        add("Center", centerPanel);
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
            if (button == okButton) {
                // Ok applies all nine stored colors. Slider changes not stored with Set color are
                // not applied.
                window.audienceList.setBackground(colors[0]);
                window.nickField.setBackground(colors[1]);
                window.entryField.setBackground(colors[2]);
                window.displayArea.textArea.setBackground(colors[3]);
                // The display area text color follows the regular message color.
                window.displayArea.textColor = colors[4];
                window.connection.textColor = colors[4];
                window.connection.messageColor = colors[5];
                window.connection.infoColor = colors[6];
                IRC.errorColor = colors[7];
                window.connection.highlightColor = colors[8];
                this.dispose();
                return;
            }
            else if (button == setColorButton) {
                // The slider color is stored for the selected element. The button stays disabled
                // until the element or a slider changes.
                colors[elementChoice.getSelectedIndex()] = currentColor();
                setColorButton.setEnabled(false);
                return;
            }
            else if (button == cancelButton) {
                // Cancel discards every stored color.
                this.dispose();
            }
        }
    }

/**
 * Get the current color.
 */
    public Color currentColor()
    {
        int r = redBar.getValue();
        int g = greenBar.getValue();
        int b = blueBar.getValue();

        // Color rejects components outside 0 to 255. The scrollbar range keeps each value inside
        // it.
        return new Color(r, g, b);
    }

/**
 * Align our scrollbars with the starting color.
 */
    private void setSliders(Color startColor)
    {
        redBar.setValue(startColor.getRed());
        greenBar.setValue(startColor.getGreen());
        blueBar.setValue(startColor.getBlue());
    }

/**
 * Process item events for this object, such as when the selection changes.
 * 
 * @param event An ItemEvent object with the specifics about what happened.
 */
    public void itemStateChanged(ItemEvent event)
    {
        // Switching elements loads that element's stored color into the preview and the sliders.
        Color c = colors[elementChoice.getSelectedIndex()];
        colorPreview.applyColor(c);
        colorPreview.repaint();
        setSliders(c);
        setColorButton.setEnabled(true);
    }

/**
 * Process adjustment events for this object, such as when the selection changes.
 * 
 * @param event An AdjustmentEvent object with the specifics about what happened.
 */
    public void adjustmentValueChanged(AdjustmentEvent event){
        colorPreview.applyColor(currentColor());
        colorPreview.repaint();
        setColorButton.setEnabled(true);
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
     * Closing the window acts like Cancel.
     */
    public void windowClosing(WindowEvent e){
        setVisible(false);
        dispose();
    }
}
