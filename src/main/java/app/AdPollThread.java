package app;

import java.util.StringTokenizer;

/**
 * Endless loop: poll, show each line in every open room's ticker, then sleep for the interval.
 */
public class AdPollThread extends Thread
{
    // Various local data fields
    IrcClient settings;
    int pollDelay;

    /** Basic Constructor:
     *	IrcClient client	Main client object holding the poll settings
     **/
    public AdPollThread(IrcClient client)
    {
        settings = client;
        // Minutes to milliseconds: 5 gives 300000. Above 35791 minutes the int product overflows.
        pollDelay = settings.adPollInterval * 60000;
    }

    /** 
     * method run();
     **/ 
    public void run()
    {
        // Lowest priority so polling yields to the user interface.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        while (true) {
            pollAds();
            try {
                Thread.sleep(pollDelay);
            } catch (Exception e) {
                System.out.println("Auto poll thread sleep exception:" + e);
            }
        }
    }

    /**
     * method pollAds(): perform the actual poll for advertisements and display them
     **/
    public boolean pollAds()
    {
        String ads = null;				// Data returned from polling server
        // With an empty URL nothing is fetched and true is returned; the thread still sleeps.
        if (settings.adPollUrl.length() > 0) {
            ads = HttpFetcher.fetch(settings.adPollUrl);
            // A null fetch counts as failure; run() ignores the false.
            if (ads == null) {
                System.out.println("Error when accessing the ad poll URL.");
                return false;
            }

            // Process each ad entry and show it in the ticker
            StringTokenizer st = new StringTokenizer(ads, "\n");
            String text;
            while (st.hasMoreTokens()) {
                text = st.nextToken().trim();
                for (int i = 0; i < 10; i++) {
                    if (settings.rooms[i] == null) continue;
                    settings.rooms[i].tickerPanel.addMessage(text);
                }

                // Wait for 5 seconds (5,000 milliseconds)
                try {
                    // Each line stays for 5 s, so a 12-line reply adds a minute before the
                    // interval sleep starts.
                    sleep(5000);
                } catch (Exception e) {
                    System.out.println("Auto poll pause exception:" + e);
                }
            }
        }

        return true;
    }
}
