/*
 * Defines the contract every body parser follows and, in ParserUtils, the code that picks a parser
 * for a download and runs it. A parser is looked up in the parameters' parser map, first by an
 * explicit Content-Type parameter and then by the file extension of the unique identifier.
 * parseObjectFromStream parses successful, cached and 406 responses, reading from the file cache
 * when no network stream is present and dropping the cache entry when parsing fails.
 * parseErrorObjectFromStream parses an error body into the error class while keeping the error
 * status, and both methods close the data stream before returning.
 */
package net.selsavik.android.lib.datadownloading.parser;

import com.jakewharton.DiskLruCache;
import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;

import java.io.InputStream;
import java.util.HashMap;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.model.ApiAnswer;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;
import net.selsavik.android.lib.datadownloading.utils.file.FilenameUtils;

import org.apache.commons.io.IOUtils;

public interface KwDataParser {

    /**
     * Implementations take the target class from the download parameters.
     */
    void parseData(DownloadResult result);

    /**
     * Implementations write into result's CommunicationEvent and set CLIENT_ERROR when parsing
     * fails.
     */
    void parseData(DownloadResult result, Class<? extends Object> clazz);

    /**
     * Members of an interface are implicitly public and static, so this class is used as
     * KwDataParser.ParserUtils.
     */
    class ParserUtils {
        public static final String CONTENT_TYPE = "Content-Type";
        private static final String COULD_NOT_FIND_PARSER = "Could not find parser for ";

        /**
         * 
         * @param params
         *            The download parameters holding the parser map and the content type
         * @return The DataParser object
         */
        private static KwDataParser getParser(final DownloadParameters params) {
            KwDataParser parser = null;
            HashMap<String, KwDataParser> parserMap = params.getParserMap();
            if (parserMap == null) {
                return null;
            }
            // Content-Type is read from the download parameters, not from the response headers.
            Object contentType = params.getParameter(CONTENT_TYPE);
            if (contentType != null && StringUtils.isNotEmpty((String) contentType)) {
                parser = parserMap.get(contentType);
                if (parser != null) {
                    return parser;
                }
            }
            // Fallback when no Content-Type is set or it has no parser. The map is keyed by
            // whatever getFileExtension returns for the unique identifier, and a miss gives null.
            String extension = FilenameUtils.getFileExtension(params.getUniqueIdentifier());
            return parserMap.get(extension);
        }

        /**
         * Figure out error class and try to parse object from stream
         * 
         * @param dr
         *            DownloadResult
         * @return The same DownloadResult
         */
        public static DownloadResult parseErrorObjectFromStream(DownloadResult dr) {
            DownloadParameters params = dr.getParams();
            KwDataParser parser = getParser(params);
            if (parser == null) {
                noParserFound(dr, params);
            } else {
                // Without an error class a parser may be found, but nothing is parsed.
                Class<? extends Object> errorClass = params.getErrorClass();
                if (errorClass != null) {
                    // Status and cause are saved because the parser may overwrite them, for
                    // example with CLIENT_ERROR on a parse failure. Restoring them afterwards
                    // keeps the original error in the event.
                    int status = dr.getResultEvent().getStatus();
                    Throwable cause = dr.getResultEvent().getErrorCause();

                    parser.parseData(dr, errorClass);
                    dr.getResultEvent().setStatus(status);
                    dr.getResultEvent().setErrorCause(cause);

                    Object result = dr.getResultEvent().getResult();
                    // For ApiAnswer error bodies, the message is logged.
                    if (result != null && result instanceof ApiAnswer) {
                        DebugingUtils.log(KwDataParser.class.getSimpleName(), "Error is " + ((ApiAnswer) result).getMessage());
                    }
                }
            }
            IOUtils.closeQuietly(dr.getDataInputStream());
            return dr;
        }

        /**
         * @param result
         *            The preliminary downloading result
         * @return The same result, with the parsed object in its result event
         */
        public static DownloadResult parseObjectFromStream(final DownloadResult result) {
            DownloadParameters params = result.getParams();
            int status = result.getResultEvent().getStatus();
            // Status 406 is parsed the same way as a success.
            boolean isSuccess = status == CommunicationEvent.STATUS_OK;
            boolean isCached = status == CommunicationEvent.MEMORY_CACHED || status == CommunicationEvent.FILE_CACHED;
            boolean isNotAcceptable = status == CommunicationEvent.CLIENT_NOT_ACCEPTABLE;
            if (!(isSuccess || isCached || isNotAcceptable)) {
                // Any other status returns at once, without touching or closing the stream.
                return result;
            }
            KwDataParser parser = getParser(params);
            if (parser == null) {
                noParserFound(result, params);
            } else {
                handleParsing(result, params, parser);
            }
            IOUtils.closeQuietly(result.getDataInputStream());
            return result;
        }

        private static void handleParsing(final DownloadResult result, final DownloadParameters params,
                final KwDataParser parser) {
            // A cached result may have no network stream, in which case the body is read from
            // entry 0 of the DiskLruCache snapshot.
            InputStream inputStream = result.getDataInputStream();
            DiskLruCache.Snapshot snapshot = null;
            if (inputStream == null) {
                snapshot = params.getFileCache().getCachedFileStream(params);
                if (snapshot != null) {
                    inputStream = snapshot.getInputStream(0);
                }
                if (inputStream == null) {
                    result.getResultEvent().setStatus(CommunicationEvent.CLIENT_ERROR);
                    DebugingUtils.e("Downloading: ", "No input stream to parse data from");
                } else {
                    result.setDataInputStream(inputStream);
                }
            }
            // Parsing runs only when a stream was found, either given with the result or taken
            // from the cache.
            if (result.getDataInputStream() != null) {
                parser.parseData(result);
            }
            // Any CLIENT_ERROR, whether from a missing stream or a failed parse, removes the cache
            // entry so the same bad file is not parsed again.
            if (result.getResultEvent().getStatus() == CommunicationEvent.CLIENT_ERROR) {
                // parse data failed, so we remove this file from the cache
                params.getFileCache().remove(params);
            }
            // Both are closed quietly, so a null snapshot or stream does no harm here.
            IOUtils.closeQuietly(snapshot);
            IOUtils.closeQuietly(inputStream);
        }

        private static void noParserFound(final DownloadResult result, final DownloadParameters params) {
            result.getResultEvent().setStatus(CommunicationEvent.CLIENT_ERROR);
            String message = COULD_NOT_FIND_PARSER + params.getUrl();
            // The exception is created only so it can be logged with a stack trace; it is never
            // thrown.
            DebugingUtils.debug("Downloading: ", message, new IllegalStateException(message));
        }

    }

    /**
     * Lets a caller pass the response encoding before parsing; the implementations shown differ in
     * whether they use it.
     */
    void setContentEncoding(final String encoding);
}
