package app;

/**
 * Calls the listener every delay seconds, on this thread.
 */
public class TimerThread extends Thread 
{
	private int delay;
	private TimerListener listener;
	private int repeats;
	private boolean fireOnStart = false;

	public TimerThread(TimerListener listener, int delay, int repeats) 
	{
		this.listener = listener;
		this.repeats  = repeats;
		this.delay    = delay;
		// A negative delay means fire once at start, then use the absolute value, e.g. -5 fires at
		// once and then every 5 s.
		if (delay < 0) 
		{
			fireOnStart = true;
			this.delay = -delay;
		}
	}

	public void run() 
	{
		if (fireOnStart) 
		{
			listener.timerFired(this);
		}
		// Zero repeats means run until the thread is stopped or interrupted.
		if (repeats == 0) 
		{
			while (!isInterrupted()) 
			{                   //loop until interrupted
				tick();
			}
		}
		else 
		{
			for (int i = 0; i < repeats && !isInterrupted(); i++) 
			{
				tick();
			}
		}
	}
	
	private void tick() 
	{
		try 
		{
			Thread.sleep(delay *1000);
		} 
		catch (Exception e) 
		{
			System.out.println("Timer sleep error.");
			interrupt(); // sleep cleared the mark; set it again so run() stops after this firing
		}
		// Fires even when the sleep was interrupted.
		listener.timerFired(this);
	}
}
