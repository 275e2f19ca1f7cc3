package app;

/**
 * Callbacks that receive a toolbar button command or the Toolbar.
 */
interface IrcEventSink {
	public void onText(String command);
	public void onMessage(Toolbar toolbar);
}
