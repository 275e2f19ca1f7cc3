package app;

import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The Audience list class of our Chat window. 
 */
class AudienceList extends List implements ItemListener, ActionListener
{
    MainFrame window;
    
/**
 * Create our list.
 *
 * @param creator The creator of this list.
 * @param multipleMode If true then multiple select is enabled, otherwise not.
 */
    public AudienceList(MainFrame creator, boolean multipleMode)
    {
        // 10 rows are visible. multipleMode decides whether several nicks can be selected.
        super(10, multipleMode);
        this.addItemListener(this);
        this.addActionListener(this);
        this.window = creator;

        // Initialize the list with the configured items
        if (creator.myRooms != null) {
            // Without a config the list starts empty, and a config without items does too. Each
            // item must be a ToolbarItemSpec, and its label is the text shown.
            if (creator.myRooms.rooms == null) return;
            for (int i = 0; i < creator.myRooms.rooms.size(); i++) {
                this.addItem(((ToolbarItemSpec) creator.myRooms.rooms.elementAt(i)).label);
            }
        }
    }
    
/**
 * Process item events for this object, such as list selection.
 * 
 * @param event An ItemEvent object with the specifics about what happened.
 */
    public void itemStateChanged(ItemEvent event)
    {
        switch (event.getStateChange()) {
            case ItemEvent.SELECTED:
            case ItemEvent.DESELECTED:
                boolean selected = this.getSelectedIndex() >= 0;
                window.editButton.setEnabled(selected);
                window.deleteButton.setEnabled(selected);
                // Add stays enabled while the nick field has text, even when nothing is selected.
                if (window.commandField.getText().length() > 0)
                    window.sendButton.setEnabled(true);
                else window.sendButton.setEnabled(selected);
                break;
            default: break;
        }
    }

/** Process double clicks for this list. */
    public void actionPerformed(ActionEvent event)
    {
        // A double click is handed to the main frame, with this list as the event source.
        window.actionPerformed(event);
    }
}
