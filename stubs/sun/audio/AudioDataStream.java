// Stand-in for the old JDK sun.audio package (gone since Java 9): a stream over AudioData.
package sun.audio;

import java.io.ByteArrayInputStream;

public class AudioDataStream extends ByteArrayInputStream {
	public AudioDataStream(AudioData data) {
		super(data.buffer);
	}
}
