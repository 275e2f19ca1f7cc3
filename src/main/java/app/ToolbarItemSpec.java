package app;

import java.awt.Image;
import java.util.StringTokenizer;

/**
 * <p>A button specification in a toolbar.</p>
 */
class ToolbarItemSpec {

   /** button label */
   String label;

   /** associated command with the button */
   String command; 

   /** name of gif document, if any */
   String imageName;

   /**
    * <p>Whether or not button associated with this specification has been
    * clicked first or not (<i>first-time click</i>).</p>
	*/
   boolean pressed;

   /** Associated image with the button */
   Image image;

   public ToolbarItemSpec(String fields) {
      // StringTokenizer skips empty tokens, so "|8" yields the label "8". A missing label is null,
      // and a missing command or image name becomes "None".
      StringTokenizer tokenizer = new StringTokenizer(fields, "|");

      if (tokenizer.hasMoreTokens()) label = tokenizer.nextToken();
      else label = null;

      if (tokenizer.hasMoreTokens()) command = tokenizer.nextToken();
      else command = "None";

      if (tokenizer.hasMoreTokens()) imageName = tokenizer.nextToken();
      else imageName = "None";

      pressed=false;
      image = null;
	}
}
