package app;

import java.awt.Image;
import java.util.StringTokenizer;

/**
 * <p>A button specification in a toolbar.</p>
 */
class ToolbarItemSpec {

   /** name of gif document, if any */
   String imageName;

   /** associated command with the button */
   String command; 

   /** button label */
   String label;

   /**
    * <p>Whether or not button associated with this specification has been
    * clicked first or not (<i>first-time click</i>).</p>
	*/
   boolean pressed;

   /** Associated image with the button */
   Image image;

   public ToolbarItemSpec(String fields) {
      // StringTokenizer skips empty tokens, so "|8" yields the image name "8". A missing image name
      // is null, and a missing command or label becomes "None".
      StringTokenizer tokenizer = new StringTokenizer(fields, "|");

      if (tokenizer.hasMoreTokens()) imageName = tokenizer.nextToken();
      else imageName = null;

      if (tokenizer.hasMoreTokens()) command = tokenizer.nextToken();
      else command = "None";

      if (tokenizer.hasMoreTokens()) label = tokenizer.nextToken();
      else label = "None";

      pressed=false;
      image = null;
	}
}
