package app;

/**
 * Callbacks that receive a target window name or a Toolbar.
 */
interface IrcEventSink {
	public void onText(String targetWindow);
	public void onMessage(Toolbar message);
}
