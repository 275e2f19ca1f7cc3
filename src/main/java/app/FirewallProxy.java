/*
 * Opens TCP connections to a remote host through a SOCKS4 proxy. connect turns the target into
 * four address bytes, by DNS or else by parsing a dotted literal, and hands them to socks4Connect.
 * socks4Connect opens a socket to the configured proxy, sends a CONNECT request and returns that
 * socket once the proxy grants it, or null on failure. socks4Bind sends a BIND request instead and
 * writes the proxy's reply address into the caller's array. The proxy settings and the last target
 * are shared fields, so setSocks affects later calls and the no-argument connect repeats the last
 * target.
 */
package app;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.StringTokenizer;

public class FirewallProxy {
    String socksHost;
    int socksPort;
    String socksUser;
    /**
     * Sent as the SOCKS4 user id; both the constructor and setSocks set it equal to socksUser.
     */
    String socksUserName;
    /**
     * Last target passed to connect(String, int) and reused by connect(); null and 0 until that
     * call has run.
     */
    String host;
    int port;

    byte[] address;
    TextPanel logger;

    public FirewallProxy(String socksHost, int socksPort, String socksUser) {
        this.socksHost = socksHost;
        this.socksPort = socksPort;
        this.socksUser = socksUser;
        this.socksUserName = socksUser;
    }

    public void setLogger(TextPanel nl) {
        logger = nl;
    }

    /**
     * Only the fields change; a socket opened earlier keeps its proxy, and the new settings apply
     * from the next connect or bind.
     */
    public void setSocks(String socksHost, int socksPort, String socksUser) {
        this.socksHost = socksHost;
        this.socksPort = socksPort;
        this.socksUser = socksUser;
        this.socksUserName = socksUser;
    }

