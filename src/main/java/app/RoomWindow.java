/*
 * Builds and runs one chat-room window of a connection: the menu bar, the audience list with the
 * nick field, the display area, the entry line, the button row and the ticker banner. Nearly every
 * click lands in actionPerformed, which first routes clicks from pop-up ButtonDialogs by their
 * value string, then matches the clicked label against resource strings and sends raw IRC commands
 * through connection.serverOutput. Checkbox menu items go through itemStateChanged, which copies
 * each new state into a field here or on the connection. The audience list is rebuilt in batches:
 * addAudienceNicks appends names and refreshAudience closes the batch. Many dialogs are stored on
 * the shared connection, so every room of one server reuses them.
 */
package app;

import com.ibm.ctcu.Client;
import com.ibm.ctcu.Upgradable;
import com.ibm.qinggong.zip.Unzip;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuComponent;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Menu item indexes below are positions passed to Menu.getItem, and separators take up a position
 * too, so the numbers skip wherever a separator was added in the constructor.
 */
public class RoomWindow extends ChatFrame implements ActionListener, ItemListener, WindowListener, IrcEventSink, Upgradable, FocusListener {

    //menu bar
    MenuBar menuBar;
    Menu fileMenu;
    Menu roomMenu;
    Menu browserMenu;
    Menu toolsMenu;
    Menu hostMenu;
    Menu optionsMenu;
    Menu dccMenu;
    Menu helpMenu;
    /**
     * Submenu rebuilt from pushUrlHistory every time a URL is pushed; picking one of its entries
     * fills the entry line with that URL.
     */
    Menu selectPreviousUrlsMenu;
    Menu clientToClientMenu;
    Menu otherOptionsMenu;
    Menu fontMenu;
    Menu tickerModeMenu;
    /**
     * Separate pop-ups for the audience list and the display area; only a click inside
     * displayPopup sets popupClicked, which makes the nick come from the display area's selected
     * text.
     */
    UserPopupMenu audiencePopup;
    UserPopupMenu displayPopup;

    // menu item positions
    static final int FILE_CONNECT = 0;
    /**
     * The connect item is at 0 and a separator at 1, so server status is at 2; the same happens at
     * 5 and 9, putting exit at 12.
     */
    static final int FILE_SERVER_STATUS = 2;
    static final int FILE_SAVE_TRANSCRIPT = 3;
    static final int FILE_RECORDER = 4;
    static final int FILE_AWAY = 6;
    static final int FILE_CLEAR_WINDOW = 7;
    static final int FILE_WHATS_UP = 8;
    static final int FILE_SAVE_PROFILE = 10;
    static final int FILE_DISCONNECT = 11;
    static final int FILE_EXIT = 12;

    /**
     * The room menu has no separators, so these are plain positions 0 to 3.
     */
    static final int ROOM_JOIN_NEW = 0;
    static final int ROOM_NEW_PRIVATE = 1;
    static final int ROOM_CHANGE_ROOM = 2;
    static final int ROOM_ROOM_LIST = 3;

    /**
     * Position 3 is the previous-URLs submenu itself and 4 is a separator, so display URL is at 5.
     */
    static final int BROWSER_DENY_ALL_PUSH = 0;
    static final int BROWSER_ACCEPT_ONE_PUSH = 1;
    static final int BROWSER_ACCEPT_FROM_NICK = 2;
    static final int BROWSER_PREVIOUS_URLS = 3;
    static final int BROWSER_DISPLAY_URL = 5;
    /**
     * The separator after ban user takes position 6, so auto host control is at 7.
     */
    static final int HOST_ROOM_STATUS = 0;
    static final int HOST_ADD_AS_HOST = 1;
    static final int HOST_REMOVE_AS_HOST = 2;
    static final int HOST_ALLOW_TO_SPEAK = 3;
    static final int HOST_DISALLOW_TO_SPEAK = 4;
    static final int HOST_BAN_USER = 5;
    static final int HOST_AUTO_HOST_CONTROL = 7;

    /**
     * Position 0 is the client-to-client submenu, 1 and 12 are separators; allow and block
     * selected (9, 10) are checkbox items that itemStateChanged casts by these positions.
     */
    static final int TOOLS_CLIENT_TO_CLIENT = 0;
    static final int TOOLS_SEARCH_USER = 2;
    static final int TOOLS_ALARM_CLOCK = 3;
    static final int TOOLS_SHORTCUT_ACTIONS = 4;
    static final int TOOLS_MONITOR_USERS = 5;
    static final int TOOLS_NOTIFY = 6;
    static final int TOOLS_STOCK_WATCH = 7;
    static final int TOOLS_IGNORED_USERS = 8;
    static final int TOOLS_ALLOW_SELECTED = 9;
    static final int TOOLS_BLOCK_SELECTED = 10;
    static final int TOOLS_FLOOD_CONTROL = 11;
    static final int TOOLS_POST_AD = 13;
    /**
     * Color and font take 0 and 1, separators take 6 and 9, and the other-options submenu sits at
     * 10 with no constant of its own.
     */
    static final int OPTIONS_COLOR = 0;
    static final int OPTIONS_FONT = 1;
    static final int OPTIONS_SORT_AUDIENCE = 2;
    static final int OPTIONS_TICKER_MODE = 3;
    static final int OPTIONS_FIREWALL = 4;
    static final int OPTIONS_SERVER_PASSWORD = 5;
    static final int OPTIONS_AUDIO = 7;
    static final int OPTIONS_AUDIO_PROMPT = 8;
    // panels
    Panel mainPanel;
    Panel audiencePanel;
    String roomName;
    String topic = "";
    TickerPanel tickerPanel;
    Panel audienceLabelPanel;
    Label nickLabel;
    NickField nickField;
    Label audienceLabel;
    UserList audienceList;
    /**
     * True means the next addAudienceNicks call starts a new list and must clear the old users
     * first; refreshAudience sets it back to true when a batch ends.
     */
    boolean audienceDirty = true;
    String inviteNick = "";
    /**
     * Ten slots, filled from index 0 upward; an empty string marks a free slot, and when all ten
     * are used the oldest entry at index 0 is dropped.
     */
    String[] pushUrlHistory;
    // buttons
    Button leaveRoomButton;
    Button inviteButton;
    Button kickOutButton;
    Button pushUrlButton;
    Button getInfoButton;
    Button setTopicButton;
    // references to dialogs
    HostControlDialog roomStatusWindow;
    AboutDialog aboutDialog;
    /**
     * When false, kickNick does not echo the kick into the display area; the start value comes
     * from the connection profile.
     */
    boolean activityLogEnabled = true;

    /**
     * Mirrors the File recorder checkbox; the log file itself is the inherited logFile.
     */
    boolean recorderEnabled = false;

    /**
     * Positions inside tickerModeMenu; the three items are kept as a one-of-three choice by
     * itemStateChanged.
     */
    static final int TICKER_SCROLL = 0;
    static final int TICKER_STOP = 1;
    static final int TICKER_HIDE = 2;

    boolean ctcpEnabled = true;
    boolean messageWrapEnabled = true;
    boolean audioEnabled;

    /**
     * Positions inside otherOptionsMenu, which has no separators.
     */
    static final int OTHER_ACTIVITY_LOG = 0;
    static final int OTHER_ENABLE_CTCP = 1;
    static final int OTHER_MESSAGE_WRAP = 2;
    static final int OTHER_PRIVATE_CHAT_WINDOW = 3;
    static final int OTHER_TIMESTAMP = 4;
    static final int OTHER_TO_FRONT = 5;
    static final int OTHER_IDENTD = 6;
    static final int OTHER_AUTO_LOG_ALL = 7;
    /**
     * Position 3 of the DCC menu is a separator, so the viewer is at 4 and the auto-get checkbox
     * at 5.
     */
    static final int DCC_CHAT = 0;
    static final int DCC_SEND = 1;
    static final int DCC_RECEIVE = 2;
    static final int DCC_VIEWER = 4;
    static final int DCC_AUTO_GET = 5;

    // room modes, as the server reports them
    boolean inviteOnly, privateMode, secret, noExternalMessages, moderated, hostTopicOnly;
    boolean hasKey, hasUserLimit;
    String key = "", userLimit = "";

    boolean audioPromptEnabled;
    boolean allowSelectedOnly;
    boolean blockSelected;
    boolean tickerScrolling;
    boolean tickerHidden;

    String savedText = "";
    String savedNick = "";

    /**
     * The help menu has separators at 1 and 3.
     */
    static final int HELP_INDEX = 0;
    static final int HELP_UPGRADE = 2;
    static final int HELP_ABOUT = 4;

    // bot dialog reference
    AutoHostDialog autoHostWindow;
    MonitorDialog monitorWindow;
    String unusedText;
    AlarmClockDialog alarmWindow;

    /**
     * Builds the whole window in order: menus, audience side panel, toolbar, display area, entry
     * line, buttons, ticker, then the optional dialogs enabled by the connection profile. Fonts
     * and colors are read from the connection arrays by fixed index: 0 audience list, 1 nick
     * field, 2 display area, 3 entry line.
     */
    public RoomWindow(IrcClient connection, String roomName) {
        super("Room: " + roomName);
        this.addWindowListener(this);
        this.addFocusListener(this);
        this.roomName = roomName;
        this.connection = connection;
        setResizable(true);

        // set the window icon
        String osName = System.getProperty("os.name");
        if (osName.startsWith("Windows") || osName.startsWith("")) {
            // The icon image is static and shared by all windows; only the first window loads it,
            // waiting up to 3000 ms on the MediaTracker before giving up with a console message.
            if (IRC.icon == null) {
                MediaTracker mediaTracker = new MediaTracker(this);
                IRC.icon = getToolkit().getImage("");
                mediaTracker.addImage(IRC.icon, 0);
                try {
                    mediaTracker.waitForID(0, 3000);
                } catch (Exception e) {
                    System.out.println("Can't open icon image file");
                }
            }

            try {
                setIconImage(IRC.icon);
            } catch (Exception e) {
                System.out.println("Failed to load the icon image file");
            }
        }

        // prepare menus
        menuBar = new MenuBar();
        setMenuBar(menuBar);

        MenuItem menuItem = null;
        CheckboxMenuItem checkbox = null;

        fileMenu = new Menu(IRC.resources.getString("file"));
        menuBar.add(fileMenu);

        menuItem = new MenuItem(IRC.resources.getString("file.connect"));
        fileMenu.add(menuItem);
        menuItem.addActionListener(this);
        fileMenu.addSeparator();

        menuItem = new MenuItem(IRC.resources.getString("file.serverstatus"));
        fileMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("file.savetranscript"));
        fileMenu.add(menuItem);
        menuItem.addActionListener(this);

        checkbox = new CheckboxMenuItem(IRC.resources.getString("file.recorder"));
        fileMenu.add(checkbox);
        checkbox.addItemListener(this);

