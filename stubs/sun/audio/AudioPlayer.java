// Stand-in for the old JDK sun.audio package (gone since Java 9): plays a sound file stream
// through javax.sound.sampled, quietly doing nothing where there is no sound device.
package sun.audio;

import java.io.BufferedInputStream;
import java.io.InputStream;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

public class AudioPlayer {
	public static final AudioPlayer player = new AudioPlayer();

	private AudioPlayer() {
	}

	// Starts playing and returns at once; the clip is closed when it stops.
	public void start(InputStream in) {
		try {
			AudioInputStream audio = AudioSystem.getAudioInputStream(new BufferedInputStream(in));
			Clip clip = AudioSystem.getClip();
			clip.addLineListener(e -> {
				if (e.getType() == LineEvent.Type.STOP) {
					clip.close();
				}
			});
			clip.open(audio);
			clip.start();
		} catch (Exception | LinkageError e) {
			// no sound device or unreadable sound: stay silent
		}
	}
}
