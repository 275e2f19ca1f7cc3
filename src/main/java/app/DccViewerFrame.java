package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;

import sun.audio.AudioData;
import sun.audio.AudioStream;

/**
 * Frame for viewing or editing a text file, viewing a .jpg or .gif image, or playing a .au sound,
 * and for saving, deleting or DCC-sending the file. Audio has no card of its own and shares the
 * image card.
 */
public class DccViewerFrame
extends Frame
implements  ActionListener,
            ItemListener,
            AdjustmentListener,
            WindowListener
{
    IrcClient settings; // Global settings.

    CheckboxGroup modeGroup;    // These checkboxes indicate what type of
                                // file we're working with.
    Checkbox imageCheckbox, textCheckbox, audioCheckbox;
    Button loadButton;  // The button used to traverse the file system
                        // looking for a file to load.
    Button saveButton;  // This button allows the user to save the modified
                        // text file.
    Button playButton;  // Only applies if type = AUDIO. This button allows the
                        // user to play the audio file currently loaded into
                        // memory.
    Button sendButton;  // Allows user to initiate the DCC send of the editted
                        // text shown back to the DCC <nick>.
    Button deleteButton;// Allows the user to delete the currently loaded file.
    Button closeButton; // Used to quit using this frame.

    Panel cardPanel;        // Allows switching back and forth between viewable
                            // data types.
    Panel imagePanel;       // Panel used to show graphics.
    ScrollCanvas imageCanvas;   // Used to draw images for viewing.
    Scrollbar verticalScrollbar, horizontalScrollbar;   // Allows scrolling through the received
                // image data.
    AudioData audioData;  // Stores the loaded sound data for playing.
    Image image, offscreenImage;  // The current image loaded from disk.
    Graphics offscreenGraphics;
    Panel textPanel;    // The TEXT frame used for viewing/modifying text.
    TextArea textArea;  // Field used to view and modify any text files.
    String nickName;
    String pendingName;
    File currentFile;   // Reference to the most-recently loaded file.

    public DccViewerFrame(IrcClient client, String nick)
    {
        super("DCC View/Edit utility");
        addWindowListener(this);
        Panel buttonsPanel, radioPanel;
        Canvas blankCanvas;

        settings = client;
        nickName = nick;
        setResizable(true);
        
        // Setup the layout for the IMAGE frame.
        cardPanel = new Panel();
        cardPanel.setLayout(new CardLayout());
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints con = new GridBagConstraints();
        imagePanel = new Panel();
        imagePanel.setLayout(layout);
        // Grid layout: the canvas fills the top-left cell, the vertical scrollbar ends the first
        // row, the horizontal scrollbar sits under the canvas, and the blank canvas fills the
        // bottom-right corner.
        con.gridwidth = GridBagConstraints.RELATIVE;
        con.gridheight = GridBagConstraints.RELATIVE;
        con.weightx = 1.0;
        con.weighty = 1.0;
        con.fill = GridBagConstraints.BOTH;
        imageCanvas = new ScrollCanvas(this);
        layout.setConstraints(imageCanvas, con);
        imagePanel.add(imageCanvas);
        con.fill = GridBagConstraints.VERTICAL;
        con.weightx = 0.0;
        con.weighty = 1.0;
        con.gridwidth = GridBagConstraints.REMAINDER;
        con.gridheight = GridBagConstraints.RELATIVE;
        verticalScrollbar = new Scrollbar();
        verticalScrollbar.addAdjustmentListener(this);
        layout.setConstraints(verticalScrollbar, con);
        imagePanel.add(verticalScrollbar);
        con.fill = GridBagConstraints.HORIZONTAL;
        con.weightx = 1.0;
        con.weighty = 0.0;
        con.gridwidth = GridBagConstraints.RELATIVE;       //NEXT-TO-LAST
        con.gridheight = GridBagConstraints.REMAINDER;     //END ROW
        horizontalScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
        horizontalScrollbar.addAdjustmentListener(this);
        layout.setConstraints(horizontalScrollbar, con);
        imagePanel.add(horizontalScrollbar);
        blankCanvas = new Canvas();
        con.weightx = 0.0;
        con.weighty = 0.0;
        con.fill = GridBagConstraints.NONE;
        con.gridwidth = GridBagConstraints.REMAINDER;
        con.gridheight = GridBagConstraints.REMAINDER;
        layout.setConstraints(blankCanvas, con);
        imagePanel.add(blankCanvas);
        cardPanel.add("image", imagePanel);

        // Setup the layout for the TEXT panel.
        textPanel = new Panel();
        textPanel.setLayout(new BorderLayout());
        textArea = new TextArea();
        textPanel.add("Center", textArea);
        cardPanel.add("text", textPanel);

        // Initialize card panel display and insert into this dialog.
        ((CardLayout)cardPanel.getLayout()).show(cardPanel, "text"); 
        setLayout(new BorderLayout());
        add("Center", cardPanel);

        // Create the viewer checkboxes: Image, Text, and Audio. This 
        // dialog is switchable between enabling the viewing of one
        // of these types.
        modeGroup = new CheckboxGroup();
        radioPanel = new Panel();
        radioPanel.setLayout(new FlowLayout());
        imageCheckbox = new Checkbox("Image", modeGroup, false);
        imageCheckbox.addItemListener(this);
        textCheckbox = new Checkbox("Text", modeGroup, true);
        textCheckbox.addItemListener(this);
        audioCheckbox = new Checkbox("Audio", modeGroup, false);
        audioCheckbox.addItemListener(this);
        radioPanel.add(textCheckbox);
        radioPanel.add(imageCheckbox);
        radioPanel.add(audioCheckbox);
        add("North", radioPanel);

        // Create our array of button objects.
        buttonsPanel = new Panel();
        buttonsPanel.setLayout(new FlowLayout());
        loadButton = new Button("Load");
        loadButton.addActionListener(this);
        loadButton.setFont(IRC.buttonFont);
        buttonsPanel.add(loadButton);
        saveButton = new Button("Save");
        saveButton.addActionListener(this);
        saveButton.setFont(IRC.buttonFont);
        buttonsPanel.add(saveButton);
        playButton = new Button("Play");
        playButton.addActionListener(this);
        playButton.setFont(IRC.buttonFont);
        // Play stays disabled until loadFile loads a sound in its audio branch.
        playButton.setEnabled(false);
        buttonsPanel.add(playButton);
        sendButton = new Button("Send");
        sendButton.addActionListener(this);
        sendButton.setFont(IRC.buttonFont);
        buttonsPanel.add(sendButton);
        deleteButton = new Button("Delete");
        deleteButton.addActionListener(this);
        deleteButton.setFont(IRC.buttonFont);
        buttonsPanel.add(deleteButton);
        closeButton = new Button("Close");
        closeButton.addActionListener(this);
        closeButton.setFont(IRC.buttonFont);
        buttonsPanel.add(closeButton);
        ((CardLayout)cardPanel.getLayout()).show(cardPanel, "text"); 
        add("South", buttonsPanel);
        pack();
    }

    public void actionPerformed(ActionEvent event)
    {
        Button targetButton;
        ButtonDialog dialog;
        Component com;
        FileOutputStream fos;
        DccFrame sendFrame;
        String value, targetNick, tmpName;

        targetButton = null;
        
        // If the command was initiated from a dialog, then extract
        // the pressed button and addition data components.
        if(event.getSource() instanceof Button)
        {
            targetButton = (Button)event.getSource();
            com = targetButton;
            // Replies from a ButtonDialog are recognised by walking up to a ButtonDialog ancestor,
            // while this frame's own buttons have none and fall through. The dialog's value string
            // tells which question it answered.
            while(com != null && !(com instanceof ButtonDialog))
                com = com.getParent();
            if(com != null) // This is a ButtonDialog.
            {
                dialog = (ButtonDialog)com;
                dialog.setVisible(false);
                value = dialog.getValue();

                if(value.equals("dcc_get_nick_dialog")) // User is choosing nick name to
                                                        // DCC send to.
                {
                    if(targetButton.getLabel().equals("Ok"))
                    {
                        targetNick = dialog.textField.getText().trim();
                        // The file sent is currentFile, which is the temp file just written by the
                        // Send branch.
                        sendFrame = new DccFrame(settings, targetNick, DccFrame.SEND_MODE, currentFile);
                        sendFrame.setVisible(true);
                        sendFrame.requestFocus();
                    }
                }
                else if(value.equals("dcc_view_del_file")) // User is verifying delete operation.
                {
                    if(targetButton.getLabel().equals("Yes"))
                        currentFile.delete();
                }
                // Every reply, including Cancel and No, disposes of the dialog.
                dialog.dispose();
                return;
            }
        }

        if(targetButton == loadButton)
        {
            // Only the Image mode loads as an image. Text and Audio both pass 0, and a sound is
            // then recognised by its .au extension.
            if(modeGroup.getSelectedCheckbox() == imageCheckbox)
                loadFile(null, 1);
            else
                loadFile(null, 0);
        }
        else if(targetButton == saveButton)
        {
            // Get the file name from the user and store in 'currentFile'.
            currentFile = DccFrame.chooseFile(this, "Save text file",
                FileDialog.SAVE, null);
            try
            {
                fos = new FileOutputStream(currentFile);
            }
            catch(Exception e)
            {
                return; // User probably cancelled out.
            }
            // No autoflush is set, so close() flushes the text, which is written in the platform's
            // default encoding.
            PrintWriter pw = new PrintWriter(fos, false);
            pw.print(textArea.getText());
            pw.close();
        }
        else if(targetButton == sendButton) // Send the edited buffer as a temporary
                                            // file to 'nickName'.
        {
            // Write the current text to a temp file for the DCC send.
            do
            {
                // The name is "tmp" plus the last five digits of the current time in milliseconds,
                // so a time ending in 45678 gives "tmp45678" in the working directory. The loop
                // retries until the name is unused.
                tmpName = new Long(new Date().getTime()).toString();
                tmpName = tmpName.substring(tmpName.length()-5);
                tmpName = "tmp" + tmpName;
                currentFile = new File(".", tmpName);
            } while(currentFile.exists());
            try
            {
                fos = new FileOutputStream(currentFile);
            }
            catch(Exception e)
            {
                return;
            }
            PrintWriter pw = new PrintWriter(fos, false);
            pw.print(textArea.getText());
            pw.close();
            // The send itself starts only when this dialog's Ok reply reaches the top of this
            // method.
            dialog = new ButtonDialog(this, "Nick name for DCC send",
                false, "DCC send to: ", true, "Ok|Cancel");
            dialog.textField.setText(nickName);
            dialog.setValue("dcc_get_nick_dialog");
            dialog.pack();
            dialog.setVisible(true);
        }
        else if(targetButton == deleteButton)
        {
            // Delete needs a loaded, saved or sent file, and the file is removed only on the "Yes"
            // reply.
            if(currentFile != null)
            {
                dialog = new ButtonDialog(this,
                    "Delete confirmation", false,
                    "Are you sure to delete file '" +
                    currentFile.getName() + "'?", false, "Yes|No");
                dialog.setValue("dcc_view_del_file");
                dialog.pack();
                dialog.setVisible(true);
            }
        }
        else if(targetButton == playButton)
        {
            if(audioData != null)
                IRC.playSound(audioData);
        }
        else if(targetButton == closeButton)
        {
            dispose();
        }
    }

    public void itemStateChanged(ItemEvent event)
    {
        // Any checkbox other than Text shows the image card, so Audio shows it too.
        if(!(event.getSource() instanceof Checkbox)) // This should never happen.
            return;
        // Set the view status as the current checkbox item.
        if(event.getSource() == textCheckbox)
            ((CardLayout)cardPanel.getLayout()).show(cardPanel, "text");
        else
            ((CardLayout)cardPanel.getLayout()).show(cardPanel, "image");
    }

    public void windowClosed(WindowEvent event) {}
    public void windowIconified(WindowEvent event) {}
    public void windowDeiconified(WindowEvent event) {}
    public void windowActivated(WindowEvent event) {}
    public void windowDeactivated(WindowEvent event) {}
    public void windowOpened(WindowEvent event) {}
    public void windowClosing(WindowEvent event)
    {
        setVisible(false);
    }

    public void adjustmentValueChanged(AdjustmentEvent event)
    {
        Component com;
        Scrollbar scrollbar;
        Graphics g;
        
        com = (Component)event.getSource();
        if(com instanceof Scrollbar)
            scrollbar = (Scrollbar)com;
        else
            scrollbar = verticalScrollbar;
        // Scroll movements redraw the canvas at once through update(). Other adjustment types go
        // to processEvent.
        switch (event.getAdjustmentType())
        {
            case AdjustmentEvent.UNIT_DECREMENT :
            case AdjustmentEvent.UNIT_INCREMENT :
            case AdjustmentEvent.BLOCK_DECREMENT :
            case AdjustmentEvent.BLOCK_INCREMENT :
            case AdjustmentEvent.TRACK :
                g = imageCanvas.getGraphics();
                imageCanvas.update(g);
                if(g != null)
                    g.dispose();
                break;
            default :
                super.processEvent(event);
        }
    }

    // Loads 'load' (or a file chosen by the user if it is null) into the
    // viewer. 'fileType' is 0 for text, 1 for image and 2 for audio.
    public void loadFile(File load, int fileType)
    {
        FileInputStream fis;
        FileInputStream is;
        StringBuffer fileBuf;
        AudioStream sound;
        MediaTracker tracker;
        String name;

        // 'load' replaces currentFile first, and when it is null the user is asked for a file.
        currentFile = load;

        // Set the frame to view files of type 'fileType'.
        if(fileType == 0)
        {
            ((CardLayout)cardPanel.getLayout()).show(cardPanel, "text");
            modeGroup.setSelectedCheckbox(textCheckbox);
        }
        else // Assume this is an IMAGE.
        {
            modeGroup.setSelectedCheckbox(imageCheckbox);
            ((CardLayout)cardPanel.getLayout()).show(cardPanel, "image");
        }

        // Get the file name from the user and store in 'currentFile'.
        if(currentFile == null)
            currentFile = DccFrame.chooseFile(this, "Load text file",
                FileDialog.LOAD, null);
        if(currentFile == null) // User cancelled operation.
            return;

        // Check the file extension to determine what "type" of file the
        // user is loading.
        name = currentFile.getName().toLowerCase();
        setTitle("DCC View/Edit utility - " + currentFile.getName());
        // Audio is chosen by the .au extension or by a fileType of 2.
        if(name.endsWith(".au") || fileType == 2) // Audio file
        {
            try
            {
                is = new FileInputStream(currentFile);
                sound = new AudioStream(is);
                audioData = sound.getData();
            }
            catch(Exception f)
            {
                System.out.println("Can't load sound file: " +
                    currentFile.getName());
                audioData = null;
            }
            modeGroup.setSelectedCheckbox(audioCheckbox);
            playButton.setEnabled(audioData != null);
        }
        else
        {
            playButton.setEnabled(false);
            // Anything not ending in .jpg or .gif is shown as text, even when an image was
            // requested.
            if(!name.endsWith(".jpg") && !name.endsWith(".gif"))
                fileType = 0;    // Just default everything else to text viewing mode.

            if(fileType == 0) // The current file is of
                              // displayable text.
            {
                ((CardLayout)cardPanel.getLayout()).show(cardPanel, "text");
                modeGroup.setSelectedCheckbox(textCheckbox);
                try
                {
                    fis = new FileInputStream(currentFile);
                }
                catch(Exception e)
                {
                    return;
                }
                fileBuf = new StringBuffer("");
                try
                {
                    int c;
                    // Each byte becomes one char of the same value, so 0xE9 shows as 'é' and
                    // multi-byte encodings are not decoded.
                    while((c=fis.read()) != -1)
                        fileBuf.append((char)c);
                    fis.close();
                }
                catch(Exception ioe)
                {
                    // After a read error, the text read so far is still shown.
                    System.out.println("DCC viewer read file error");
                }
                textArea.setText(fileBuf.toString());
            }
            else    // Handle images and whatnot here.
            {
                // The old image's area is cleared using that image's size before it is replaced.
                if(image != null)   // Clear off the previous image.
                    imageCanvas.getGraphics().clearRect(0,0,
                        image.getWidth(imageCanvas)+3,
                        image.getHeight(imageCanvas));
                try
                {
                    // getImage returns at once and loads in the background, and the MediaTracker
                    // below waits for it.
                    image = getToolkit().getImage(currentFile.getPath());
                }
                catch(Exception f)
                {
                    System.out.println("Load image file error in DCC viewer");
                    return;
                }
                tracker = new MediaTracker(imageCanvas);
                tracker.addImage(image, 0);
                try
                {
                    // If the 10-second wait times out, the canvas repaints with whatever has
                    // loaded so far.
                    tracker.waitForID(0, 10000); // Allow up to 10 seconds to load
                }
                catch(Exception g)
                {
                    System.out.println("Load image error in DCC Viewer");
                }
                offscreenImage = null;
                imageCanvas.repaint();
            }
        }
    }

}
