package app;

class FloodIgnoreTask implements TimerListener {
	RoomWindow owner;
	String nick;
	TimerThread t;
	public FloodIgnoreTask(RoomWindow w, String s) {
		owner = w;
		nick = s;
		// The timer runs for the connection's flood ignore duration.
		t = new TimerThread(this, owner.connection.floodControl.ignoreDuration, 1);
		t.start();
	}
	// removes the nick from the ignore list once the flood ignore period ends
	public void timerExpired(TimerThread t) {
		IrcClient ic = owner.connection;
		// Checks all ten ignore fields. Blanking the matching field lifts the ignore, and this
		// task is removed from floodTasks.
		for (int i = 0; i < 10; i++) {
			if (ic.ignoreDialog.ignoreFields[i].getText().equalsIgnoreCase(
					nick)) {
				ic.ignoreDialog.ignoreFields[i]
						.setText("");
				for (int j = 0; j < ic.floodControl.floodTasks
						.size(); j++) {
					if ((FloodIgnoreTask) ic.floodControl.floodTasks
							.elementAt(j) == this) {
						ic.floodControl.floodTasks.removeElementAt(j);
					}
				}
				owner.displayArea.appendText("[client] Ignore "
						+ nick
						+ " flooding expired.\n", IRC.errorColor);
			}
		}
	}

}
