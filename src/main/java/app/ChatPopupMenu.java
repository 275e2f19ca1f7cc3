/*
 * Builds a popup menu of chat actions: a "Display URL" item, a "DCC" submenu of three items, a
 * "CTCP" submenu of six items and a "Get info" item, split by separators. Every item reports to
 * the one listener given to the constructor, so that listener must tell the items apart, for
 * example by the action command, which AWT takes from the label unless set.
 */
package app;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionListener;

// Define the PopupMenu
public class ChatPopupMenu extends PopupMenu {
	ActionListener actionListener;
	Menu dccMenu, ctcpMenu;
	
	public ChatPopupMenu(ActionListener listener) {
		actionListener=listener;
		// menuItem is reused for every entry; assigning it inside add() keeps the new item in hand
		// so the next line can attach the listener.
		MenuItem menuItem;
		
		// DisplayURL
		add(menuItem = new MenuItem("Display URL"));
		menuItem.addActionListener(actionListener);
		addSeparator();
		
		// DCC menu
		dccMenu=new Menu("DCC");
		add(dccMenu);
		dccMenu.add(menuItem=new MenuItem("DCC chat"));
		menuItem.addActionListener(actionListener);
		dccMenu.add(menuItem=new MenuItem("DCC send"));
		menuItem.addActionListener(actionListener);
		dccMenu.add(menuItem=new MenuItem("DCC receive"));
		menuItem.addActionListener(actionListener);
		
		// CTCP menu
		ctcpMenu=new Menu("CTCP");
		add(ctcpMenu);
		ctcpMenu.add(menuItem=new MenuItem("Ping"));
		menuItem.addActionListener(actionListener);
		ctcpMenu.add(menuItem=new MenuItem("Time"));
		menuItem.addActionListener(actionListener);
		ctcpMenu.add(menuItem=new MenuItem("Version"));
		menuItem.addActionListener(actionListener);
		ctcpMenu.add(menuItem=new MenuItem("Finger"));
		menuItem.addActionListener(actionListener);
		ctcpMenu.add(menuItem=new MenuItem("OS"));
		menuItem.addActionListener(actionListener);
		ctcpMenu.add(menuItem=new MenuItem("JVM"));
		menuItem.addActionListener(actionListener);
		
		// Information
		addSeparator();
		add(menuItem = new MenuItem("Get info"));
		menuItem.addActionListener(actionListener);
	}
}
