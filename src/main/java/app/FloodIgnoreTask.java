/*
 * Ends a temporary flood ignore for one nick: the constructor starts a TimerThread with the flood
 * dialog's ignore time and this task as listener, and timerFired undoes the ignore.
 */
package app;

class FloodIgnoreTask implements TimerListener {
	RoomWindow owner;
	String nick;
	TimerThread t;
	public FloodIgnoreTask(RoomWindow w, String s) {
		owner = w;
		nick = s;
		t = new TimerThread(this, owner.connection.floodDialog.ignoreTime, 1);
		t.start();
	}
	// removes the nick from the ignore list once the flood ignore period ends
	public void timerFired(TimerThread t) {
		IrcClient ic = owner.connection;
		// Only the first ten user fields are checked, ignoring case; each matching field also
		// drops this task from floodIgnores and prints an expiry notice in the room.
		for (int i = 0; i < 10; i++) {
			if (ic.ignoreDialog.userFields[i].getText().equalsIgnoreCase(
					nick)) {
				ic.ignoreDialog.userFields[i]
						.setText("");
				for (int j = 0; j < ic.ignoreDialog.floodIgnores
						.size(); j++) {
					if (ic.ignoreDialog.floodIgnores
							.elementAt(j) == this) {
						ic.ignoreDialog.floodIgnores.removeElementAt(j);
					}
				}
				owner.displayArea.printColored("[client] Ignore "
						+ nick
						+ " flooding expired.\n", IRC.errorColor);
			}
		}
	}

}
