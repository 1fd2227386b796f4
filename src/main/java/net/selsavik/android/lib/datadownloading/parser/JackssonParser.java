/*
 * Parses a JSON stream with a Jackson ObjectMapper straight into the result event of a
 * DownloadResult. It uses the class passed in or, when that is null, a TypeReference stored in the
 * download parameters under TYPE_REFERENCE. On success only the result is set, so the status stays
 * as the download step left it. Any Jackson, I/O or illegal-state failure sets CLIENT_ERROR and
 * records the cause, and a separate method parses a bare stream into a new event.
 */
package net.selsavik.android.lib.datadownloading.parser;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.io.IOException;
import java.io.InputStream;

import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;

import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class JackssonParser implements KwDataParser {

    /**
     * Parameter key for a Jackson TypeReference, which can describe generic types such as lists
     * that a plain Class cannot.
     */
    public static final String TYPE_REFERENCE = "Type reference";
    private static final String COULD_NOT_PARSE = "Could not parse";
    private ObjectMapper mapper;

    public JackssonParser() {
        mapper = new ObjectMapper();
    }

    @Override
    public void parseData(final DownloadResult dr) {
        // The target class comes from the download parameters and may be null, which sends parsing
        // down the TypeReference path.
        parseData(dr, dr.getParams().getTargetClass());
    }

    @Override
    public void parseData(final DownloadResult result, final Class<? extends Object> clazz) {
        InputStream inputStream = result.getDataInputStream();
        CommunicationEvent resultEvent = result.getResultEvent();
        try {
            if (clazz != null) {
                // The stream is handed to Jackson directly, without first being read into a String
                // as in the debuggable variant.
                resultEvent.setResult(mapper.readValue(inputStream, clazz));
            } else {
                TypeReference<?> ref = (TypeReference<?>) result.getParams().getParameter(TYPE_REFERENCE);

                if (ref != null) {
                    Object value = mapper.readValue(inputStream, ref);
                    result.getResultEvent().setResult(value);
                } else {
                    DebugingUtils.log(this.getClass().getSimpleName(), "No class and not type reference supplied");
                    // Without a class or a TypeReference the event is marked failed with no cause.
                    result.getResultEvent().setStatus(CommunicationEvent.CLIENT_ERROR);
                }
            }
        } catch (JsonProcessingException e) {
            resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
            resultEvent.setErrorCause(e);
            DebugingUtils.log(this.getClass().getSimpleName(), COULD_NOT_PARSE, e);
        } catch (IOException e) {
            resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
            resultEvent.setErrorCause(e);
            DebugingUtils.log(this.getClass().getSimpleName(), COULD_NOT_PARSE, e);
        } catch (IllegalStateException e) {
            resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
            resultEvent.setErrorCause(e);
            DebugingUtils.log(this.getClass().getSimpleName(), COULD_NOT_PARSE, e);
        }
    }

    /**
     * Works without a DownloadResult. The event is new, so its status starts at
     * CommunicationEvent's default, and a null clazz leaves the result null.
     */
    public CommunicationEvent parseData(final InputStream inputStream, final Class<? extends Object> clazz) {
        CommunicationEvent resultEvent = new CommunicationEvent();
        try {
            if (clazz != null) {
                resultEvent.setResult(mapper.readValue(inputStream, clazz));
            }
        } catch (JsonProcessingException e) {
            resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
            resultEvent.setErrorCause(e);
            DebugingUtils.log(this.getClass().getSimpleName(), COULD_NOT_PARSE, e);
        } catch (IOException e) {
            resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
            resultEvent.setErrorCause(e);
            DebugingUtils.log(this.getClass().getSimpleName(), COULD_NOT_PARSE, e);
        } catch (IllegalStateException e) {
            resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
            resultEvent.setErrorCause(e);
            DebugingUtils.log(this.getClass().getSimpleName(), COULD_NOT_PARSE, e);
        }
        return resultEvent;
    }

    /**
     * Returns the mapper this parser uses, so settings changed on it apply to every later parse by
     * this parser.
     */
    public ObjectMapper getMapper() {
        return mapper;
    }

    @Override
    public void setContentEncoding(final String encoding) {}
}
