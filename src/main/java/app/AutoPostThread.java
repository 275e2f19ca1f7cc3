/*
 * Calls the owner's post() immediately and then again after each fixed delay, in an endless loop
 * at minimum priority, with the delay taken from the owner's interval choice.
 */
package app;

import java.util.StringTokenizer;

class AutoPostThread extends Thread
{
    HttpFetcher owner;
    int delayMillis;

    public AutoPostThread(HttpFetcher owner)
    {
        this.owner = owner;
        String interval = owner.intervalChoice.getSelectedItem();
        StringTokenizer stk = new StringTokenizer(interval);
        // Only the first space-separated token counts, read as minutes: a leading "15" gives 15 *
        // 60 * 1000 = 900000 ms; a non-numeric token makes parseInt throw here.
        interval = stk.nextToken();
        delayMillis = Integer.parseInt(interval) * 60 * 1000;
    }

    public void run()
    {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        while (true) {
            owner.post();
            try {
                Thread.sleep(delayMillis);
            }
            catch (Exception e) {
                System.out.println("Auto post thread sleep exception:" + e);
            }
        }
    }
}
