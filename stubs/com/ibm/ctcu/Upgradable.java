// Stand-in for the outside upgrade library: what a Client reports to while it fetches an upgrade.
package com.ibm.ctcu;

public interface Upgradable {
	// Name of the file being received, before the first percentReceived call.
	void setFileName(String fileName);

	// 0..100 while the file arrives.
	void percentReceived(long percent);

	// The file is saved in the working folder; version is the server's.
	void install(String version);

	// The server is not newer than us; version is the server's.
	void noNeedToUpgrade(String version);

	// code -1: could not connect to user's host; -2: the exchange failed after connecting.
	void ctcuError(String user, int code);
}
