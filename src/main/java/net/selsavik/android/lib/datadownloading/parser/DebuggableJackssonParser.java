/*
 * Parses a JSON response body into the download's result event with a Jackson ObjectMapper,
 * logging as much as the debug level asks for. The body is first read whole into a String so it
 * can be logged, and that String is then parsed. It is parsed into the target class or, when there
 * is none, into a TypeReference taken from the download parameters. A level set in the parameters
 * overrides the instance level for one call, and failures set CLIENT_ERROR with the cause on the
 * event.
 */
package net.selsavik.android.lib.datadownloading.parser;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;

import org.apache.http.Header;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class DebuggableJackssonParser implements KwDataParser {
    /**
     * Levels are compared by declaration order, so each level logs everything the lower ones do.
     */
    public enum DebugLevel {
        NONE, MINIMAL, MEDIUM, FULL
    }

    /**
     * Parameter key whose DebugLevel value overrides mDebugLevel for one download.
     */
    public static final String DEBUG_LEVEL_KEY = "debug level";
    public static final String TYPE_REFERENCE = "Type reference";

    private static final String COULD_NOT_PARSE = "Could not parse";

    /**
     * Stays FULL unless a constructor is given a level.
     */
    private DebugLevel mDebugLevel = DebugLevel.FULL;
    private String mLogTag = this.getClass().getSimpleName();
    private ObjectMapper mapper;

    public DebuggableJackssonParser() {
        mapper = new ObjectMapper();
    }

    public DebuggableJackssonParser(final DebugLevel level) {
        // Chaining to this() makes sure the mapper exists whichever constructor is used.
        this();
        mDebugLevel = level;
    }

    public DebuggableJackssonParser(final String tag) {
        this();
        mLogTag = tag;
    }

    public DebuggableJackssonParser(final String tag, final DebugLevel level) {
        this(tag);
        mDebugLevel = level;
    }

    @Override
    public void parseData(final DownloadResult dr) {
        parseData(dr, dr.getParams().getTargetClass());
    }

    @Override
    public void parseData(final DownloadResult result, final Class<? extends Object> clazz) {
        Object debugParam = result.getParams().getParameter(DEBUG_LEVEL_KEY);
        DebugLevel level = mDebugLevel;
        if (debugParam instanceof DebugLevel) {
            level = (DebugLevel) debugParam;
        }
        InputStream dataInputStream = result.getDataInputStream();
        // MINIMAL and above log the status line and URL, MEDIUM and above also log the body, and
        // only FULL logs the headers.
        if (level.compareTo(DebugLevel.MINIMAL) >= 0) {
            DebugingUtils.log(mLogTag, result.getResponse().getStatusLine() + " | " + result.getParams().getUrl());
        }
        // An empty or unreadable body leaves the result event untouched, so its status stays as
        // the download step set it.
        String response = captureResponse(dataInputStream);
        if (!StringUtils.isEmpty(response)) {
            if (level.compareTo(DebugLevel.MEDIUM) >= 0) {
                DebugingUtils.log(mLogTag, response);
            }
            parseDataActual(result, clazz, response);
        } else {
            DebugingUtils.log(mLogTag, "Empty response body");
        }
        if (level == DebugLevel.FULL) {
            debugHeaders(result.getResponse().getAllHeaders());
        }
    }

    /**
     * Each line gets a trailing newline, so a body of the two lines "a" and "b" becomes "a\nb\n".
     * Whatever was read before an IOException is still returned, and reading nothing gives null.
     */
    private String captureResponse(final InputStream inputStream) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            reader.close();
        } catch (IOException e) {
            DebugingUtils.log(mLogTag, "Empty response");
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    private void debugHeaders(final Header[] headers) {
        for (Header h : headers) {
            DebugingUtils.log(mLogTag, h.getName() + ": " + h.getValue());
        }
    }

    private void parseDataActual(final DownloadResult result, final Class<? extends Object> clazz, final String body) {
        CommunicationEvent resultEvent = result.getResultEvent();
        try {
            // An explicit class wins over any TypeReference in the parameters.
            if (clazz != null) {
                // On success only the result is set; the status is left as it was.
                resultEvent.setResult(mapper.readValue(body, clazz));
            } else {
                TypeReference<?> ref = (TypeReference<?>) result.getParams().getParameter(TYPE_REFERENCE);
                if (ref != null) {
                    Object value = mapper.readValue(body, ref);
                    result.getResultEvent().setResult(value);
                } else {
                    // With neither a class nor a TypeReference there is nothing to parse into, so
                    // the event is marked CLIENT_ERROR without a cause.
                    DebugingUtils.log(mLogTag, "No class and not type reference supplied");
                    result.getResultEvent().setStatus(CommunicationEvent.CLIENT_ERROR);
                }
            }
        } catch (JsonProcessingException e) {
            resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
            resultEvent.setErrorCause(e);
            DebugingUtils.log(mLogTag, COULD_NOT_PARSE, e);
        } catch (IOException e) {
            resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
            resultEvent.setErrorCause(e);
            DebugingUtils.log(mLogTag, COULD_NOT_PARSE, e);
        } catch (IllegalStateException e) {
            resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
            resultEvent.setErrorCause(e);
            DebugingUtils.log(mLogTag, COULD_NOT_PARSE, e);
        }
    }

    @Override
    public void setContentEncoding(final String encoding) {

    }
}
