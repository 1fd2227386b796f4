/*
 * Copies everything from the source stream to the destination stream through buffers, then closes
 * both and ignores any error raised while closing.
 */
package net.selsavik.android.lib.datadownloading.utils.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class StreamUtils {

	public static void writeToStream(InputStream source, OutputStream destination) throws FileNotFoundException, IOException, IllegalStateException{
		BufferedOutputStream bos = new BufferedOutputStream(destination);
		BufferedInputStream bin = new BufferedInputStream(source);
		IOUtils.copy(bin, bos);
		// Closing the buffered output flushes its remaining bytes into destination. Closing the
		// wrappers also closes the streams that were passed in.
		IOUtils.closeQuietly(bin);
		IOUtils.closeQuietly(bos);
	}
	
}
