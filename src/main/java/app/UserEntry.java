package app;

import java.awt.Image;

/**
 * One shortcut action, parsed from a line of the gif/shortcut file.
 */
class UserEntry
{
    String iconName;	// gif file name, relative to the gif directory
    String name;	// name shown under the icon and in the text list
    String action;	// text sent as the CTCP ACTION
    Image image;	// loaded by IconPanel, null if missing

    /**
     * The line reads "icon.gif|name|action text"; everything after the second '|' is the action.
     * A missing action takes the name, and a missing name takes the action.
     */
    public UserEntry(String line)
    {
        int first = line.indexOf('|');
        int second = (first < 0) ? -1 : line.indexOf('|', first + 1);
        if (first < 0) {
            iconName = "";
            name = line.trim();
            action = name;
        } else if (second < 0) {
            iconName = line.substring(0, first).trim();
            name = line.substring(first + 1).trim();
            action = name;
        } else {
            iconName = line.substring(0, first).trim();
            name = line.substring(first + 1, second).trim();
            action = line.substring(second + 1).trim();
            if (action.length() == 0) action = name;
        }
        if (name.length() == 0) name = action;
    }
}