        fileMenu.addSeparator();
        menuItem = new MenuItem(IRC.resources.getString("file.away"));
        fileMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("file.clearwindow"));
        fileMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("file.whatsup"));
        fileMenu.add(menuItem);
        menuItem.addActionListener(this);

        fileMenu.addSeparator();
        menuItem = new MenuItem(IRC.resources.getString("file.saveprofile"));
        fileMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("file.disconnect"));
        fileMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("file.exit"));
        fileMenu.add(menuItem);
        menuItem.addActionListener(this);

        roomMenu = new Menu(IRC.resources.getString("room"));
        menuBar.add(roomMenu);

        menuItem = new MenuItem(IRC.resources.getString("room.joinnew"));
        roomMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("room.newprivate"));
        roomMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("room.changeroom"));
        roomMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("room.roomlist"));
        roomMenu.add(menuItem);
        menuItem.addActionListener(this);

        browserMenu = new Menu(IRC.resources.getString("browser"));
        menuBar.add(browserMenu);

        menuItem = new MenuItem(IRC.resources.getString("browser.denyallpush"));
        browserMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("browser.acceptonepush"));
        browserMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("browser.acceptfromnick"));
        browserMenu.add(menuItem);
        menuItem.addActionListener(this);
        // Accept-from-nick stays disabled until a nick is set through accept one push.
        browserMenu.getItem(BROWSER_ACCEPT_FROM_NICK).setEnabled(false);

        selectPreviousUrlsMenu = new Menu(IRC.resources.getString("browser.selectpreviousurlssent"));
        browserMenu.add(selectPreviousUrlsMenu);
        // The history submenu is disabled until the first URL is pushed.
        browserMenu.getItem(BROWSER_PREVIOUS_URLS).setEnabled(false);

        browserMenu.addSeparator();
        menuItem = new MenuItem(IRC.resources.getString("browser.displayurl"));
        browserMenu.add(menuItem);
        menuItem.addActionListener(this);

        hostMenu = new Menu(IRC.resources.getString("host"));
        menuBar.add(hostMenu);

        menuItem = new MenuItem(IRC.resources.getString("host.roomstatus"));
        hostMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("host.addashost"));
        hostMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("host.removeashost"));
        hostMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("host.allowtospeak"));
        hostMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("host.disallowtospeak"));
        hostMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("host.banuser"));
        hostMenu.add(menuItem);
        menuItem.addActionListener(this);
        hostMenu.addSeparator();
        menuItem = new MenuItem(IRC.resources.getString("host.autohostcontrol"));
        hostMenu.add(menuItem);
        menuItem.addActionListener(this);
        // enabled in refreshAudience
        hostMenu.setEnabled(false);

        // Each tools item below keeps the index given by the TOOLS constants; changing the order
        // here means changing those constants.
        toolsMenu = new Menu(IRC.resources.getString("tools"));
        menuBar.add(toolsMenu);

        clientToClientMenu = new Menu(IRC.resources.getString("tools.clienttoclient"));
        menuItem = new MenuItem(IRC.resources.getString("tools.ping"));
        clientToClientMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("tools.time"));
        clientToClientMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("tools.version"));
        clientToClientMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("tools.finger"));
        clientToClientMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("tools.os"));
        clientToClientMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("tools.jvm"));
        clientToClientMenu.add(menuItem);
        menuItem.addActionListener(this);

        toolsMenu.add(clientToClientMenu);

        toolsMenu.addSeparator();
        menuItem = new MenuItem(IRC.resources.getString("tools.searchuser"));
        toolsMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("tools.alarmclock"));
        toolsMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("tools.shortcutactions"));
        toolsMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("tools.monitorusers"));
        toolsMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("tools.notifywhenuserlogon"));
        toolsMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("tools.stockwatch"));
        toolsMenu.add(menuItem);
        menuItem.addActionListener(this);
        // An empty stock list on the connection disables stock watch for this window.
        if (connection.stockList.length() == 0) {
            toolsMenu.getItem(TOOLS_STOCK_WATCH).setEnabled(false);//disable stock watch menu item
        }

        menuItem = new MenuItem(IRC.resources.getString("tools.ignoreduserlist"));
        toolsMenu.add(menuItem);
        menuItem.addActionListener(this);

        checkbox = new CheckboxMenuItem(IRC.resources.getString("tools.allowmessagesfromselected"));
        toolsMenu.add(checkbox);
        checkbox.addItemListener(this);
        // Allow-selected and block-selected both start unchecked; itemStateChanged keeps them
        // exclusive by disabling one while the other is checked.
        checkbox.setState(false);

        checkbox = new CheckboxMenuItem(IRC.resources.getString("tools.blockmessagesfromselected"));
        toolsMenu.add(checkbox);
        checkbox.addItemListener(this);
        checkbox.setState(false);

        menuItem = new MenuItem(IRC.resources.getString("tools.floodcontrol"));
        toolsMenu.add(menuItem);
        menuItem.addActionListener(this);

        toolsMenu.addSeparator();
        menuItem = new MenuItem(IRC.resources.getString("tools.postad"));
        toolsMenu.add(menuItem);
        menuItem.addActionListener(this);

        optionsMenu = new Menu(IRC.resources.getString("options"));
        menuBar.add(optionsMenu);

        menuItem = new MenuItem(IRC.resources.getString("options.color"));
        optionsMenu.add(menuItem);
        menuItem.addActionListener(this);

        fontMenu = new Menu(IRC.resources.getString("options.font"));
        optionsMenu.add(fontMenu);

        menuItem = new MenuItem(IRC.resources.getString("options.audiencelist"));
        fontMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("options.displayarea"));
        fontMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("options.nickname"));
        fontMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("options.entryline"));
        fontMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("options.buttonfont"));
        fontMenu.add(menuItem);
        menuItem.addActionListener(this);

        checkbox = new CheckboxMenuItem(IRC.resources.getString("options.sortaudiencelist"));
        optionsMenu.add(checkbox);
        checkbox.addItemListener(this);

        tickerModeMenu = new Menu(IRC.resources.getString("options.tickermode"));
        optionsMenu.add(tickerModeMenu);

        checkbox = new CheckboxMenuItem(IRC.resources.getString("options.scroll"));
        tickerModeMenu.add(checkbox);
        checkbox.addItemListener(this);
        // Scroll is the default ticker mode; the saved tickerMode is applied later, after the
        // ticker panel exists.
        checkbox.setState(true);

        checkbox = new CheckboxMenuItem(IRC.resources.getString("options.stop"));
        tickerModeMenu.add(checkbox);
        checkbox.addItemListener(this);

        checkbox = new CheckboxMenuItem(IRC.resources.getString("options.hide"));
        tickerModeMenu.add(checkbox);
        checkbox.addItemListener(this);

        menuItem = new MenuItem(IRC.resources.getString("options.firewall"));
        optionsMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("options.serverpassword"));
        optionsMenu.add(menuItem);
        menuItem.addActionListener(this);

        optionsMenu.addSeparator();
        checkbox = new CheckboxMenuItem(IRC.resources.getString("options.audio"));
        optionsMenu.add(checkbox);
        checkbox.addItemListener(this);
        // Audio and audio-prompt checkboxes start from the connection's stored values and write
        // back to them in itemStateChanged.
        checkbox.setState(connection.audioEnabled);

        checkbox = new CheckboxMenuItem(IRC.resources.getString("options.privatemessageaudioprompt"));
        optionsMenu.add(checkbox);
        checkbox.addItemListener(this);
        checkbox.setState(connection.privateAudioPrompt);

        optionsMenu.addSeparator();

        otherOptionsMenu = new Menu(IRC.resources.getString("options.otheroptions"));
        optionsMenu.add(otherOptionsMenu);

        checkbox = new CheckboxMenuItem(IRC.resources.getString("options.activitylog"));
        otherOptionsMenu.add(checkbox);
        checkbox.addItemListener(this);
        // The window keeps its own activity-log flag, seeded from the connection, so turning it
        // off affects only this room.
        activityLogEnabled = connection.activityLog;
        checkbox.setState(activityLogEnabled);

        checkbox = new CheckboxMenuItem(IRC.resources.getString("options.enablectcp"));
        otherOptionsMenu.add(checkbox);
        checkbox.addItemListener(this);
        // CTCP and message wrap always start checked here, whatever was stored before.
        checkbox.setState(true);

        checkbox = new CheckboxMenuItem(IRC.resources.getString("options.messagewrap"));
        otherOptionsMenu.add(checkbox);
        checkbox.addItemListener(this);
        checkbox.setState(true);

        checkbox = new CheckboxMenuItem(IRC.resources.getString("options.privatechatwindow"));
        otherOptionsMenu.add(checkbox);
        checkbox.addItemListener(this);
        checkbox.setState(connection.privateChatWindow);

        checkbox = new CheckboxMenuItem(IRC.resources.getString("options.timestamp"));
        otherOptionsMenu.add(checkbox);
        checkbox.addItemListener(this);
        checkbox.setState(connection.timestamp);

        checkbox = new CheckboxMenuItem(IRC.resources.getString("options.tofrontwithnewmessage"));
        otherOptionsMenu.add(checkbox);
        checkbox.addItemListener(this);
        checkbox.setState(connection.toFrontOnMessage);

        checkbox = new CheckboxMenuItem(IRC.resources.getString("options.identd"));
        otherOptionsMenu.add(checkbox);
        checkbox.addItemListener(this);
        checkbox.setState(IRC.identdEnabled);

        checkbox = new CheckboxMenuItem(IRC.resources.getString("options.autologall"));
        otherOptionsMenu.add(checkbox);
        checkbox.addItemListener(this);
        checkbox.setState(connection.autoLogAll);

        dccMenu = new Menu(IRC.resources.getString("dcc"));
        menuBar.add(dccMenu);

        menuItem = new MenuItem(IRC.resources.getString("dcc.dccchat"));
        dccMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("dcc.dccsend"));
        dccMenu.add(menuItem);
        menuItem.addActionListener(this);

        menuItem = new MenuItem(IRC.resources.getString("dcc.dccreceive"));
        dccMenu.add(menuItem);
        menuItem.addActionListener(this);
        dccMenu.addSeparator();

        menuItem = new MenuItem(IRC.resources.getString("dcc.dccviewer"));
        dccMenu.add(menuItem);
        menuItem.addActionListener(this);

        checkbox = new CheckboxMenuItem(IRC.resources.getString("dcc.dccautoget"));
        dccMenu.add(checkbox);
        checkbox.addItemListener(this);
        checkbox.setState(connection.dccAutoGet);

        helpMenu = new Menu(IRC.resources.getString("help"));
        menuBar.add(helpMenu);

        menuItem = new MenuItem(IRC.resources.getString("help.helpindex"));
        helpMenu.add(menuItem);
        menuItem.addActionListener(this);

        helpMenu.addSeparator();

        menuItem = new MenuItem(IRC.resources.getString("help.upgradeircclient"));
        helpMenu.add(menuItem);
        menuItem.addActionListener(this);

        helpMenu.addSeparator();
        menuItem = new MenuItem(IRC.resources.getString("help.about"));
        helpMenu.add(menuItem);
        menuItem.addActionListener(this);

        // create panel
        mainPanel = new Panel();
        audiencePanel = new Panel();
        Panel centerPanel = new Panel();
        audiencePanel.setLayout(new BorderLayout());
        centerPanel.setLayout(new BorderLayout());

        // create audience label
        Font labelFont = new Font("Helvetica", Font.PLAIN, 14);
        audienceLabelPanel = new Panel();
        audienceLabelPanel.setLayout(new BorderLayout());
        audienceLabel = new Label(IRC.resources.getString("label.room.audience"), Label.CENTER);
        audienceLabel.setFont(labelFont);
        audienceLabel.setBackground(Color.lightGray);
        audienceLabelPanel.add("Center", audienceLabel);
        audiencePanel.add("North", audienceLabelPanel);

        audiencePopup = new UserPopupMenu(this);
        audiencePanel.add(audiencePopup);

        // create audience list
        audienceList = new UserList(10, true);
        // Sorting is read from the connection; the sort checkbox is then set to match through
        // OPTIONS_SORT_AUDIENCE.
        audienceList.setFont(connection.fonts[0]);
        audienceList.setBackground(connection.colors[0]);
        audiencePanel.add("Center", audienceList);
        audienceList.setListener(this);
        audienceList.sorted = connection.sortAudienceList;
        ((CheckboxMenuItem) optionsMenu.getItem(OPTIONS_SORT_AUDIENCE)).setState(audienceList.sorted);

        // add nick field at the bottom of audience list
        Panel nickPanel = new Panel();
        nickPanel.setLayout(new BorderLayout());
        nickLabel = new Label(IRC.resources.getString("label.room.nick"), Label.CENTER);
        nickLabel.setFont(labelFont);
        nickPanel.add("North", nickLabel);
        // The nick field shows the current connection nick.
        nickField = new NickField(connection);
        nickField.setText(connection.nick);
        nickField.setFont(connection.fonts[1]);
        nickField.setBackground(connection.colors[1]);
        // Post Ad is only available when the current nick is the owner nick of the connection.
        if (!connection.ownerNick.equals(connection.nick)) {
            toolsMenu.getItem(TOOLS_POST_AD).setEnabled(false);
        }
        nickPanel.add("South", nickField);
        audiencePanel.add("South", nickPanel);

        // add tool bar
        toolbar = new Toolbar(this, "toolbar.res");
        toolbar.setItemSize(24);
        toolbar.setLabelBackground(new Color(255, 255, 170));
        toolbar.repaint();
        centerPanel.add("North", toolbar);

        // add display text area
        displayArea = new TextPanel(connection);
        displayArea.setScrollLocked(false);
        displayArea.setFont(connection.fonts[2]);
        displayArea.setBackground(connection.colors[2]);
        displayArea.textColor = connection.textColor;

        centerPanel.add("Center", displayArea);

        displayPopup = new UserPopupMenu(this);
        centerPanel.add(displayPopup);

        // add a Display URL item on top of the popup menu
        if (osName.indexOf("Windows") >= 0 || osName.indexOf("") >= 0) {
            // Inserted at index 0 with a separator at 1, so this item comes first in the display
            // pop-up and the other items move down by two.
            menuItem = new MenuItem("Display URL");
            displayPopup.insert(menuItem, 0);
            menuItem.addActionListener(this);
            displayPopup.insertSeparator(1);
        }

        // add entry field
        entryField = new ChatInputField(connection, ChatInputField.MODE_CHANNEL);
        entryField.setFont(connection.fonts[3]);
        entryField.setBackground(connection.colors[3]);
        centerPanel.add("South", entryField);

        // add buttons
        Panel buttonPanel = new Panel();
        // With one row fixed, GridLayout works out the column count from the number of children,
        // so the six buttons below end up as one row of six.
        buttonPanel.setLayout(new GridLayout(1, 4));

        leaveRoomButton = new Button(IRC.resources.getString("button.leaveroom"));
        leaveRoomButton.addActionListener(this);
        leaveRoomButton.setFont(IRC.buttonFont);
        buttonPanel.add(leaveRoomButton);

        inviteButton = new Button(IRC.resources.getString("button.invite"));
        inviteButton.addActionListener(this);
        inviteButton.setFont(IRC.buttonFont);
        // Invite and kick out stay disabled until refreshAudience finds the user's nick in the
        // audience.
        inviteButton.setEnabled(false);
        buttonPanel.add(inviteButton);

        kickOutButton = new Button(IRC.resources.getString("button.kickout"));
        kickOutButton.addActionListener(this);
        kickOutButton.setFont(IRC.buttonFont);
        kickOutButton.setEnabled(false);
        buttonPanel.add(kickOutButton);

        pushUrlButton = new Button(IRC.resources.getString("button.pushurl"));
        pushUrlButton.addActionListener(this);
        pushUrlButton.setFont(IRC.buttonFont);
        buttonPanel.add(pushUrlButton);

        getInfoButton = new Button(IRC.resources.getString("button.getinfo"));
        getInfoButton.addActionListener(this);
        getInfoButton.setFont(IRC.buttonFont);
        buttonPanel.add(getInfoButton);

        setTopicButton = new Button(IRC.resources.getString("button.settopic"));
        setTopicButton.addActionListener(this);
        setTopicButton.setFont(IRC.buttonFont);
        buttonPanel.add(setTopicButton);

        mainPanel.setLayout(new BorderLayout());
        mainPanel.add("South", buttonPanel);
        mainPanel.add("West", audiencePanel);
        // The audience panel was just added on the West side; setSidebarPosition moves it to the
        // saved side or removes it.
        this.setSidebarPosition(connection.sidebarPosition);
        mainPanel.add("Center", centerPanel);
        setLayout(new BorderLayout());
        add("Center", mainPanel);

        // draw ticker panel
        this.tickerPanel = new TickerPanel(this, IRC.tickerUrl, IRC.connectionCount,
                2, 468, 60, Color.yellow, connection.tickerColor, Color.red);
        // The ticker goes North of the whole frame, above the menu-driven main panel.
        add("North", tickerPanel);

        // set ticker panel to be invisible if connection was previously setup
        // that way
        if (connection.tickerMode.equalsIgnoreCase(IRC.resources.getString("options.hide"))) {
            ((CheckboxMenuItem) tickerModeMenu.getItem(TICKER_HIDE)).setState(true);
            ((CheckboxMenuItem) tickerModeMenu.getItem(TICKER_SCROLL)).setState(false);
            // A saved Hide mode swaps the checked item from Scroll to Hide and hides the panel
            // before the first pack, so no room is kept for it.
            tickerPanel.setScrolling(false);
            tickerPanel.setVisible(false);
        } else {
            // A saved Stop mode keeps the panel visible but not scrolling.
            if (connection.tickerMode.equalsIgnoreCase(IRC.resources.getString("options.stop"))) {
                ((CheckboxMenuItem) tickerModeMenu.getItem(TICKER_STOP)).setState(true);
                ((CheckboxMenuItem) tickerModeMenu.getItem(TICKER_SCROLL)).setState(false);
                tickerPanel.setScrolling(false);
            }
        }

        // The monitor and bot dialogs belong to this room and are titled with its name; they are
        // created now only if the profile enables them.
        if (connection.monitorEnabled) {
            monitorWindow = new MonitorDialog(this, IRC.resources.getString("label.monitor.title")
                    + ": " + this.roomName);
        }

        if (connection.botEnabled) {
            autoHostWindow = new AutoHostDialog(this, IRC.resources.getString("label.bot.title")
                    + ": " + this.roomName);
        }

        // The notify dialog is per connection and only created once, by whichever room opens
        // first.
        if ((connection.notifyEnabled) && (connection.notifyDialog == null)) {
            connection.notifyDialog = new NotifyDialog(this, IRC.resources.getString("label.notify.title"));
        }

        // Ignore and flood dialogs are stored on the connection, so each new room replaces the
        // previous one; flood settings are applied as soon as the dialog is built.
        if (connection.ignoreEnabled) {
            connection.ignoreDialog = new IgnoreDialog(this, IRC.resources.getString("label.ignore.title"));
        }
        if (connection.floodEnabled) {
            connection.floodDialog = new FloodControlDialog(this, IRC.resources.getString("label.flood.title"));
            connection.floodDialog.applySettings();
        }

        // initialize URLs push history
        pushUrlHistory = new String[10];
        // Fill every slot with an empty string, the free-slot marker the push URL code looks for.
        for (int i = 0; i < 10; i++) {
            pushUrlHistory[i] = "";
        }

        // Auto-logging starts only when the profile has autoLogAll set; see startRecorder below.
        startRecorder(this.roomName);
        entryField.requestFocus();
        // Focus goes to the entry line before pack sizes the frame to its preferred layout.
        pack();
    }

    // set the side bar position
    public void setSidebarPosition(String position) {
        if (position.equalsIgnoreCase("LEFT")
                || position.equalsIgnoreCase("RIGHT")
                || position.equalsIgnoreCase("NONE")) {
            mainPanel.remove(audiencePanel);
            if (position.equalsIgnoreCase("LEFT")) {
                mainPanel.add("West", audiencePanel);
            } else if (position.equalsIgnoreCase("RIGHT")) {
                mainPanel.add("East", audiencePanel);
            }
        }

        // validate lays out mainPanel again so the moved or removed panel shows at once.
        mainPanel.validate();
        connection.sidebarPosition = position;
    }

    /**
     * Overrides the inherited recorder start so that it runs only when auto-log-all is on; the
     * argument is ignored and the current room name is used.
     */
    protected void startRecorder(String name) {
        if (connection.autoLogAll) {
            super.startRecorder(this.roomName);
        }
    }

    /**
     * True only when the nick matches an entry exactly (case-sensitive) and that entry is selected
     * in the audience list.
     */
    public boolean isNickSelected(String nick) {
        for (int i = 0; i < audienceList.getItemCount(); i++) {
            if (nick.equals(audienceList.getNickAt(i)) && audienceList.isIndexSelected(i)) {
                return true;
            }
        }

        return false;
    }

    public void addAudienceNicks(String nicks) {
        StringTokenizer names = new StringTokenizer(nicks);

        if (audienceDirty) {
            audienceList.clearUsers();
            audienceDirty = false;
        }

        while (names.hasMoreTokens()) {
            String name = names.nextToken();

            // StringTokenizer never returns an empty token, so charAt(0) always has a character.
            switch (name.charAt(0)) {
                case '+':
                    name = name.substring(1);
                    audienceList.addUser(name, false).setSpeaker(true);
                    break;

                case '@':
                    name = name.substring(1);
                    audienceList.addUser(name, true);
                    break;

                default:
                    audienceList.addUser(name, false);
                    break;
            }
        }

        // A "you are in room" line is printed once for each batch received.
        displayArea.printColored(connection.getServerName() + "<client> You are in room '"
                + this.roomName + "'.\n", IRC.greenColor);
    }

    /**
     * Ends a name batch: reorders the list, turns the host-only controls on or off by whether the
     * user's own nick is listed, updates the title and the count label, and sets audienceDirty so
     * the next batch starts from an empty list.
     */
    public void refreshAudience() {
        if (audienceList.sorted) {
            audienceList.sortUsers();
        } else {
            audienceList.resetOrder();
        }

        // Invite, kick out, set topic and the host menu are enabled when the user's own nick is in
        // the audience list.
        if (audienceList.hasNick(connection.nick)) {
            inviteButton.setEnabled(true);
            kickOutButton.setEnabled(true);
            setTopicButton.setEnabled(true);
            hostMenu.setEnabled(true);
        } else {
            inviteButton.setEnabled(false);
            kickOutButton.setEnabled(false);
            hostMenu.setEnabled(false);
        }

        updateTitle();
        // The count uses the users collection; for three users the label reads "Audience (3)".
        audienceLabel.setText("Audience (" + audienceList.users.size() + ")");
        audienceDirty = true;
    }

    public boolean isNickInAudience(String nick) {
        return audienceList.hasNick(nick);
    }

    // update the window title to includes topic
    public String updateTitle() {
        StringBuffer title = new StringBuffer("");
        if (roomName == null) {
            return "";
        } else if (roomName.length() == 0) {
            return "";
        }
        title.append("Room: " + roomName);
        if (topic == null) {
            return "";
        }
        if (topic.length() != 0) {
            title.append(" [Topic: " + topic + "]");
        }
        setTitle(title.toString());
        return title.toString();
    }

    /**
     * Sends a KICK with the trimmed entry line as the reason, so an empty entry sends an empty
     * reason after the colon. The nick is removed from the local list at once only when the user
     * is a host here; otherwise the list waits for the server's reply.
     */
    public void kickNick(String nickToKick) {
        // The comparison ignores case, so "Me" and "me" both count as the user's own nick.
        if (nickToKick.equalsIgnoreCase(connection.nick)) {
            // do not allow to kick yourself
            return;
        }

        String leaveMessage = entryField.getText().trim();
        connection.serverOutput.println("kick " + roomName + " " + nickToKick + " :" + leaveMessage);
        if (audienceList.findUser(connection.nick).isHost()) {
            if (activityLogEnabled) {
                displayArea.printColored("<" + connection.nick + "> " + "has kicked "
                        + nickToKick + " out of the room: '" + roomName
                        + "" + IRC.currentTime() + ".\n", IRC.greenColor);
            }
            audienceList.removeUser(nickToKick);
        }
    }

    /**
     * Sends a +b mode for a listed nick: with a non-empty real name the mask is "*!" followed by
     * that real name, else the bare nick. Nicks not in the audience list are ignored.
     */
    private void banNick(String nick) {
        UserInfo user = audienceList.findUser(nick);
        if (user == null) {
            return;
        }
        if (user.getRealName().length() > 0) {
            connection.serverOutput.println("mode " + roomName + " +b " + "*!" + user.getRealName());
        } else {
            connection.serverOutput.println("mode " + roomName + " +b " + nick);
        }
    }

    /**
     * Asks the server for WHOIS and shows the shared personal-info dialog. The nick comes, in this
     * order, from the name argument (mapped through nickOf), the first selected audience entry, or
     * the trimmed entry line; with none of them the user's own nick is queried under the title "My
     * Personal Info".
     */
    public void whois(String name) {
        int[] indexes = audienceList.getSelectedIndexes();
        String nick = "";

        // An already open dialog shows "Wait ..." until the reply fills it in.
        if (connection.whoisWindow != null) {
            connection.whoisWindow.statusLabel.setText("Wait ...");
        }

        if (indexes.length == 0 && entryField.getText().length() == 0 && name == null) {
            nick = connection.nick;
            if (connection.whoisWindow == null) {
                connection.whoisWindow = new PersonalInfoDialog(connection, nick, "My Personal Info");
                connection.whoisWindow.setLocation(getLocation().x + 20, getLocation().y + 20);
            } else {
                connection.whoisWindow.setTitle("My Personal Info");
                if (connection.whoisWindow.infoList.getItemCount() > 0) {
                    connection.whoisWindow.infoList.removeAll();
                }
            }
            connection.whoisWindow.setVisible(true);
            connection.whoisWindow.requestFocus();
            connection.serverOutput.println("whois " + nick);
            return;
        }

        // The entry-line branch only runs when the line is not empty, so nick stays "" otherwise.
        if (name != null) {
            nick = audienceList.nickOf(name);
        } else if (indexes.length > 0) {
            nick = audienceList.getNickAt(indexes[0]);
        } else {
            if (entryField.getText().length() != 0) {
                nick = entryField.getText().trim();
            }
        }
        // The dialog is shared by all rooms of the connection; it is made once, placed 20 px right
        // of and below this window, then reused with its old list cleared.
        if (connection.whoisWindow == null) {
            connection.whoisWindow = new PersonalInfoDialog(connection, nick, nick + "'s Personal Info");
            connection.whoisWindow.setLocation(getLocation().x + 20, getLocation().y + 20);
        } else {
            connection.whoisWindow.setTitle(nick + "'s Personal Info");
            connection.whoisWindow.infoList.removeAll();
        }
        connection.whoisWindow.setVisible(true);
        connection.whoisWindow.requestFocus();
        connection.serverOutput.println("whois " + nick);
    }

    /**
     * Null or unknown nicks return false; lookup goes through audienceList.findUser.
     */
    public boolean isNickInRoom(String nick) {
        if (nick == null) {
            return false;
        }

        if (audienceList.findUser(nick) == null) {
            return false;
        }

        return true;
    }

    public void processEvent(AWTEvent event) {
        super.processEvent(event);
    }

    /**
     * Leaves the current room and takes over a new one in this same window: sends PART, stops any
     * recorder, fixes the room name, clears the audience, registers the window under the new name,
     * and asks for the room's modes and ban list. The What's Up item, which disables itself when
     * used, is enabled again here.
     */
    public void changeRoom(String newRoomName) {
        fileMenu.getItem(FILE_WHATS_UP).setEnabled(true);

        // The PART reason is the text of the nick field.
        connection.serverOutput.println("part " + this.roomName + " " + this.nickField.getText());

        // stop recorder if necessary
        if (this.logFile != null) {
            ((CheckboxMenuItem) fileMenu.getItem(FILE_RECORDER)).setState(false);
            this.displayArea.printColored("Recorder stopped.\n", IRC.greenColor);

            try {
                this.logFile.close();
            } catch (Exception ignore) {
            }
        }

        // associate the new room with the client connection
        if (newRoomName.startsWith("#") || newRoomName.startsWith("&")) {
            this.roomName = newRoomName;
        } else {
            this.roomName = "#" + newRoomName;
        }

        this.audienceList.clearUsers();
        // Passes an empty string as the second argument when the connection re-registers this
        // window.
        connection.updateRoom(this, "");

        // The first MODE asks for the room modes; the second, with +b, asks for the ban list.
        connection.serverOutput.println("mode " + this.roomName);
        connection.serverOutput.println("mode " + this.roomName + " +b");

        setTitle("");
        entryField.setText("");
        this.topic = "";

        // An open host-control dialog is moved to the new room and its banned list cleared before
        // the new ban list comes in.
        if (roomStatusWindow != null) {
            roomStatusWindow.setRoom(this);
            roomStatusWindow.bannedList.removeAll();
        }
    }

    /**
     * Sends toolbar text through actionPerformed with the toolbar as source; since that is neither
     * a Button nor a MenuItem, the text is used as the label as it is.
     */
    public void onText(String text) {
        this.actionPerformed(new ActionEvent(this.toolbar, ActionEvent.ACTION_PERFORMED, text));
    }

    /**
     * Each time this window gets focus it becomes the connection's current room.
     */
    public void focusGained(FocusEvent e) {
        connection.currentRoom = connection.activateWindow(this);
    }

    public void focusLost(FocusEvent e) {
    }

    /**
     * ************ Entry point for all action events ***************
     */
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        String label = event.getActionCommand();
        String prompt = "";
        boolean popupClicked = false;
        boolean specifyNick = false;

        // if message is from userList
        if (label != null) {
            // An action on the audience List whose command is a listed nick (a double-click) opens
            // WHOIS for that nick and nothing else.
            if (isNickInRoom(label)) {
                if (source instanceof List) {
                    whois(label);
                    return;
                }
            }
        }

        // first find if the item was clicked from a dialog
        ButtonDialog dialog = null;
        Component component = null;
        // For a button, its parent chain is walked up to the first ButtonDialog; a button that is
        // not in a dialog leaves dialog null.
        if (source instanceof Button) {
            component = (Component) source;

            while ((component != null) && !(component instanceof ButtonDialog)) {
                component = component.getParent();
            }
            if (component != null) {
                dialog = (ButtonDialog) component;
            }
        } else if (source instanceof MenuItem) {
            // For menu items the label is always taken from the item, replacing the event's action
            // command.
            MenuComponent menuItem = (MenuComponent) source;
            label = ((MenuItem) menuItem).getLabel();

            // check if this menu item is from right mouse click
            MenuComponent parent = menuItem;
            while (parent != null) {
                if (parent.getParent() instanceof MenuComponent) {
                    parent = (MenuComponent) parent.getParent();
                    if (parent == this.displayPopup) {
                        break;
                    }
                } else {
                    break;
                }
            }
            if (parent == this.displayPopup) {
                popupClicked = true;
            }
        }

        if (label == null) {
            return;
        }

        // handle dialog clicking first
        if (dialog != null) {
            // The dialog's value string, set with setValue when it was opened, tells which kind of
            // question the dialog asked.
            String dialogValue = dialog.getValue();

            if (dialogValue.equals("password")) {
                if (label.equals(IRC.resources.getString("button.ok"))) {
                    // The room is the last space-separated word of the dialog title, e.g. a title
                    // ending in " #club" joins #club with the typed password as the key.
                    String temp = dialog.getTitle();
                    String room = temp.substring(temp.lastIndexOf(" ") + 1);
                    connection.handleCommand("Join", room + " " + dialog.textField.getText());
                }
            } else if (dialogValue.equals("invite_dialog")) {
                // user wants to accept a invitation
                if (label.equals("Accept invitation")) {
                    // Joins using inviteNick, which is set where the invitation arrived.
                    connection.handleCommand("Join", this.inviteNick);
                }
            } else if (dialogValue.equals("quit_dialog")) {
                if (label.equals(IRC.resources.getString("button.yes"))) {
                    // send a 'quit' message to server
                    String quitMessage = null;

                    // The quit reason is the entry-line text or, if that is blank, the default
                    // quit message from the resources.
                    quitMessage = entryField.getText();
                    if (quitMessage.trim().length() == 0) {
                        quitMessage = IRC.resources.getString("msg.quit.display");
                    }
                    if (connection.serverOutput != null) {
                        connection.serverOutput.println("quit :" + quitMessage);
                    }

                    // close other related windows
                    if (connection.whoisWindow != null) {
                        connection.whoisWindow.dispose();
                    }
                    if (connection.inviteDialog != null) {
                        connection.inviteDialog.dispose();
                    }
                    if (connection.postAdWindow != null) {
                        connection.postAdWindow.dispose();
                    }
                    if (connection.roomListFrame != null) {
                        connection.roomListFrame.dispose();
                    }
                    if (connection.stockWatchDialog != null) {
                        connection.stockWatchDialog.dispose();
                    }
                    if (connection.shortcutFrame != null) {
                        connection.shortcutFrame.dispose();
                    }
                    if (connection.floodDialog != null) {
                        connection.floodDialog.dispose();
                    }

                    IRC.removeConnection(connection.serverName);

                    // close current room related windows
                    if (this.monitorWindow != null) {
                        this.monitorWindow.dispose();
                    }
                    if (connection.notifyDialog != null) {
                        // The notify dialog's window field is cleared before the dialog is
                        // disposed.
                        connection.notifyDialog.window = null;
                        connection.notifyDialog.dispose();
                    }
                    if (IRC.debug) {
                        System.out.println("Current connection :" + IRC.connections.size());
                    }
                    if (alarmWindow != null) {
                        alarmWindow.dispose();
                    }
                    connection.closeWindows();
                    connection.disconnect();
                    // When this was the last connection, the profile is saved and the JVM exits.
                    if (IRC.connections.size() <= 0) { // last screen is gone
                        // save user settings
                        IRC.profile.save();

                        System.out.println("Thank you for using the Acme IRC client for Java.");
                        System.exit(0);
                    }
                }
            } else if (dialogValue.equals("set_away")) {
                // set away message clicked
                if (label.equals("Ok")) {
                    // assemble message
                    connection.awayMessage = dialog.textField.getText().trim();
                    connection.awayMessage = "(is away) " + connection.awayMessage;
                    // send to server
                    connection.serverOutput.println("away :" + connection.awayMessage);
                    // send to all connected chat rooms
                    for (int i = 0; i < 10; i++) {
                        if (connection.rooms[i] != null) {
                            connection.serverOutput.println("privmsg " + connection.rooms[i].roomName + " :\001ACTION "
                                    + connection.awayMessage + "\001");
                        }
                    }

                    // add away nick change support
                    Component panel = dialog.getComponent(2);
                    if (panel instanceof Container) {
                        Component textField = ((Container) panel).getComponent(1);
                        if (textField instanceof TextField) {
                            String nick = ((TextField) textField).getText();
                            // The current nick is remembered as previousNick before any change, so
                            // coming back from away can switch to it again; a blank away nick
                            // sends no NICK.
                            connection.previousNick = connection.nick;
                            if (nick.length() > 0) {
                                connection.serverOutput.println("nick " + nick);
                            }
                        }
                    }
                }

            } else if (dialogValue.indexOf("dcc_chat_dialog") >= 0) {
                if (label.equals(IRC.resources.getString("button.accept"))) {
                    // The value is the prefix "dcc_chat_dialog" (15 characters), one separator and
                    // then the nick, so substring(16) takes the nick.
                    ChatDialog chatFrame = new ChatDialog(connection, dialogValue.substring(16), ChatDialog.ACCEPT_MODE);
                    chatFrame.setLocation(getLocation().x + 20, getLocation().y + 20);
                    chatFrame.setVisible(true);
                    chatFrame.entryField.requestFocus();
                    if (connection.autoLogAll) {
                        chatFrame.enableAutoLog();
                    }
                }
            } else if (dialogValue.indexOf("dcc_send_dialog") >= 0) {
                if (label.equals(IRC.resources.getString("button.save"))) {
                    // "dcc_send_dialog" is also 15 characters, so substring(16) again skips the
                    // prefix and its separator.
                    DccFrame frame = new DccFrame(connection, dialogValue.substring(16), DccFrame.RECEIVE_MODE, null);
                    frame.setLocation(getLocation().x + 20, getLocation().y + 20);
                    frame.setVisible(true);
                    frame.requestFocus();
                }
            } else if (dialogValue.indexOf("dcc_receive_dialog") >= 0) {
                if (label.equals(IRC.resources.getString("button.send"))) {
                    // "dcc_receive_dialog" is 18 characters, so substring(19) takes the text after
                    // the prefix and its separator.
                    DccTransferFrame transferFrame = new DccTransferFrame(connection, dialogValue.substring(19), DccTransferFrame.MODE_SEND);
                    transferFrame.setLocation(getLocation().x + 20, getLocation().y + 20);
                    transferFrame.setVisible(true);
                    transferFrame.requestFocus();
                }
            } else if (dialogValue.indexOf("recorder_dialog") >= 0) {
                // logFile was opened in itemStateChanged before this dialog was shown. A non-empty
                // file is extended at its end after a newline; Yes also writes the whole current
                // display text before recording goes on.
                try {
                    // append information about recording start
                    if (logFile.length() > 0) {
                        logFile.seek(logFile.length());
                        logFile.writeBytes("\n");
                    }
                    if (label.equals(IRC.resources.getString("button.yes"))) {
                        logFile.writeBytes(displayArea.getAllText());
                    }
                    displayArea.printColored("Recorder started.\n", IRC.greenColor);
                } catch (Exception e) {
                    System.out.println("Error to start the recorder.");
                }
            } else if (dialogValue.indexOf("server_password") >= 0) {
                if (label.equals(IRC.resources.getString("button.ok"))) {
                    connection.serverPassword = dialog.textField.getText().trim();
                }
            }
            // Every dialog reply disposes the dialog and returns, whatever button was used.
            if (dialog != null) {
                dialog.dispose();
            }

            return;
        }// end of if (dialog != null)

        if (label.equals(IRC.resources.getString("button.getinfo"))) {
            // get info for STC
            if (popupClicked) {
                specifyNick = true;
                String nick = null;
                nick = getSelectedNick(specifyNick);
                if (nick != null) {
                    whois(nick);
                } else {
                    displayArea.printColored("Select the nick you want to get info.\n",
                            IRC.greenColor);
                }
            } else {
                whois(null);
            }
        } else if (label.equals(IRC.resources.getString("button.settopic"))) {
            // The whole entry line, untrimmed, is sent as the new topic; an empty line only prints
            // a hint.
            String topic = entryField.getText();
            if (topic.length() == 0) {
                displayArea.printColored("Type a new topic, then push this button.\n", IRC.greenColor);
                return;
            } else {
                connection.serverOutput.println("topic " + this.roomName
                        + " :" + topic);
            }
            entryField.setText("");
            return;
        } else if (label.equals(IRC.resources.getString("button.invite"))) {
            // A target with '*' is a search pattern: a WHO goes out and the shared invite dialog,
            // emptied or newly built, collects the replies. A target without '*' is invited
            // directly into this room.
            String target = getTarget();
            if (target.length() == 0) {
                displayArea.printColored("Type a nick/search pattern first (eg: john or *.acme.example), " + "then push this button.\n", IRC.greenColor);
                return;
            } else if (target.indexOf("*") >= 0) {
                if (connection.inviteDialog != null) {
                    connection.inviteDialog.userList.removeAll();
                } else {
                    connection.inviteDialog = new InviteDialog(this, 180, 350);
                    connection.inviteDialog.setLocation(getLocation().x + 20, getLocation().y + 20);
                    connection.inviteDialog.pack();
                }
                connection.serverOutput.println("who " + target);
                connection.inviteDialog.setVisible(true);
                connection.inviteDialog.requestFocus();
            } else {
                connection.serverOutput.println("invite " + target + " " + this.roomName);
            }
            return;
        } else if (label.equals(IRC.resources.getString("button.kickout"))
                || label.equals(IRC.resources.getString("popmenu.banuser"))
                || label.equals(IRC.resources.getString("popmenu.kickandban"))) {
            // Kick out only kicks, ban user only bans, and kick-and-ban does both, through the two
            // negated checks below.
            int[] indexes = audienceList.getSelectedIndexes();
            int i;
            String nameToKick = "";

            // ban for every command except kick out
            if (!label.equals(IRC.resources.getString("button.kickout"))) {
                if (popupClicked) {
                    nameToKick = getSelectedNick(true);
                    if (nameToKick == null) {
                        displayArea.printColored("Select name to ban, then try again.\n", IRC.greenColor);
                    } else {
                        banNick(nameToKick);
                    }
                } else {
                    // Without the pop-up, a non-empty entry line is used as a raw ban mask;
                    // otherwise each selected nick is banned through banNick.
                    prompt = entryField.getText().trim();

                    if (indexes.length == 0 && prompt.length() == 0) {
                        displayArea.printColored("Select nick names or enter the ban mask you want to ban.\n", IRC.greenColor);
                        displayArea.printColored("Ban mask format: nick!user@host. Wild card '*' allowed.\n", IRC.greenColor);
                        return;
                    }

                    if (prompt.length() == 0) {
                        for (i = 0; i < indexes.length; i++) {
                            nameToKick = audienceList.getNickAt(indexes[i]);
                            banNick(nameToKick);
                        }
                    } else {
                        connection.serverOutput.println("mode " + this.roomName + " +b " + prompt);
                    }
                }
            }

            // kick for every command except ban
            if (!label.equals(IRC.resources.getString("popmenu.banuser"))) {
                if (popupClicked) {
                    nameToKick = getSelectedNick(true);
                    if (nameToKick == null) {
                        displayArea.printColored("Select names to kick out, then try again.\n",
                                IRC.greenColor);
                    } else {
                        kickNick(nameToKick);
                    }
                } else {
                    if (indexes.length == 0) {
                        displayArea.printColored("Select names to kick out, then try again.\n",
                                IRC.greenColor);
                    } else {
                        // Goes from the last selected index to the first because kickNick may
                        // remove the user from the list, which would move the entries after it.
                        for (i = indexes.length - 1; i >= 0; i--) {
                            nameToKick = audienceList.getNickAt(indexes[i]);
                            kickNick(nameToKick);
                        }
                    }
                }
            }
        } else if (label.equals(IRC.resources.getString("button.pushurl"))) {
            int[] indexes = null;
            String logHint = "";
            prompt = getTarget();

            // getTarget may return null; a null prompt skips the empty check and the scheme
            // prefix.
            if (prompt != null && prompt.length() == 0) {
                displayArea.printColored("Type a URL, then push this button.\n", IRC.greenColor);
                return;
            }

            if (prompt != null) {
                if ((prompt.length() < 7 || !prompt.substring(0, 7).equalsIgnoreCase("http://"))
                        && !prompt.regionMatches(true, 0, "https://", 0, 8)) {
                    prompt = "http://" + prompt;
                }
            }
            try {
                // build string for recipient
                indexes = this.audienceList.getSelectedIndexes();
                String names = "";

                // if nothing is selected, send to everyone
                if (indexes.length > 0) {
                    names = ChatInputField.joinSelectedNames(indexes, this.audienceList);
                    displayArea.printColored("sent URL: '" + prompt + "' privately to "
                            + names + "\n", connection.messageColor);
                    connection.serverOutput.println("privmsg " + names + " :" + logHint
                            + prompt);
                } else {
                    displayArea.appendMessage("show URL: '" + prompt + "' to room " + this.roomName + "\n");
                    connection.serverOutput.println("privmsg " + this.roomName + " :" + logHint
                            + prompt);
                }

                // add the url to history
                int i;
                // Puts the URL in the first free slot and adds it to the menu; the history menu is
                // enabled on every pass.
                for (i = 0; i < 10; i++) {
                    browserMenu.getItem(BROWSER_PREVIOUS_URLS).setEnabled(true);//enable history menu
                    if (pushUrlHistory[i].length() == 0) {
                        pushUrlHistory[i] = prompt;
                        selectPreviousUrlsMenu.add(new MenuItem(pushUrlHistory[i])).addActionListener(this);
                        break;
                    }
                }

                // All ten slots were full: the menu is emptied, slots 1..9 move down to 0..8 and
                // are added again, and the new URL fills slot 9, so the oldest URL is dropped.
                if (i == 10) {
                    while (selectPreviousUrlsMenu.getItemCount() > 0) {
                        selectPreviousUrlsMenu.remove(0);
                    }

                    int j;
                    for (j = 0; j < 9; j++) {
                        pushUrlHistory[j] = pushUrlHistory[j + 1];
                        selectPreviousUrlsMenu.add(new MenuItem(pushUrlHistory[j])).addActionListener(this);
                    }

                    pushUrlHistory[j] = prompt;
                    selectPreviousUrlsMenu.add(new MenuItem(pushUrlHistory[j])).addActionListener(this);
                }

            } catch (Exception e) {
                System.out.println("Exception: " + e);
            }

            entryField.setText("");
        }

        // A second label chain, tested after the first one; branches above that do not return also
        // reach these checks.
        if (label.equals(IRC.resources.getString("file.exit"))
                || label.equals(IRC.resources.getString("button.leaveroom"))) {
            String disconnectFrom;
            int roomCount = connection.getOpenChatCount();

            // The question wording depends on whether the connection still has a socket.
            if (connection.socket == null) {
                disconnectFrom = "close the chat window";
            } else {
                disconnectFrom = "disconnect from: " + connection.serverName;
            }

            // Exit always asks; Leave Room asks only when this is the last open chat window, since
            // leaving it ends the session.
            if ((roomCount == 1) || label.equals(IRC.resources.getString("file.exit"))) {
                // exit confirmation
                ButtonDialog adialog = new ButtonDialog(this, "Quit confirmation", false,
                        "Are you sure that you want to " + disconnectFrom + "?", false,
                        "Yes|No");
                adialog.setValue("quit_dialog");
                adialog.pack();
                adialog.setVisible(true);
            } else { // leave room, only room count > 1
                // With other rooms open, the window is hidden and unregistered before PART is
                // sent.
                setVisible(false);
                connection.removeWindow(this);
                // send part message
                connection.serverOutput.println("part " + this.roomName + " " + this.nickField.getText());
            }
        } else if (label.equals(IRC.resources.getString("room.changeroom"))
                || label.equals(IRC.resources.getString("room.joinnew"))
                || label.equals(IRC.resources.getString("room.newprivate"))) {
            // The join window is shared per connection: made once, later pointed at this
            // connection again.
            if (connection.joinDialog == null) {
                connection.joinDialog = new MainFrame(connection);
            } else {
                connection.joinDialog.updateConnection(connection);
            }

            if (label.equals(IRC.resources.getString("room.changeroom"))) {
                // joinMode 2 means change room, and requestingRoom tells the join window which
                // room to replace; 0 is join new and 1 is new private.
                connection.joinDialog.requestingRoom = this;
                connection.joinDialog.joinMode = 2;
                connection.joinDialog.roomField.setText(this.roomName);
                connection.joinDialog.acceptButton.setEnabled(true);
            } else if (label.equals(IRC.resources.getString("room.joinnew"))) {
                connection.joinDialog.joinMode = 0;
            } else if (label.equals(IRC.resources.getString("room.newprivate"))) {
                connection.joinDialog.joinMode = 1;
            }

            connection.joinDialog.setLocation(getLocation().x + 20, getLocation().y + 20);
            connection.joinDialog.setVisible(true);
            connection.joinDialog.requestFocus();
            return;
        } else if (label.equals(IRC.resources.getString("room.roomlist"))) {
            if (connection.roomListFrame == null) {
                connection.roomListFrame = new RoomListFrame(connection);
            } else {
                connection.roomListFrame.roomList.removeAll();
            }
            connection.roomListFrame.setSize(440, 360);
            connection.roomListFrame.setLocation(getLocation().x + 20, getLocation().y + 20);
            connection.roomListFrame.setVisible(true);
            connection.roomListFrame.requestFocus();
        } else if (label.equals(IRC.resources.getString("host.roomstatus"))) {
            // The first opening also asks for room modes and the ban list to fill the dialog;
            // later openings reuse the data it already has.
            if (this.roomStatusWindow == null) {
                this.roomStatusWindow = new HostControlDialog(this);
                this.roomStatusWindow.setLocation(getLocation().x + 20, getLocation().y + 20);
                connection.serverOutput.println("mode " + this.roomName);
                connection.serverOutput.println("mode " + this.roomName + " +b");
            }
            this.roomStatusWindow.pack();
            this.roomStatusWindow.setVisible(true);
        } else if (label.equals(IRC.resources.getString("browser.denyallpush"))) {
            // turn off push
            browserMenu.getItem(BROWSER_DENY_ALL_PUSH).setLabel(IRC.resources.getString("browser.acceptallpush"));
            browserMenu.getItem(BROWSER_ACCEPT_ONE_PUSH).setEnabled(false);
            browserMenu.getItem(BROWSER_ACCEPT_FROM_NICK).setEnabled(false);
            browserMenu.getItem(BROWSER_PREVIOUS_URLS).setEnabled(false);
        } else if (label.equals(IRC.resources.getString("browser.acceptallpush"))) {
            // The accept-from-nick item is left as it was, since it depends on whether a pusher
            // nick is set.
            browserMenu.getItem(BROWSER_DENY_ALL_PUSH).setLabel(IRC.resources.getString("browser.denyallpush"));
            browserMenu.getItem(BROWSER_ACCEPT_ONE_PUSH).setEnabled(true);
            browserMenu.getItem(BROWSER_PREVIOUS_URLS).setEnabled(true);
        } else if (label.equals(IRC.resources.getString("browser.acceptonepush"))) {
            // get the text in entryField
            if (entryField.getText().trim().length() == 0) {
                displayArea.printColored("Type the nick name you accept push, then use menu.\n", IRC.greenColor);
                connection.urlPusher = null;
                browserMenu.getItem(BROWSER_ACCEPT_FROM_NICK).setEnabled(false);
            } else {
                connection.urlPusher = entryField.getText();
                displayArea.printColored("Only '" + connection.urlPusher + "' can push you URLs.\n", IRC.greenColor);
                browserMenu.getItem(BROWSER_ACCEPT_FROM_NICK).setEnabled(true);
            }
        } else if (label.equals(IRC.resources.getString("browser.acceptfromnick"))) {
            displayArea.printColored("You only accept URL push from '" + connection.urlPusher
                    + "'.\n", IRC.greenColor);
        } else if (label.equals(IRC.resources.getString("browser.displayurl"))) {
            String url = displayArea.getCleanedInput();
            if (url.length() == 0) {
                url = getTarget();
            }
            if (url == null || url.length() == 0) {
                displayArea.printColored("Type/select a URL, then use this menu item.\n", IRC.greenColor);
                return;
            }
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }

            if (!IRC.openFileExternal(url)) {
                displayArea.printColored("Access browser failed.\n", IRC.greenColor);
            }
        } else if (label.equals(IRC.resources.getString("file.away"))) {
            // if 'Away' hasn't been used yet
            if (connection.awayMessage == null) {
                ButtonDialog adialog = new ButtonDialog(this, "Set away message", false,
                        "Away message: ", true, "Ok|Cancel");
                adialog.setValue("set_away");

                Panel panel = new Panel();
                Label label2 = new Label("My away nick: ");
                panel.add(label2);
                label2.setFont(new Font("Helvetica", Font.PLAIN, 14));
                TextField newNickField = new TextField(12);
                panel.add(newNickField);
                newNickField.setFont(new Font("Helvetica", Font.PLAIN, 14));
                // The away-nick field is filled with previousNick when one is known.
                if (connection.previousNick != null) {
                    newNickField.setText(connection.previousNick);
                }

                adialog.add("Center", panel);
                // Text already typed on the entry line becomes the preset away message and is
                // cleared from the line.
                String preset = entryField.getText().trim();

                if (preset.length() != 0) {
                    adialog.textField.setText(preset);
                    entryField.setText("");
                }

                adialog.pack();
                adialog.setVisible(true);
            } else { // an away message existed before, setup non-away nick
                // Clears the away state, sends a bare AWAY to cancel it on the server, and tells
                // each room with an ACTION.
                connection.awayMessage = null;
                connection.serverOutput.println("away");

                // send non-away message to all rooms
                for (int i = 0; i < 10; i++) {
                    if (connection.rooms[i] != null) {
                        connection.serverOutput.println("privmsg " + connection.rooms[i].roomName + " :\001ACTION is back\001");
                    }
                }

                // switch back to the non-away nick
                if (!connection.nick.equals(connection.previousNick)) {
                    String temp = connection.nick;
                    connection.serverOutput.println("nick " + connection.previousNick);
                    connection.previousNick = temp;
                }
            }
        } else if (label.equals(IRC.resources.getString("tools.monitorusers"))) {
            // The monitor window belongs to this room; made on first use and retitled every time
            // it is shown.
            if (monitorWindow == null) {
                monitorWindow = new MonitorDialog(this, "");
            }
            monitorWindow.setTitle("Monitor for room: " + roomName);
            monitorWindow.setLocation(getLocation().x + 20, getLocation().y + 20);
            monitorWindow.setVisible(true);
        } else if (label.equals(IRC.resources.getString("tools.notifywhenuserlogon"))) {
            if (connection.notifyDialog == null) {
                connection.notifyDialog = new NotifyDialog(this, label);
            }
            connection.notifyDialog.setLocation(getLocation().x + 20, getLocation().y + 20);
            connection.notifyDialog.setVisible(true);
        } else if (label.equals(IRC.resources.getString("tools.searchuser"))) {
            // Selects the first audience entry whose nick matches the target ignoring case; i
            // reaching count means no entry matched.
            String target = getTarget();

            if (target.length() == 0) {
                displayArea.printColored("Type the nick name you want to search, then use menu.\n", IRC.greenColor);
                return;
            }

            int count = audienceList.getItemCount();
            int i;
            for (i = 0; i < count; i++) {
                try {
                    if (target.equalsIgnoreCase(audienceList.getNickAt(i))) {
                        audienceList.select(i);
                        break;
                    }
                } catch (Exception e) {
                }
            }

            if (i == count) {
                displayArea.printColored("Can't find '" + target + "' in this room.\n",
                        IRC.greenColor);
                return;
            }
        } else if (label.equals(IRC.resources.getString("tools.alarmclock"))) {
            if (alarmWindow == null) {
                alarmWindow = new AlarmClockDialog(label);
            }
            alarmWindow.setLocation(getLocation().x + 20, getLocation().y + 20);
            alarmWindow.setVisible(true);
        } else if (label.equals(IRC.resources.getString("host.addashost"))
                || label.equals(IRC.resources.getString("host.removeashost"))) {
            String modeChange = "";
            int[] indexes = null;

            // Host add or remove becomes MODE +o or -o, sent once per nick: the display selection
            // from the pop-up, otherwise every selected audience entry.
            if (label.equals(IRC.resources.getString("host.addashost"))) {
                modeChange = " +o ";
            } else {
                modeChange = " -o ";
            }
            indexes = audienceList.getSelectedIndexes();

            if (popupClicked) {
                specifyNick = true;
                String nick = getSelectedNick(specifyNick);
                if (nick == null) {
                    displayArea.printColored("Select a nick you want to change host privilege.\n",
                            IRC.greenColor);
                    return;
                } else {
                    connection.serverOutput.println("mode " + this.roomName + modeChange + nick);
                    return;
                }
            }

            //nick name decided after this
            if (indexes.length == 0) {
                displayArea.printColored("Select nick names you want to change host privilege.\n",
                        IRC.greenColor);
                return;
            }
            for (int i = 0; i < indexes.length; i++) {
                connection.serverOutput.println("mode " + this.roomName + modeChange
                        + audienceList.getNickAt(indexes[i]));
            }
        } else if (label.equals(IRC.resources.getString("file.clearwindow"))) {
            // Clears the display area with an empty string argument.
            displayArea.clear("");
        } else if (label.equals(IRC.resources.getString("help.helpindex"))) {
            String fileName = IRC.installPath + "help.html";
            if (!IRC.openFileExternal("file://" + fileName)) {
                displayArea.printColored("Can't locate the default browser or the help file not found.\n", IRC.errorColor);
            }
        } else if (label.equals(IRC.resources.getString("help.about"))) {
            if (aboutDialog == null) {
                aboutDialog = new AboutDialog(this);
            }
            aboutDialog.setVisible(true);
            return;
        } else if (label.equals(IRC.resources.getString("file.connect"))) {
            //bring up the connection panel
            IRC.mainWindow.setLocation(getLocation().x + 20, getLocation().y + 20);
            IRC.mainWindow.showForSession(connection);
            return;
        } else if ((label.length() > 5) && (label.substring(0, 5).equals("http:"))) {
            // in case that URL listed on menu is selected
            // no matter if it is pushed by someone or sent by yourself
            entryField.setText(label);
        } else if (label.equals("Audience list")) {
            new FontDialog(this, "Font Selection for audience list", audienceList);
        } else if (label.equals("Display area")) {
            new FontDialog(this, "Font Selection for display area", displayArea);
        } else if (label.equals("Nick name")) {
            new FontDialog(this, "Font Selection for nick name entry", nickField);
        } else if (label.equals("Entry line")) {
            new FontDialog(this, "Font Selection for entry line", entryField);
        } else if (label.equals("Button font")) {
            new FontDialog(this, "Font Selection for buttons", leaveRoomButton);
        } else if (label.equals("Color")) {
            new ColorDialog(this, "Color customization", this);
        } else if (label.equals("DCC viewer")) {
            if (connection.dccViewer == null) {
                connection.dccViewer = new DccViewerFrame(connection, null);
            }
            connection.dccViewer.setLocation(getLocation().x + 20, getLocation().y + 20);
            connection.dccViewer.pack();
            connection.dccViewer.setVisible(true);
        } else if (label.equals("Post Ad")) {
            if (connection.postAdWindow == null) {
                connection.postAdWindow = new HttpFetcher(this.roomName, connection);
            }
            connection.postAdWindow.setLocation(getLocation().x + 10, getLocation().y + 10);
            connection.postAdWindow.setVisible(true);
        } else if (label.equals("Stock watch")) {
            if (connection.stockWatchDialog == null) {
                connection.stockWatchDialog = new StockWatchDialog(this, "Stock watch");
            } else {
                // An existing stock watch dialog is given this window as parent again before it is
                // shown.
                connection.stockWatchDialog.parent = this;
            }
            connection.stockWatchDialog.setLocation(getLocation().x + 20, getLocation().y + 20);
            connection.stockWatchDialog.pack();
            connection.stockWatchDialog.setVisible(true);
        } else if (label.equals("Ignored user list")) {
            if (connection.ignoreDialog == null) {
                connection.ignoreDialog = new IgnoreDialog(this, "Ignored user list");
                connection.ignoreDialog.setLocation(getLocation().x + 20, getLocation().y + 20);
            }
            connection.ignoreDialog.setVisible(true);
        } else if (label.equals("Flood control")) {
            if (connection.floodDialog == null) {
                connection.floodDialog = new FloodControlDialog(this, "Flood control");
                connection.floodDialog.setLocation(getLocation().x + 20, getLocation().y + 20);
            }
            connection.floodDialog.setVisible(true);
        } else if (label.equals("Allow to speak")) {
            // Voice changes: +v or -v for each selected nick; with no selection only a hint is
            // printed and the empty loop sends nothing.
            int[] indexes = audienceList.getSelectedIndexes();
            if (indexes.length == 0) {
                displayArea.printColored("Select nick names you allow to speak.\n", IRC.greenColor);
            }
            for (int i = 0; i < indexes.length; i++) {
                connection.serverOutput.println("mode " + this.roomName + " +v " + audienceList.getNickAt(indexes[i]));
            }
        } else if (label.equals("Disallow to speak")) {
            int[] indexes = audienceList.getSelectedIndexes();
            if (indexes.length == 0) {
                displayArea.printColored("Select nick names you disallow to speak.\n", IRC.greenColor);
            }
            for (int i = 0; i < indexes.length; i++) {
                connection.serverOutput.println("mode " + this.roomName + " -v " + audienceList.getNickAt(indexes[i]));
            }
        } else if (label.equals("Ping") || label.equals("Time")
                || label.equals("Version")
                || label.equals("Finger")
                || label.equals("JVM")
                || label.equals("OS")
                || label.equals("Action")) {
            // CTCP requests: the label in upper case is the command, so "Version" sends VERSION.
            // Ping adds the current time in seconds: getTime() of 1234567 ms gives PING 1234.
            // ACTION instead sends the entry-line text to the room or to the selected nicks.
            connection.currentRoom = this;
            String nick = "";
            int[] indexes = this.audienceList.getSelectedIndexes();
            String plainNickList = "";
            long currentTime = 0L;
            boolean fromPing = label.equals("Ping");
            String ctcpCommand = label.toUpperCase();// command send to IRC server private message
            String upperLabel = ctcpCommand;

            if (fromPing) {
                currentTime = (new Date()).getTime() / 1000;
                ctcpCommand += " " + String.valueOf(currentTime);
            }

            // send ACTION command to members in the transcript window
            if (ctcpCommand.equals("ACTION")) {
                if (this.entryField.getText().length() == 0) {
                    displayArea.printColored("Type an action, then use menu.\n", IRC.greenColor);
                    return;
                }
                String text = this.entryField.getText();
                // append prefix to 'action' as it includes command
                String action = "ACTION " + text;
                this.entryField.setText("");
                // if nobody is selected
                if (indexes.length == 0) {
                    displayArea.appendMessage("* > " + text + "\n");
                    connection.serverOutput.println("privmsg " + this.roomName + " :\001" + action + "\001");
                    return;
                }

                plainNickList = ChatInputField.joinSelectedNames(indexes, this.audienceList);
                displayArea.printColored(plainNickList + "> " + text
                        + "\n", connection.messageColor);
                connection.serverOutput.println("privmsg " + plainNickList + " :\001" + action + "\001");
                return;
            } // end of action


            if (popupClicked) {
                specifyNick = true;
                nick = getSelectedNick(specifyNick);
                if (nick == null) {
                    displayArea.printColored("Select a nick before doing CTCP commands.\n",
                            IRC.greenColor);
                    return;
                }
                displayArea.printColored("[CTCP " + nick + " " + upperLabel + "]\n", IRC.greenColor);
                connection.serverOutput.println("privmsg " + nick + " :\001" + ctcpCommand + "\001");
                // pingNicks and pingTimes are matched lists keyed by the upper-case nick; an old
                // entry is removed first so each nick has one pending send time.
                if (fromPing) {
                    // log ping time
                    int index = -1;

                    if ((index = connection.pingNicks.indexOf(nick.toUpperCase())) != -1) {
                        // remove old records
                        connection.pingNicks.removeElementAt(index);
                        connection.pingTimes.removeElementAt(index);
                    }

                    connection.pingNicks.addElement(nick.toUpperCase());
                    connection.pingTimes.addElement(new Long(currentTime));
                }

                return;
            }

            // With nothing selected, the request goes to every member of the audience list, one
            // PRIVMSG each.
            if (indexes.length == 0) {
                for (int i = 0; i < audienceList.getItemCount(); i++) {
                    nick = audienceList.getNickAt(i);
                    displayArea.printColored("[CTCP " + nick + " " + upperLabel + "]\n", IRC.greenColor);
                    connection.serverOutput.println("privmsg " + nick + " :\001" + ctcpCommand + "\001");
                    if (fromPing) {
                        // log ping time
                        int index = -1;

                        if ((index = connection.pingNicks.indexOf(nick.toUpperCase())) != -1) {
                            // remove old records
                            connection.pingNicks.removeElementAt(index);
                            connection.pingTimes.removeElementAt(index);
                        }

                        connection.pingNicks.addElement(nick.toUpperCase());
                        connection.pingTimes.addElement(new Long(currentTime));
                    }
                }
            } else {
                for (int i = 0; i < indexes.length; i++) {
                    nick = audienceList.getNickAt(indexes[i]);
                    displayArea.printColored("[CTCP " + nick + " " + upperLabel + "]\n", IRC.greenColor);
                    connection.serverOutput.println("privmsg " + nick + " :\001" + ctcpCommand + "\001");
                    if (fromPing) {
                        // log ping time
                        int index = -1;

                        if ((index = connection.pingNicks.indexOf(nick.toUpperCase())) != -1) {
                            // remove old records
                            connection.pingNicks.removeElementAt(index);
                            connection.pingTimes.removeElementAt(index);
                        }

                        connection.pingNicks.addElement(nick.toUpperCase());
                        connection.pingTimes.addElement(new Long(currentTime));
                    }
                }
            }
        } else if (label.equals(IRC.resources.getString("popmenu.privatechat"))) {
            if (popupClicked) {
                specifyNick = true;
            }

            // The nick comes from the display selection when the pop-up was used, else from the
            // first selected audience entry.
            String nick = getSelectedNick(specifyNick);
            if (nick == null) {
                displayArea.printColored("Select the nick that you want to talk privately.\n",
                        IRC.greenColor);
                return;
            }

            Component frame = connection.openPrivateChat(nick);
            frame.requestFocus();
            frame.setVisible(true);

        } else if (label.equals(IRC.resources.getString("tools.shortcutactions"))) {
            if (connection.shortcutFrame == null) {
                connection.shortcutFrame = new ShortcutFrame(connection);
            }
            connection.shortcutFrame.refreshRoomList();
            connection.shortcutFrame.setVisible(true);
            connection.shortcutFrame.requestFocus();
        } else if (label.equals(IRC.resources.getString("host.autohostcontrol"))) {
            if (autoHostWindow == null) {
                autoHostWindow = new AutoHostDialog(this, "");
            }
            autoHostWindow.setTitle(label + ": " + roomName);
            autoHostWindow.setLocation(getLocation().x + 20, getLocation().y + 20);
            autoHostWindow.setVisible(true);
        } else if (label.equals(IRC.resources.getString("file.whatsup"))) {
            // The item disables itself until changeRoom enables it again. With nothing selected it
            // asks the entry at index 1: for a list a, b, c it asks b. Rooms with one member print
            // a notice instead.
            fileMenu.getItem(FILE_WHATS_UP).setEnabled(false);
            int[] indexes = audienceList.getSelectedIndexes();
            if (audienceList.getItemCount() > 1) {
                int selectedIndex;
                if (indexes.length == 0) {
                    selectedIndex = 1;
                } else {
                    selectedIndex = indexes[0];
                }
                String chosen = audienceList.getNickAt(selectedIndex);
                displayArea.printColored("to " + chosen + "> request MSGHISTORY\n", connection.messageColor);
                connection.serverOutput.println("privmsg " + chosen + " :\001MSGHISTORY " + roomName + "\001");
            } else {
                displayArea.printColored("[client] No people to provide message history.\n", IRC.greenColor);
            }
        } else if (label.equals(IRC.resources.getString("file.serverstatus"))) {
            connection.serverOutput.println("lusers");
        } else if (label.equals(IRC.resources.getString("file.saveprofile"))) {
            connection.saveProfile(this);
        } else if (label.equals(IRC.resources.getString("file.disconnect"))) {
            // Sends QUIT, disconnects, and shows the main window for this session so it can
            // connect again.
            if (connection.serverOutput != null) {
                //send a disconnect command
                connection.serverOutput.println("quit :User disconnected");
                //disconnect from the server cleanly
                connection.disconnect();
                IRC.mainWindow.showForSession(connection);
            }
        } else if (label.equals(IRC.resources.getString("file.savetranscript"))) {
            File mFile = null;
            FileOutputStream outFile = null;

            String history = displayArea.getAllText();
            // A null file means the save dialog was cancelled; the whole display text is written
            // through a PrintWriter and closed.
            mFile = DccFrame.chooseFile(this, label, FileDialog.SAVE, null);
            if (mFile == null) {
                return;
            }
            if (mFile != null) {
                try {
                    outFile = new FileOutputStream(mFile);
                } catch (Exception e) {
                    displayArea.printColored("Error open file: " + mFile.getName() + "\n", IRC.errorColor);
                    return;
                }
            }
            PrintWriter newFile = new PrintWriter(outFile, false);
            newFile.print(history);
            newFile.close();
        } else if (label.startsWith("DCC ")) {
            // Any "DCC ..." label needs a nick, from the display selection when the pop-up was
            // used, else from the audience selection.
            String nick = getSelectedNick(popupClicked);
            if (nick == null) {
                displayArea.printColored("You must select a nick before using DCC functions.\n", IRC.greenColor);
                return;
            }
            if ((label.equals("DCC chat"))) {
                ChatDialog chatFrame = new ChatDialog(connection, nick, ChatDialog.OFFER_MODE);
                chatFrame.setLocation(getLocation().x + 20, getLocation().y + 20);
                chatFrame.setVisible(true);
                chatFrame.entryField.requestFocus();
                if (connection.autoLogAll) {
                    chatFrame.enableAutoLog();
                }
            } else if (label.equals("DCC send")) {
                DccFrame frame = new DccFrame(connection, nick, DccFrame.SEND_MODE, null);
                frame.setLocation(getLocation().x + 20, getLocation().y + 20);
                frame.setVisible(true);
                frame.requestFocus();
            } else if (label.equals("DCC receive")) {
                Component frame = new DccTransferFrame(connection, nick, DccTransferFrame.MODE_RECEIVE);
                frame.setLocation(getLocation().x + 20, getLocation().y + 20);
                frame.setVisible(true);
                frame.requestFocus();
            }
        } else if (label.equals(IRC.resources.getString("options.firewall"))) {
            if (IRC.firewall == null) {
                IRC.firewall = new SocksSetupFrame(false);
            }
            IRC.firewall.setLocation(getLocation().x + 20, getLocation().y + 20);
            IRC.firewall.setVisible(true);
        } else if (label.equals(IRC.resources.getString("file.recorder"))) {
            // Calling setState from code does not fire an item event, so the state is flipped and
            // itemStateChanged is called by hand to start or stop the recorder.
            CheckboxMenuItem rec = ((CheckboxMenuItem) fileMenu.getItem(FILE_RECORDER));
            rec.setState(!rec.getState());
            this.itemStateChanged(new ItemEvent(rec, 0, null, 0));
        } else if (label.equals(IRC.resources.getString("options.serverpassword"))) {
            ButtonDialog myDialog = new ButtonDialog(this, "Set server connection password", false,
                    "Server password: ",
                    true, "Ok|Cancel");

            // The password dialog shows the current server password; OK saves the trimmed text
            // back to the connection.
            if (connection.serverPassword != null) {
                myDialog.textField.setText(connection.serverPassword);
            }
            myDialog.setValue("server_password");
            myDialog.pack();
            myDialog.setVisible(true);
        } else if (label.equals(IRC.resources.getString("help.upgradeircclient"))) {
            Client ctcuClient;
            String userName = null;
            // The upgrade source is the selected audience entry or the entry target; its host
            // comes from the audience list, then from the connection's lookup.
            if (this.audienceList.getSelectedIndex() == -1) {
                userName = this.getTarget();
            } else {
                userName = this.audienceList.getSelectedItem();
            }
            if (userName == null || userName.length() == 0) {
                displayArea.printColored("[client] Select a user from whom you want to obtain the upgrade.\n", IRC.greenColor);
                return;
            }
            String nick = this.audienceList.nickOf(userName);
            String hostName = this.audienceList.getHostOf(nick);//get real host name stored in audienceList array
            if ((hostName == null) || (hostName.length() == 0)) {
                hostName = this.connection.lookupHost(nick);
            }
            if ((hostName != null) && (hostName.length() > 0)) {
                // The client gets this window as its callback, so setFileName, install,
                // noNeedToUpgrade and ctcuError are called from it.
                ctcuClient = new Client(this, hostName, IRC.version);
                ctcuClient.setPort(14999);
                ctcuClient.start();
            } else {
                displayArea.printColored("[client] Failed to get the selected user's host address.\n", IRC.errorColor);
            }
        }
    }

    /**
     * With fromSelection true, returns the cleaned selected display text, or null when nothing is
     * selected; otherwise returns the nick of the first selected audience entry, or null when none
     * is selected.
     */
    private String getSelectedNick(boolean fromSelection) {
        String selectedNick = null;
        int[] indexes = null;

        indexes = audienceList.getSelectedIndexes();

        if (fromSelection) {
            selectedNick = displayArea.getCleanedInput();
            if (selectedNick.length() == 0) {
                return null;
            }
        } else {
            if (indexes.length == 0) {
                return null;
            }
            selectedNick = audienceList.getNickAt(indexes[0]);
        }

        return selectedNick;
    }

    /**
     * ***** Event entry points for checkbox item status change events *******
     */
    public void itemStateChanged(ItemEvent event) {

        // first check item state change
        if (event.getSource() instanceof CheckboxMenuItem) {
            CheckboxMenuItem checkbox = (CheckboxMenuItem) event.getSource();
            String label = checkbox.getLabel();
            if (label.equals(IRC.resources.getString("file.recorder"))) {
                recorderEnabled = checkbox.getState();
                checkbox.setState(recorderEnabled);

                if (!recorderEnabled) { // disabled
                    this.stopRecorder();
                    return;
                }

                // Suggests "<room>.log" with the room name passed through sanitizeFileName;
                // cancelling the file dialog unchecks the recorder again.
                File mFile = DccFrame.chooseFile(this, "Recorder", FileDialog.SAVE,
                        sanitizeFileName(roomName) + ".log");
                if (mFile == null) {
                    recorderEnabled = false;
                    ((CheckboxMenuItem) fileMenu.getItem(FILE_RECORDER)).setState(false);
                    return;
                }
                try {
                    // Opens in read-write mode, which keeps any earlier content; the
                    // recorder_dialog reply in actionPerformed appends after it.
                    logFile = new RandomAccessFile(mFile, "rw");
                } catch (Exception e) {
                    displayArea.printColored("Error open file: " + mFile.getName() + "\n", IRC.errorColor);
                    recorderEnabled = false;
                    checkbox.setState(false);
                    return;
                }

                // show dialog for existing text confirmation
                ButtonDialog dialog = new ButtonDialog(this, "Recording options", false,
                        "Save existing text first?", false, "Yes|No");
                dialog.setValue("recorder_dialog");
                dialog.pack();
                dialog.setVisible(true);

            } else if (label.equals("Sort audience list")) {
                audienceList.sorted = checkbox.getState();
                checkbox.setState(audienceList.sorted);

                // now re-arrange the list
                if (audienceList.sorted) {
                    audienceList.sortUsers();
                }

            } else if (label.equals(IRC.resources.getString("options.activitylog"))) {
                activityLogEnabled = checkbox.getState();
                checkbox.setState(activityLogEnabled);
            } else if (label.equals(IRC.resources.getString("options.enablectcp"))) {
                checkbox.setState(ctcpEnabled = checkbox.getState());
            } else if (label.equals(IRC.resources.getString("options.messagewrap"))) {
                // setWrap's return value decides the checkbox state shown.
                checkbox.setState(displayArea.setWrap(messageWrapEnabled = checkbox.getState()));
            } else if (label.equals(IRC.resources.getString("options.privatechatwindow"))) {
                connection.privateChatWindow = checkbox.getState();
                checkbox.setState(connection.privateChatWindow);
            } else if (label.equals(IRC.resources.getString("options.timestamp"))) {
                connection.timestamp = checkbox.getState();
                checkbox.setState(connection.timestamp);
            } else if (label.equals(IRC.resources.getString("options.audio"))) {
                checkbox.setState(connection.audioEnabled = checkbox.getState());
            } else if (label.equals(IRC.resources.getString("options.privatemessageaudioprompt"))) {
                checkbox.setState(connection.privateAudioPrompt = checkbox.getState());
            } else if (label.equals(IRC.resources.getString("options.autologall"))) {
                connection.autoLogAll = checkbox.getState();
                checkbox.setState(connection.autoLogAll);
            } else if (label.equals(IRC.resources.getString("options.tofrontwithnewmessage"))) {
                connection.toFrontOnMessage = checkbox.getState();
                checkbox.setState(connection.toFrontOnMessage);
            } else if (label.equals(IRC.resources.getString("options.identd"))) {
                IRC.identdEnabled = checkbox.getState();
                checkbox.setState(IRC.identdEnabled);

                // Turning identd on starts a new IdentdServer for the connection's user name on
                // IRC.identdPort; turning it off stops and drops the global server.
                if (IRC.identdEnabled) {
                    if (IRC.debug) {
                        System.out.println("Identd is turned on: " + connection.hostAddress + ", " + IRC.identdPort);
                    }
                    IRC.identdServer = new IdentdServer(connection.userName,
                            IRC.identdPort);
                    IRC.identdServer.start();
                    displayArea.printColored("Identd started.\n", IRC.greenColor);
                } else if (IRC.identdServer != null) {
                    if (IRC.debug) {
                        System.out.println("Identd is turned off");
                    }
                    IRC.identdServer.stop();
                    IRC.identdServer = null;
                }
            } else if (label.equals(IRC.resources.getString("dcc.dccautoget"))) {
                connection.dccAutoGet = checkbox.getState();
                checkbox.setState(connection.dccAutoGet);
            } else if (label.equals(IRC.resources.getString("options.scroll"))) {
                // Scroll, Stop and Hide act as one choice: each branch reads whether Hide was
                // checked, sets the three items, and packs only when visibility changes. Clicking
                // Scroll while hidden finds Hide still true, so the panel is shown again.
                tickerPanel.setScrolling(true);
                boolean hideChecked = ((CheckboxMenuItem) tickerModeMenu.getItem(TICKER_HIDE)).getState();
                ((CheckboxMenuItem) tickerModeMenu.getItem(TICKER_SCROLL)).setState(true);
                ((CheckboxMenuItem) tickerModeMenu.getItem(TICKER_STOP)).setState(false);
                ((CheckboxMenuItem) tickerModeMenu.getItem(TICKER_HIDE)).setState(false);
                if (hideChecked) {
                    tickerPanel.setVisible(true);
                    this.pack();
                }
            } else if (label.equals(IRC.resources.getString("options.stop"))) {
                tickerPanel.setScrolling(false);
                boolean hideChecked = ((CheckboxMenuItem) tickerModeMenu.getItem(TICKER_HIDE)).getState();
                ((CheckboxMenuItem) tickerModeMenu.getItem(TICKER_SCROLL)).setState(false);
                ((CheckboxMenuItem) tickerModeMenu.getItem(TICKER_STOP)).setState(true);
                ((CheckboxMenuItem) tickerModeMenu.getItem(TICKER_HIDE)).setState(false);
                if (hideChecked) {
                    tickerPanel.setVisible(true);
                    this.pack();
                }
            } else if (label.equals(IRC.resources.getString("options.hide"))) {
                tickerPanel.setScrolling(false);
                // AWT has already flipped Hide when this runs: checking it gives true, so the
                // panel is hidden; clicking it while already checked gives false, so the panel
                // stays hidden and only the check mark is restored.
                boolean hideChecked = ((CheckboxMenuItem) tickerModeMenu.getItem(TICKER_HIDE)).getState();
                ((CheckboxMenuItem) tickerModeMenu.getItem(TICKER_SCROLL)).setState(false);
                ((CheckboxMenuItem) tickerModeMenu.getItem(TICKER_STOP)).setState(false);
                ((CheckboxMenuItem) tickerModeMenu.getItem(TICKER_HIDE)).setState(true);
                if (hideChecked) {
                    tickerPanel.setVisible(false);
                    this.pack();
                }
            } else if (label.equals(IRC.resources.getString("tools.allowmessagesfromselected"))) {
                // Allow-selected and block-selected cannot both be on: checking one disables the
                // other, and unchecking enables it again.
                boolean currentState = allowSelectedOnly = ((CheckboxMenuItem) toolsMenu.getItem(TOOLS_ALLOW_SELECTED)).getState();
                ((CheckboxMenuItem) toolsMenu.getItem(TOOLS_ALLOW_SELECTED)).setState(currentState);
                if (currentState) {
                    toolsMenu.getItem(TOOLS_BLOCK_SELECTED).setEnabled(false);
                } else {
                    toolsMenu.getItem(TOOLS_BLOCK_SELECTED).setEnabled(true);
                }
            } else if (label.equals(IRC.resources.getString("tools.blockmessagesfromselected"))) {
                boolean currentState = blockSelected = ((CheckboxMenuItem) toolsMenu.getItem(TOOLS_BLOCK_SELECTED)).getState();
                ((CheckboxMenuItem) toolsMenu.getItem(TOOLS_BLOCK_SELECTED)).setState(currentState);
                if (currentState) {
                    toolsMenu.getItem(TOOLS_ALLOW_SELECTED).setEnabled(false);
                } else {
                    toolsMenu.getItem(TOOLS_ALLOW_SELECTED).setEnabled(true);
                }
            }
        }

    }

    /**
     * ****************** Window events *******************
     */
    public void windowClosed(WindowEvent event) {
    }

    public void windowIconified(WindowEvent event) {
    }

    public void windowDeiconified(WindowEvent event) {
    }

    public void windowActivated(WindowEvent event) {
    }

    public void windowDeactivated(WindowEvent event) {
    }

    public void windowOpened(WindowEvent event) {
    }

    /**
     * Closing the last open chat asks to quit the connection; with more rooms open the window
     * forgets being the current room, sends PART and unregisters itself.
     */
    public void windowClosing(WindowEvent event) {
        // if this is the only room active
        if (connection.getOpenChatCount() == 1) {
            ButtonDialog dialog = new ButtonDialog(this, "Quit confirmation", false,
                    "Are you sure that you want to disconnect from: " + connection.serverName + "?",
                    false, "Yes|No");
            dialog.setValue("quit_dialog");
            dialog.pack();
            dialog.setVisible(true);
        } else { // more than one room
            connection.currentRoom = null;
            connection.serverOutput.println("part " + this.roomName + " " + this.nickField.getText());
            connection.removeWindow(this);
        }
    }

    /**
     * Upgrade callback: stores the downloaded file path globally so install can unzip it.
     */
    public void setFileName(String fileName) {
        IRC.installedFile = fileName;
        System.out.println("Downloaded file " + IRC.installedFile);
    }

    public void percentReceived(long percent) {
    }

    /**
     * Upgrade callback: unzips the downloaded file, then asks in a modal dialog whether to
     * restart. Index 0 (Restart) starts a new "java app.IRC" process, sends QUIT and exits this
     * one; otherwise the dialog is closed. Without a downloaded file only the download notice is
     * printed.
     */
    public void install(String version) {
        this.displayArea.printColored("<client> New release " + version
                + " has been downloaded.\n", IRC.greenColor);
        if (IRC.installedFile != null) {
            // uncompress a files in a zip file.
            Unzip unzip = new Unzip(IRC.installedFile);
            unzip.unzip();
            this.displayArea.printColored("<client> Release " + version
                    + " has been installed successfully.\n", IRC.greenColor);
            System.out.println("New version is installed successfully.");

            ButtonDialog dialog = new ButtonDialog(this, "Restart warning", true,
                    "Restart the program to use the new release?",
                    false, "Restart|Don't");
            dialog.setVisible(true);
            int temp = dialog.getSelectedIndex();
            if (temp == 0) { // Restart is selected
                try {
                    Runtime.getRuntime().exec("java app.IRC");
                } catch (IOException e) {
                }

                // exit
                if (connection.serverOutput != null) {
                    connection.serverOutput.println("quit :Upgrade IRC client");
                }
                System.exit(0);
            }
            dialog.setVisible(false);
            dialog.dispose();
        }
    }

    public void noNeedToUpgrade(String version) {
        this.displayArea.printColored("<client> Your party's client version is " + version
                + ". No need to upgrade.\n", IRC.greenColor);
    }

    /**
     * Only code -1, no connection to the other user, is reported; other codes print nothing.
     */
    public void ctcuError(String user, int code) {
        if (code == -1) {
            this.displayArea.printColored("[client] Failed to connect to the selected user.\n", IRC.errorColor);
        }
    }
}
