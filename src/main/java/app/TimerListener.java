package app;

/**
 * Implemented by whoever a TimerThread calls back.
 */
public interface TimerListener
{
	/** Called on the timer's own thread each time it fires. */
	void timerFired(TimerThread t);
}
