package app;

import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
* Describes a list of emotions for users to select.
*/ 
class NickList extends List implements ItemListener {
	ShortcutFrame owner;

	/**
	* Constructor.
	*/
  public NickList(ShortcutFrame owner,boolean multiOrNot) {

	// call parent constructor
	super(10,multiOrNot);

	// send message and/or clear
	addItemListener(this);
	this.owner=owner;
 	if((owner.iconPanel!=null)&&(owner.iconPanel.entries!=null)) {
		for(int i=0;i<owner.iconPanel.entries.size();i++)
			addItem(((UserEntry)owner.iconPanel.entries.elementAt(i)).name);
    }
  }

	/**
	* Invoked when item state has changed.
	*/
  public void itemStateChanged(ItemEvent event) {
	int index=0;
	int chatIndex;
	String name;

	// selection changed
	switch(event.getStateChange()) {
		case ItemEvent.SELECTED:

			// which room we're in
			index=owner.roomList.getSelectedIndex();
			if(index<0) {
				owner.roomList.select(0);
				index=0;
			}
			if((name=owner.roomList.getItem(index).trim()).length()<=0) return;

			// find chat
			chatIndex=owner.session.findRoomIndex(name);
			if(chatIndex<0) {
				owner.roomList.delItem(index);
				return;
			}
			UserEntry entry=(UserEntry)owner.iconPanel.entries.elementAt(getSelectedIndex());
			if(owner.modeGroup.getSelectedCheckbox()==owner.instantCheckbox) {
				owner.session.serverOutput.println("privmsg "+name+" :\u0001ACTION "+entry.action+"\u0001");
				owner.session.rooms[chatIndex].displayArea.appendText("* > "+entry.action+"\n");
			} else owner.session.rooms[chatIndex].entryField.setText("/me "+entry.action);
			break;
    }
  }
}
