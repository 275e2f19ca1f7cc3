package app;

import java.awt.Image;
import java.util.StringTokenizer;

/**
 * One ad, parsed from '|'-separated text.
 */
class AdEntry 
{
    String label;
    String imageUrl;
    String command;
    boolean loaded;
    boolean enabled;
    Image image;
    int width;

    /** Basic Constructor:
     *	String src			Serialized entry with | encoded fields
     **/
    public AdEntry(String src)
    {
        StringTokenizer st = new StringTokenizer(src, "|");
        // A leading '|' marks a delay-only entry: "|30" gives 30 and a bare "|" gives 10. A
        // non-number throws NumberFormatException.
        if (src.length() > 0 && src.charAt(0) == '|') {
            if (st.hasMoreTokens()) width = Integer.parseInt(st.nextToken());
            else width = 10;
        } else {
            // Layout is "url|target|caption". A missing target or caption becomes "None", and url
            // is null for an empty source.
            imageUrl = st.hasMoreTokens() ? st.nextToken() : null;
            command = st.hasMoreTokens() ? st.nextToken() : "None";
            label = st.hasMoreTokens() ? st.nextToken() : "None";
            width = 0;
        }
        enabled = true;
    }

    /** Preloaded Image Constructor:
     *	Image image			Image, bitmap or whatever, already preloaded
     *  String caption		Title or text that hints at ad contents
     **/
    public AdEntry(Image image, String label)
    {
        this.image = image;
        this.label = label;
        loaded = false;
        enabled = true;
        width = 0;
    }

    /**
     * method getDelay():  gets the delay
     **/
    public int getDelay() { return width; }

    /**
     * method setDelay():  sets the delay
     *    int delay				New delay time
     **/
    public void setDelay(int width) { this.width = width; }
}
