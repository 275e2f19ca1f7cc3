// Stand-in for the outside stock quote server that Tools > Stock watch asks (StockWatchDialog.fetchQuotes).
// Answers "GET <path>?symbols=AAA|BBB| HTTP/1.x" with one quote per symbol of the query, in its order,
// each followed by '|' ("120 1/2|n/a|"), from a local price table; a symbol missing there gets "n/a".
// Run on loopback:  java quotes.QuoteServer <port> <price file of SYMBOL=quote lines>
// and point the profile's StockUrl at http://127.0.0.1:<port>/quotes
package quotes;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class QuoteServer extends Thread {
	final ServerSocket serverSocket;
	final Properties prices;

	/** Port 0 takes a free one (getPort). */
	public QuoteServer(int port, Properties prices) throws IOException {
		super("quote-server");
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.prices = prices;
		setDaemon(true);
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void run() {
		while (!serverSocket.isClosed()) {
			try (Socket s = serverSocket.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
				String request = in.readLine();
				for (String header = request; header != null && header.length() > 0; header = in.readLine()) {
				}
				String target = request == null || request.split(" ").length < 2 ? "" : request.split(" ")[1];
				int i = target.indexOf("symbols=");
				String symbols = i < 0 ? "" : target.substring(i + 8).split("&")[0];
				StringBuilder body = new StringBuilder();
				for (String symbol : URLDecoder.decode(symbols, "ISO-8859-1").split("\\|")) {
					if (symbol.trim().length() > 0) {
						body.append(prices.getProperty(symbol.trim().toUpperCase(), "n/a")).append('|');
					}
				}
				byte[] b = body.append('\n').toString().getBytes(StandardCharsets.ISO_8859_1);
				OutputStream out = s.getOutputStream();
				out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + b.length + "\r\n\r\n")
						.getBytes(StandardCharsets.ISO_8859_1));
				out.write(b);
				out.flush();
			} catch (IOException e) {
			}
		}
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	public static void main(String[] args) throws Exception {
		Properties prices = new Properties();
		try (FileReader r = new FileReader(args[1])) {
			prices.load(r);
		}
		QuoteServer server = new QuoteServer(Integer.parseInt(args[0]), prices);
		System.out.println("Quote server on 127.0.0.1:" + server.getPort());
		server.run();
	}
}
