/*
 * Hides the owning moderation frame when its window is closing, rather than disposing of it.
 */
package app;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogCloseAdapter extends WindowAdapter {
			private final ModerationFrame owner;

			public void windowClosing(WindowEvent e) {
				owner.setVisible(false);
			}

			DialogCloseAdapter(ModerationFrame inDialog) {
				owner = inDialog;
			}
		}
