// Stand-in for the OneDrive client library (and its server), which can't be had here.
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file's content from {@link CloudClient#download}; the stream is opened on each getStream call.
 */
public class DownloadOperation {

	private final File file;

	DownloadOperation(File file) {
		this.file = file;
	}

	public long getContentLength() {
		return file.length();
	}

	public InputStream getStream() throws IOException {
		return new FileInputStream(file);
	}
}
