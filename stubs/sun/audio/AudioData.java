// Stand-in for the old JDK sun.audio package (gone since Java 9): the bytes of a sound file.
package sun.audio;

public class AudioData {
	final byte[] buffer;

	public AudioData(byte[] buffer) {
		this.buffer = buffer;
	}
}
