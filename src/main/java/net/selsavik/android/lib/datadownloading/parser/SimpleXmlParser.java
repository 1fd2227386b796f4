/*
 * Parses an XML body into the target class with the Simple XML framework, inflating it first when
 * the content encoding is "deflate". The encoding is instance state set through
 * setContentEncoding, so it must be set before parseData and it applies to every later call on the
 * same instance. Any failure sets CLIENT_ERROR with the cause, and success sets only the result.
 */
package net.selsavik.android.lib.datadownloading.parser;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;

import org.apache.commons.io.IOUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

public class SimpleXmlParser implements KwDataParser {

    /**
     * Holds the last encoding passed in; null means the body is read as sent.
     */
    protected String contentEncoding;

    @Override
    public void parseData(final DownloadResult result) {
        parseData(result, result.getParams().getTargetClass());
    }

    // Load content encoding, to decompress input in deflate case
    @Override
    public void setContentEncoding(final String encoding) {
        contentEncoding = encoding;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public void parseData(final DownloadResult result, final Class<? extends Object> clazz) {
        InputStream inputStream = result.getDataInputStream();
        CommunicationEvent resultEvent = result.getResultEvent();
        String xml = null;
        // Only in debug mode is the body read into a String so it can be logged. That String,
        // inflated first for deflate, is then parsed. Otherwise the stream is parsed directly,
        // also inflated first for deflate.
        if (DebugingUtils.shouldDebug) {
            try {
                if ("deflate".equals(contentEncoding)) {
                    // Inflater(true) expects raw deflate data with no zlib header or checksum.
                    InflaterInputStream zin = new InflaterInputStream(inputStream, (new Inflater(true)));
                    xml = IOUtils.toString(zin, "utf-8");
                } else {
                    xml = IOUtils.toString(inputStream, "utf-8");
                }
                DebugingUtils.log(this.getClass().getSimpleName(), xml);
            } catch (IOException e) {
                DebugingUtils.e(this.getClass().getSimpleName(), "Can not read stream to string", e);
            }
        }
        // Inflates here only when the debug path did not already read the body into xml, which
        // includes the case where that read failed.
        if (xml == null && "deflate".equals(contentEncoding)) {
            inputStream = new InflaterInputStream(inputStream, (new Inflater(true)));
        }
        try {
            // AnnotationStrategy lets Simple honour @Convert annotations on the target classes.
            Serializer serialiser = new Persister(new AnnotationStrategy());
            // Parses from the String when one was captured, and otherwise from the stream, which
            // may have been inflated.
            Object result2 = xml != null ? serialiser.read(clazz, xml) : serialiser.read(clazz, inputStream);
            resultEvent.setResult(result2);
        } catch (Exception e) {
            DebugingUtils.e("Downloading: ", "Exception " + e.getMessage(), e);
            resultEvent.setErrorCause(e);
            DebugingUtils.e("Downloading: ", "Simple Xml Parser was not successful parsing");
            resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
            return;
        }
    }
}
