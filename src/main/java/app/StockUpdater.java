package app;

import java.util.StringTokenizer;

/**
 * Refreshes the stock ticker of a StockWatchDialog at the interval chosen in the dialog, until
 * the dialog interrupts this thread.
 */
class StockUpdater extends Thread
{
    StockWatchDialog dialog;
    int delayMillis;

    public StockUpdater(StockWatchDialog dialog)
    {
        this.dialog = dialog;
        // The choice reads "10 mins" .. "50 mins" or "1 hours" .. "24 hours", so "2 hours" gives
        // 2 * 60 * 60000 = 7200000 ms.
        StringTokenizer st = new StringTokenizer(dialog.intervalChoice.getSelectedItem());
        int minutes = Integer.parseInt(st.nextToken());
        if (st.hasMoreTokens() && st.nextToken().startsWith("hour")) {
            minutes *= 60;
        }
        delayMillis = minutes * 60000;
    }

    /**
     * Refreshes at once, then after every delay. refreshStocks fetches the quotes from the stock
     * URL and falls back to faked quotes.
     */
    public void run()
    {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        while (!isInterrupted()) {
            try {
                dialog.refreshStocks();
            } catch (Exception e) {
                System.out.println("Stock update exception:" + e);
            }
            try {
                Thread.sleep(delayMillis);
            } catch (Exception e) {
                System.out.println("Stock update thread sleep exception:" + e);
                return;
            }
        }
    }
}
