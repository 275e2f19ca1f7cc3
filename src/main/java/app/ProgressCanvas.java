/*
 * Draws progress as a pie arc filled clockwise from the top in proportion to bytesDone over
 * totalBytes, beside text lines for the total, the elapsed time, an estimated time left and the
 * count with its percentage. Callers set the total and call start before reporting with
 * setProgress, which stamps the time and repaints. Painting goes into a 400x200 offscreen image,
 * created on the first paint, which is then copied to the screen.
 */
package app;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Date;

public class ProgressCanvas extends Canvas {
   int sweepAngle;
   Image ib;
   Graphics offscreen;
   long totalBytes, bytesDone;
   String label;
   long startTime, curTime;

   public ProgressCanvas(String _label) {
   	label = _label;
   }

   public void createBuffer() {
      if (ib != null)
         ib = null;
      
      ib = this.createImage(400, 200);
      if (ib != null) {
         offscreen = ib.getGraphics();
      }
      else System.out.println("null Image");
   }

   public void setProgress(int i) {
      bytesDone = i;
      
      if (totalBytes > 0)
         sweepAngle = (int)(bytesDone*100/totalBytes*360)/100;
      curTime = (new Date()).getTime();
      repaint();
   }

   public void start() {
      startTime = (new Date()).getTime();
      lastTime = startTime;
      secCount = 10;
      timeLeft = "";
   }
   public void setTotal(int i) {
      totalBytes = i;
   }
   /**
    * Skips the default background clear and paints straight from the offscreen image.
    */
   public void update(Graphics g) {
      paint(g);
   }
   public void paint(Graphics g) {
      if (ib == null) createBuffer();

      int sx, sy, len;
      sx = 40;
      sy = 20;
      len = 100;
      
      offscreen.clearRect(0, 0, this.getSize().width, this.getSize().height);

      offscreen.setColor(Color.black);
      offscreen.drawOval(sx, sy, len, len);
      offscreen.setColor(Color.blue);
      // Angle 90 is twelve o'clock, and a negative arc runs clockwise.
      offscreen.fillArc(sx, sy, len, len, 90, -sweepAngle); 
      offscreen.setColor(Color.black);
      offscreen.drawString("Total: "+totalBytes+" (bytes)", sx+len+10, sy+20);

      // curTime changes only in setProgress, so the elapsed time stands still between updates.
      long elap = (curTime-startTime)/1000;
      offscreen.drawString("Time elasped: "+formatTime(elap), sx+len+10, sy+40);
      if (totalBytes == bytesDone) secCount = 0; // recompute the estimate on the next call
      offscreen.drawString(estimateTimeLeft(curTime), sx+len+10, sy+60);
   	if (totalBytes != 0)
   	   offscreen.drawString(label+": "+bytesDone+" (bytes) ("
   	      +(bytesDone*100/totalBytes)+"%)", sx+len+10, sy+80);
	else 
   	   offscreen.drawString(label+": "+bytesDone+" (bytes)", sx+len+10, sy+80);

      g.drawImage(ib, 0, 0, this);      	
    }

    /**
     * For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "1:02:05"; hours
     * are not padded.
     */
    public static String formatTime(long time) {
      int hr, min, sec;
      hr = (int)(time/3600);
      min = (int)((time%3600)/60);
      sec = (int)((time%3600)%60);
      StringBuffer sb = new StringBuffer(String.valueOf(hr)+":"); 
      if (min < 10) sb.append("0");
      sb.append(String.valueOf(min)+":");
      if (sec < 10) sb.append("0");
         sb.append(String.valueOf(sec));
      return sb.toString();
    }
    /* the estimate is refreshed every 10 calls */
    private long lastTime; 
    final int windowSize = 512; 
    /**
     * Counts the calls left that reuse the cached timeLeft; start sets it to 10, so ten calls
     * return cached text and the eleventh recomputes.
     */
    int secCount;
    String timeLeft;
    private String estimateTimeLeft(long time) {
  	   if (secCount > 0) {
         secCount --;
         return timeLeft;
       }
       else secCount = 10;
       // Equal times would make the rate division below divide by zero.
       if (time == lastTime) return "";
       long timeDiff = time-lastTime;
       long remainTime;
       
    // estimate time
       long rate = 10000*windowSize/timeDiff;
       lastTime = time;
       // The rate reaches zero once timeDiff exceeds 5,120,000 ms, which would also make the next
       // division fail.
       if (rate == 0) return "";
       // For example, timeDiff 1000 ms gives a rate of 5120, and 51200 bytes left gives 10, shown
       // as "0:00:10".
       remainTime = (totalBytes-bytesDone)/rate;
      timeLeft = "Time left: "+formatTime(remainTime);

      return timeLeft;
    }
}
