// Stand-in for the old JDK sun.audio package (gone since Java 9): reads a whole .au stream.
package sun.audio;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AudioStream extends FilterInputStream {
	public AudioStream(InputStream in) {
		super(in);
	}

	// All remaining bytes of the stream (header included), which is then closed.
	public AudioData getData() throws IOException {
		try {
			return new AudioData(in.readAllBytes());
		} finally {
			in.close();
		}
	}
}
