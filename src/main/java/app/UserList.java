package app;

import java.awt.Component;
import java.awt.Frame;
import java.awt.List;
import java.awt.PopupMenu;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

/**
 * The audience of a room. users holds one UserInfo per nick in join order; each row shows an
 * entry's display name, e.g. "bob (host)". Rows are shown sorted or in join order.
 */
class UserList extends List implements MouseListener {
    Vector users = new Vector(); // Vector<UserInfo>, join order
    boolean sorted;
    private boolean popupShown;

    public UserList(int rows, boolean multipleMode) {
        super(rows, multipleMode);
        addMouseListener(this);
    }

    /**
     * A double click reaches the listener as an ActionEvent from this list, with the row text
     * as the action command.
     */
    public void setListener(ActionListener l) {
        addActionListener(l);
    }

    /**
     * Adds the nick, or updates its host flag if it is already there.
     */
    public UserInfo addUser(String nick, boolean host) {
        UserInfo user = findUser(nick);
        if (user != null) {
            user.setHost(host);
            int row = rowOf(user.getNick());
            if (row >= 0) {
                boolean selected = isIndexSelected(row);
                replaceItem(user.getDisplayName(), row);
                if (selected) {
                    select(row);
                }
            }
            return user;
        }
        user = new UserInfo(nick, "", host);
        users.addElement(user);
        if (sorted) {
            int row = 0;
            while (row < getItemCount() && compare(findUser(getNickAt(row)), user) <= 0) {
                row++;
            }
            add(user.getDisplayName(), row);
        } else {
            add(user.getDisplayName());
        }
        return user;
    }

    public void clearUsers() {
        users.removeAllElements();
        removeAll();
    }

    /**
     * Case-insensitive; marks around the nick are ignored. Null if the nick is not here.
     */
    public UserInfo findUser(String nick) {
        if (nick == null) {
            return null;
        }
        nick = nickOf(nick);
        for (int i = 0; i < users.size(); i++) {
            UserInfo user = (UserInfo) users.elementAt(i);
            if (user.getNick().equalsIgnoreCase(nick)) {
                return user;
            }
        }
        return null;
    }

    public void clearSelection() {
        int[] rows = getSelectedIndexes();
        for (int i = 0; i < rows.length; i++) {
            deselect(rows[i]);
        }
    }

    public boolean hasNick(String nick) {
        return findUser(nick) != null;
    }

    public void removeUser(String nick) {
        UserInfo user = findUser(nick);
        if (user == null) {
            return;
        }
        users.removeElement(user);
        int row = rowOf(user.getNick());
        if (row >= 0) {
            remove(row);
        }
    }

    /**
     * The nick shown at the row, without marks.
     */
    public String getNickAt(int index) {
        return nickOf(getItem(index));
    }

    public String nickAt(int index) {
        return getNickAt(index);
    }

    /**
     * Strips the marks from a row text: " (host)" or " (spkr)" after the nick, '@' or '+' before.
     * Neither can be part of a nick.
     */
    public String nickOf(String itemText) {
        if (itemText == null) {
            return "";
        }
        String s = itemText.trim();
        if (s.endsWith(" (host)") || s.endsWith(" (spkr)")) {
            s = s.substring(0, s.length() - 7).trim();
        }
        while (s.length() > 0 && (s.charAt(0) == '@' || s.charAt(0) == '+')) {
            s = s.substring(1);
        }
        return s;
    }

    /**
     * The host part of the user mask stored in the entry's real name, "" if unknown.
     */
    public String getHostOf(String nick) {
        String mask = getUserHost(nick);
        return mask.substring(mask.indexOf('@') + 1);
    }

    /**
     * The user mask ("user@host") stored in the entry's real name, "" if unknown. banNick
     * uses the same field as the ban mask.
     */
    public String getUserHost(String nick) {
        UserInfo user = findUser(nick);
        if (user == null || user.getRealName() == null) {
            return "";
        }
        return user.getRealName();
    }

    /**
     * Text sent to the whole room, as it is sent and echoed; it goes out as typed.
     */
    public String formatOutgoing(String text) {
        return text;
    }

    /**
     * Shows hosts, then speakers, then the others, each alphabetically.
     */
    public void sortUsers() {
        Vector v = new Vector(users.size());
        for (int i = 0; i < users.size(); i++) {
            UserInfo user = (UserInfo) users.elementAt(i);
            int j = v.size();
            while (j > 0 && compare((UserInfo) v.elementAt(j - 1), user) > 0) {
                j--;
            }
            v.insertElementAt(user, j);
        }
        showUsers(v);
    }

    /**
     * Shows the users in join order.
     */
    public void resetOrder() {
        showUsers(users);
    }

    private int compare(UserInfo a, UserInfo b) {
        if (a == null || b == null) {
            return 0;
        }
        int diff = rank(a) - rank(b);
        if (diff != 0) {
            return diff;
        }
        return a.getNick().compareToIgnoreCase(b.getNick());
    }

    private int rank(UserInfo user) {
        if (user.isHost()) {
            return 0;
        }
        if (user.isSpeaker()) {
            return 1;
        }
        return 2;
    }

    /**
     * Rebuilds the rows from v, keeping the selected nicks selected.
     */
    private void showUsers(Vector v) {
        String[] selected = getSelectedItems();
        removeAll();
        for (int i = 0; i < v.size(); i++) {
            add(((UserInfo) v.elementAt(i)).getDisplayName());
        }
        for (int i = 0; i < selected.length; i++) {
            int row = rowOf(nickOf(selected[i]));
            if (row >= 0) {
                select(row);
            }
        }
    }

    private int rowOf(String nick) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getNickAt(i).equalsIgnoreCase(nick)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows the room's audience popup at the click point.
     */
    private void showPopup(MouseEvent e) {
        popupShown = true;
        Component c = this;
        while (c != null && !(c instanceof Frame)) {
            c = c.getParent();
        }
        if (!(c instanceof RoomWindow)) {
            return;
        }
        PopupMenu menu = ((RoomWindow) c).audiencePopup;
        if (menu == null) {
            return;
        }
        if (menu.getParent() == null) {
            c.add(menu);
        }
        menu.show(this, e.getX(), e.getY());
    }

    public void mousePressed(MouseEvent e) {
        popupShown = false;
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (!popupShown && (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3)) {
            showPopup(e);
        }
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
}
