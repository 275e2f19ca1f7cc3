/*
 * Collects up to 20 stock symbols and a display mode in a frame, and fills the owning room's
 * ticker panel with quotes. Ok clears the ticker and, in stocks mode, starts a StockUpdater for
 * this dialog. refreshStocks joins the non-blank symbols into a '|'-separated query and fetches
 * quotes from the connection's stock URL, falling back to random quotes when the fetch fails. It
 * then adds one ticker item for each symbol that got a quote. Closing the window only hides it, so
 * the fields keep their values.
 */
package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Random;
import java.util.StringTokenizer;

public class StockWatchDialog extends Frame implements ActionListener,
		WindowListener {
	RoomWindow parent;
	IrcClient connection;
	Label label;
	TextField symbolFields[];
	Checkbox stocksBox;
	Checkbox adsBox;
	CheckboxGroup modeGroup;
	Choice intervalChoice;
	Button okButton, cancelButton;
	Thread updateThread;

	public StockWatchDialog(RoomWindow rw, String name) {
		super(name);
		addWindowListener(this);
		parent = rw;
		connection = rw.connection;

		Panel centerPanel = new Panel();
		// Four rows of five cells hold exactly the 20 symbol fields added below.
		centerPanel.setLayout(new GridLayout(4, 5));
		Panel tempPanel2 = new Panel();
		tempPanel2.setLayout(new FlowLayout());
		Panel titlePanel = new Panel();
		titlePanel.setLayout(new BorderLayout());
		Panel buttonPanel = new Panel();
		buttonPanel.setLayout(new FlowLayout());

		label = new Label("Chat Stock Watch", Label.CENTER);
		label.setFont(new Font("TimesRoman", Font.PLAIN, 18));
		titlePanel.add("North", label);
		label = new Label("(Enter stock symbols in the entries below)",
				Label.CENTER);
		label.setFont(new Font("TimesRoman", Font.PLAIN, 16));
		titlePanel.add("Center", label);

		label = new Label("Display mode:");
		label.setFont(new Font("TimesRoman", Font.PLAIN, 16));
		tempPanel2.add(label);
		modeGroup = new CheckboxGroup();
		stocksBox = new Checkbox("Stocks", modeGroup, true);
		stocksBox.setFont(new Font("TimesRoman", Font.PLAIN, 16));
		tempPanel2.add(stocksBox);
		adsBox = new Checkbox("Ads", modeGroup, false);
		adsBox.setFont(new Font("TimesRoman", Font.PLAIN, 16));
		tempPanel2.add(adsBox);

		intervalChoice = new Choice();
		// Offers 10 to 50 minutes in steps of ten, then 1 to 24 hours: 29 entries in all.
		for (int i = 10; i <= 50; i += 10) {
			intervalChoice.addItem(i + " mins");
		}
		for (int i = 1; i <= 24; i += 1) {
			intervalChoice.addItem(i + " hours");
		}
		label = new Label("Update every ");
		label.setFont(new Font("TimesRoman", Font.PLAIN, 16));
		tempPanel2.add(label);
		tempPanel2.add(intervalChoice);

		titlePanel.add("South", tempPanel2);

		symbolFields = new TextField[20];
		for (int i = 0; i < 20; i++) {
			symbolFields[i] = new TextField();
			symbolFields[i].setFont(new Font("TimesRoman", Font.PLAIN, 16));
			centerPanel.add(symbolFields[i]);
		}
		okButton = new Button("  Ok  ");
		okButton.addActionListener(this);
		okButton.setFont(IRC.buttonFont);
		buttonPanel.add(okButton);
		cancelButton = new Button("Cancel");
		cancelButton.addActionListener(this);
		cancelButton.setFont(IRC.buttonFont);
		buttonPanel.add(cancelButton);

		// Add all the Panels to this Frame, and lay them out with Borders
		// title justified at the north border.
		setLayout(new BorderLayout());
		add("North", titlePanel);
		add("Center", centerPanel);
		add("South", buttonPanel);

		// pack() arranges widgets in a dialog according to their preferred size
		pack();
	} // End of modeless dialog box

	public void windowClosed(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
		// Hiding keeps the frame and its field values for the next time it is shown.
		setVisible(false);
	}

	/**
	 * Either button hides the frame; only Ok applies the changes. The old updater is interrupted,
	 * which ends it, before the ticker is cleared. Stocks mode shows 20 items and starts a StockUpdater; Ads mode
	 * shows 10 items and runs no updater.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() instanceof Button) {
			if (ae.getSource() == okButton) {
				if (updateThread != null) {
					updateThread.interrupt();
				}
				updateThread = null;
				parent.tickerPanel.clear();
				if (modeGroup.getSelectedCheckbox() == stocksBox) {
					parent.tickerPanel.maxItems = 20;
					updateThread = new StockUpdater(this);
					updateThread.start();
				} else {
					parent.tickerPanel.maxItems = 10;
				}
			}
			setVisible(false);
		}
	}

	public void refreshStocks() {
		String s;
		parent.tickerPanel.clear();
		s = "";
		// Only the first maxItems fields are read, so after Ok in ads mode fields 11 to 20 are
		// left out; fields "AAA", "" and "BBB" give the query "AAA|BBB|".
		for (int i = 0; i < parent.tickerPanel.maxItems; i++) {
			String symbol = symbolFields[i].getText().trim();
			if (symbol.length() > 0) {
				s += symbol + "|";
			}
		}
		String newStocks = fetchQuotes(s);
		if (newStocks == null) {
			newStocks = fakeQuotes(s);
			System.out.println("Stock data faked");
		}
		// Quotes are '|'-separated, one for each non-blank field in order, as the query above
		// names only those. A blank field takes no quote; it and an empty quote add no ticker item.
		StringTokenizer st = new StringTokenizer(newStocks);
		for (int i = 0; st.hasMoreTokens()
				&& i < parent.tickerPanel.maxItems; i++) {
			String symbol = symbolFields[i].getText().trim();
			// For fields "AAA", "" and "BBB" with quotes "10 1/2|20 3/4", AAA gets "10 1/2", the
			// blank field takes no token, and BBB gets "20 3/4".
			s = symbol.length() > 0 ? st.nextToken("|").trim() : "";
			if (symbol.length() > 0 && s.length() > 0) {
				parent.tickerPanel.addItem(symbol
						+ ": " + s);
			}
		}
	}

	String fetchQuotes(String symbols) {

		String stockHost = connection.stockUrl;

		// The request is the stock URL plus "?symbols=" and the joined symbols, such as
		// "?symbols=AAA|BBB|"; any fetch error is printed and leaves null.
		String stockPage = stockHost + '?' + "symbols=" + symbols;
		String stockQuotes;
		stockQuotes = null;
		try {
			stockQuotes = HttpFetcher.fetch(stockPage);
		} catch (Exception e) {
			System.out.println("Error when getting stock quotes.");
		}
		return stockQuotes;
	}

	String fakeQuotes(String symbols) {
		StringBuffer b;
		b = new StringBuffer("");
		int index = 0;
		Random rand = new Random();
		// One fake quote is made for each '|' in the query, so "AAA|BBB|" gives two. Each is a
		// whole price taken modulo 120 plus a fraction whose two parts are taken modulo 16, such
		// as "57 3/8|".
		while ((index = symbols.indexOf("|", index)) >= 0) {
			int randomInt = Math.abs(rand.nextInt()) % 120;
			b.append(randomInt);
			b.append(" " + Math.abs(rand.nextInt())
					% 16);
			b.append("/" + Math.abs(rand.nextInt())
					% 16);
			b.append("|");
			// Steps past the '|' just found so the next search starts after it.
			index++;
		}
		return b.toString();
	}
}
