/*
 * Builds a fixed right-click menu of user actions: kick and ban items, host items, DCC and CTCP
 * submenus, info and private chat, with every item reporting to the one listener given. showMenu
 * enables or disables the first block of top-level items and then shows the menu at a point on a
 * component.
 */
package app;

import java.awt.Component;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionListener;

public class UserPopupMenu extends PopupMenu {
    ActionListener acListener; 
    Menu dccMenu, ctcpMenu;
    /**
     * An AWT MenuItem's action command defaults to its label, so the shared listener tells items
     * apart by their text; renaming an item changes the command it sends.
     */
    public UserPopupMenu(ActionListener acListener) {
	 this.acListener = acListener;
	 MenuItem mi1;
	 this.add(mi1 = new MenuItem("Kick and ban"));
	 mi1.addActionListener(acListener);
	 this.add(mi1 = new MenuItem("Ban user"));
	 mi1.addActionListener(acListener);
	 this.add(mi1 = new MenuItem("Kick out"));
	 mi1.addActionListener(acListener);
	 // Separators take item indexes, which the index range in showMenu depends on.
	 this.addSeparator(); 
	 this.add(mi1 = new MenuItem("Add as host"));
	 mi1.addActionListener(acListener);
	 this.add(mi1 = new MenuItem("Remove as host"));
	 mi1.addActionListener(acListener);
	 this.addSeparator(); 
         dccMenu = new Menu("DCC");
	 this.add(dccMenu);
         dccMenu.add(mi1 = new MenuItem("DCC chat"));
         mi1.addActionListener(acListener);
         dccMenu.add(mi1 = new MenuItem("DCC send"));
         mi1.addActionListener(acListener);
         dccMenu.add(mi1 = new MenuItem("DCC receive"));
         mi1.addActionListener(acListener);
         ctcpMenu = new Menu("CTCP");
	 this.add(ctcpMenu);
         ctcpMenu.add(mi1 = new MenuItem("Ping"));  
         mi1.addActionListener(acListener);
         ctcpMenu.add(mi1 = new MenuItem("Time"));  
         mi1.addActionListener(acListener);
         ctcpMenu.add(mi1 = new MenuItem("Version"));  
         mi1.addActionListener(acListener);
         ctcpMenu.add(mi1 = new MenuItem("Finger"));  
         mi1.addActionListener(acListener);
         ctcpMenu.add(mi1 = new MenuItem("OS"));  
         mi1.addActionListener(acListener);
         ctcpMenu.add(mi1 = new MenuItem("JVM"));  
         mi1.addActionListener(acListener);
	 this.addSeparator(); 
	 this.add(mi1 = new MenuItem("Get info"));

	 mi1.addActionListener(acListener);
	 this.add(mi1 = new MenuItem("Private chat"));
	 mi1.addActionListener(acListener);
    } 
    public void showMenu(Component comp, int x, int y, boolean cmd_enable) {
         int i = 0;
	 // query the first menu item
	 if (this.getItem(0).getLabel().startsWith("Display URL"))
		i += 2;
         // With i=0, indexes 0 to 5 cover the three kick and ban items, the separator and the two
         // host items. Only when the first label starts with "Display URL" does the range shift
         // down by two; with the items this constructor adds, i stays 0.
         for (int j = i; j < i+6; j++)  
	   this.getItem(j).setEnabled(cmd_enable);
	 this.show(comp, x, y);
    }
}