    /**
     * Accepts only strings made of digits and dots and returns null at the first other character.
     * Each dot-separated number is cast to a byte, so 200 keeps its bit pattern 0xC8. Missing
     * parts stay zero and parts past the fourth are ignored, so "10.1" gives {10, 1, 0, 0}.
     */
    public static byte[] parseIpAddress(String s) {
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c != '.' && !Character.isDigit(c))
                break;
            i++;
        }
        byte[] raw = new byte[4];
        if (i >= s.length()) {
            StringTokenizer st = new StringTokenizer(s, ".");
            int j = 0;
            while (j < 4 && st.hasMoreTokens()) {
                String token = st.nextToken();
                raw[j] = (byte)Integer.parseInt(token);
                j++;
            }

            return raw;
        } else {
            return null;
        }
    }

    /**
     * Repeats the target stored by the last connect(String, int) call.
     */
    public Socket connect() {
        return connect(host, port);
    }

    /**
     * The target is recorded before anything can fail, so connect() can retry it even after this
     * attempt returns null.
     */
    public Socket connect(String server, int port) {
        host = server;
        this.port = port;

        if (IRC.debug) {
            System.out.println(new StringBuffer("socksHost=").append(socksHost).append(", socksPort=").append(socksPort).toString());
            System.out.println(new StringBuffer("server=").append(server).append(", port=").append(port).toString());
        }

        byte[] serverAddress = null;
        try {
            // A DNS lookup is tried first; the name is parsed as a numeric literal only if the
            // lookup throws, so a literal still works when resolution is unavailable.
            serverAddress = InetAddress.getByName(server).getAddress();
        } catch (Exception e) {
            serverAddress = parseIpAddress(server);
            // The else pairs with the logger check, so the exception is printed only when parsing
            // also failed and no logger is set.
            if (serverAddress == null)
                if (logger != null)
                    logger.printColored(new StringBuffer("DNS look up failed: ").append(server).toString(), IRC.errorColor);
                else
                    System.out.println(new StringBuffer("get remote server ip exception:").append(e).toString());
        }

        if (serverAddress == null)
            return null;
        return socks4Connect(serverAddress, port);
    }

    /**
     * Returns the proxy socket itself, which relays to the target once granted, so the caller
     * reads and writes it directly and must close it; each failure path after the socket opens
     * closes it and returns null.
     */
    public Socket socks4Connect(byte[] server, int port) {
        Socket socksSocket = null;
        try {
            socksSocket = new Socket(socksHost, socksPort);
        } catch (Exception e) {
            if (logger != null)
                logger.printColored("Connect to socks server failed.", IRC.errorColor);
            else
                System.out.println(new StringBuffer("Connect to socks server failed: ").append(e).toString());
            return null;
        }

        OutputStream socksOut = null;
        InputStream socksIn = null;
        try {
            socksOut = socksSocket.getOutputStream();
            socksIn = new DataInputStream(socksSocket.getInputStream());
        } catch (Exception e) {
            if (IRC.debug)
                System.out.println(new StringBuffer("Get streams from socks server failed: ").append(e).toString());
            try { socksSocket.close(); } catch (Exception e2) {}
            return null;
        }

        // SOCKS4 CONNECT request: version, command, port, address, user id, terminating zero
        byte[] buffer = new byte[9 + socksUserName.length()];
        int i;
        // The request is 8 header bytes plus the user id and a zero terminator, so user id "bob"
        // gives 12 bytes; byte 0 is protocol version 4 and byte 1 the command, 1 for CONNECT.
        buffer[0] = 4;
        buffer[1] = 1;
        // The port goes high byte first: 6667 is 0x1A0B, so bytes 2 and 3 become 26 and 11.
        buffer[2] = (byte)(port >> 8 & 0xff);
        buffer[3] = (byte)(port & 0xff);
        // Only the first four bytes of server are read, so it must hold at least four.
        buffer[4] = server[0];
        buffer[5] = server[1];
        buffer[6] = server[2];
        buffer[7] = server[3];
        // Each char is cut to its low 8 bits, so characters above 255 lose their high bits.
        for (i = 0; i < socksUserName.length(); i++)
            buffer[8 + i] = (byte)(socksUserName.charAt(i) & 0xff);

        // After the loop i equals the user id length, so the terminator lands in the last slot.
        buffer[8 + i] = 0;
        try {
            socksOut.write(buffer);
            if (logger != null)
                logger.printColored("Request sent to socks server.\n", IRC.greenColor);
            // The reply overwrites the start of the request buffer, and byte 1 then holds the
            // status code.
            socksIn.read(buffer, 0, 8);
        } catch (Exception e) {}

        // If writing or reading threw, byte 1 still holds the command value 1, which matches no
        // case, so the code falls through to closing the socket. The cases are the SOCKS4 reply
        // codes: 90 granted, 91 rejected or failed, 92 and 93 rejected over identd.
        switch (buffer[1]) {
            case 90:
                if (logger != null)
                    logger.printColored("Socks server request granted.\n", IRC.greenColor);
                return socksSocket;

            case 91:
                if (logger != null)
                    logger.printColored("Socks server request failed/rejected.\n", IRC.greenColor);
                break;

            case 92:
                if (logger != null)
                    logger.printColored("Request rejected. Identd required.\n", IRC.greenColor);
                break;

            case 93:
                if (logger != null)
                    logger.printColored("Request rejected. Identd mismatch.\n", IRC.greenColor);
                break;
        }
        try { socksSocket.close(); } catch (Exception e) {}
        return null;
    }

    /**
     * Sends a BIND request (command 2). On success the array receives the proxy's reply: bytes 0
     * to 3 hold the bound address and bytes 4 and 5 the port, high byte first. The caller must
     * therefore pass at least six bytes and read the result from its own array.
     */
    public Socket socks4Bind(byte[] server, int port) {
        byte[] remoteHost = null;
        Socket socksSocket = null;
        try {
            socksSocket = new Socket(socksHost, socksPort);
        } catch (Exception e) {
            if (logger != null)
                logger.printColored("Connect to socks server failed.", IRC.errorColor);
            else
                System.out.println(new StringBuffer("Connect to socks server failed: ").append(e).toString());
            return null;
        }

        OutputStream socksOut = null;
        InputStream socksIn = null;
        try {
            socksOut = socksSocket.getOutputStream();
            socksIn = new DataInputStream(socksSocket.getInputStream());
        } catch (Exception e) {
            if (IRC.debug)
                System.out.println(new StringBuffer("Get streams from socks server failed: ").append(e).toString());
            try { socksSocket.close(); } catch (Exception e2) {}
            return null;
        }

        // SOCKS4 BIND request: version, command, port, address, user id, terminating zero
        byte[] buffer = new byte[9 + socksUserName.length()];
        int i;
        buffer[0] = 4;
        buffer[1] = 2;
        buffer[2] = (byte)(port >> 8 & 0xff);
        buffer[3] = (byte)(port & 0xff);
        buffer[4] = server[0];
        buffer[5] = server[1];
        buffer[6] = server[2];
        buffer[7] = server[3];
        for (i = 0; i < socksUserName.length(); i++)
            buffer[8 + i] = (byte)(socksUserName.charAt(i) & 0xff);

        buffer[8 + i] = 0;
        try {
            socksOut.write(buffer);
            if (logger != null)
                logger.printColored("Request sent to socks server.\n", IRC.greenColor);
            socksIn.read(buffer, 0, 9);
        } catch (Exception e) {}

        switch (buffer[1]) {
            case 90:
                if (logger != null)
                    logger.printColored("Socks server request granted.\n", IRC.greenColor);
                // copy the bound address and port back into the caller's array
                for (i = 0; i < 4; i++)
                    server[i] = buffer[4 + i];

                server[4] = buffer[2];
                server[5] = buffer[3];
                // an all-zero address means the socks server's own address
                if (server[0] == 0 && server[1] == 0 && server[2] == 0 && server[3] == 0) {
                    try {
                        if (remoteHost == null) {
                            // The proxy host is looked up by name, and its first four address
                            // bytes replace the zeros.
                            InetAddress address = InetAddress.getByName(socksHost);
                            remoteHost = address.getAddress();
                        }
                    } catch (Exception e) {}
                    for (i = 0; i < 4; i++)
                        server[i] = remoteHost[i];

                }
                return socksSocket;

            // All three rejection codes share one message.
            case 91:
            case 92:
            case 93:
                if (logger != null)
                    logger.printColored("Socks server request failed/rejected.\n", IRC.greenColor);
                break;
        }
        try { socksSocket.close(); } catch (Exception e) {}
        return null;
    }
}
