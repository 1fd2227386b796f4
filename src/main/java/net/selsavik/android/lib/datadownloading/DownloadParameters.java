/*
 * Holds everything one HTTP request needs (URL, query params, headers, parsers, result classes and
 * a finish listener) and turns it into Apache HttpClient objects. A caller fills an instance
 * through the nested Builder or the setters, calls generateUrl once with a DataFetcher to merge
 * the params into the target URL, and then uses getRequest for the request and createPostEntity
 * for its body. Extra values such as the multipart form data, a progress listener and a type
 * reference sit in a string-keyed backing map, and typed getters read them back. Subclasses change
 * the HTTP method by overwriting the method-name fields and overriding the matching getters.
 */
package net.selsavik.android.lib.datadownloading;

import android.content.Context;
import android.net.Uri;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.selsavik.android.lib.datadownloading.cache.FileCache;
import net.selsavik.android.lib.datadownloading.downloader.HttpClientDownloader;
import net.selsavik.android.lib.datadownloading.downloader.KwMultiPartEntity;
import net.selsavik.android.lib.datadownloading.downloader.KwMultiPartEntity.ProgressListener;
import net.selsavik.android.lib.datadownloading.parser.KwDataParser;
import net.selsavik.android.lib.datadownloading.utils.file.FilenameUtils;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.codehaus.jackson.type.TypeReference;

public class DownloadParameters {

	// keys that are set on the backing map
	public static final String DATA_FETCHER = "data fetcher";
	/**
	 * Under this key the backing map holds a Map<String,Object> of form fields;
	 * setMultipartFormData merges into it and createPostEntity reads it.
	 */
	public static final String MULTI_PART_FORM_DATA_KEY = "multi part form data";
	public static final String NOT_INSERT_HEADER_KEY = "not insert header";
	/**
	 * The stored value must implement ProgressListener, or getProgressListener treats it as
	 * absent.
	 */
	public static final String PROGRESS_LISTENER_KEY = "Progress Listener";

	/** internal key to identify requests
	 * 
	 */
	public List<String> requestIds = new ArrayList<String>();

	/**
	 * getRequest reads this field directly: GET gives an HttpGet, and any other value gives an
	 * HttpPost. Subclasses overwrite both method fields in their constructors.
	 */
	protected String httpMethodName = HttpGet.METHOD_NAME;
	protected String httpMethod = "GET";

	public static final String USE_ETAG = "use_etag";
	
	/** context used to open the Uri parts of the multi part form data
	 * 
	 */
	private Context context = null;
	
	/** every data will be pushed to this listener
	 * 
	 */
	private FetchDataFinishedListener finishedListener = null;
	
	/** we can also include several HEADER - from that point u can craft the header as you want it
	 * 
	 */
	private HashMap<String, String> headers;

	/** map with all the parsers. each parser's target is determined by this map's key
	 * 
	 */
	private HashMap<String, KwDataParser> parserMap;
	
	/** URL which will be requested. once #generateUrl is called it has the parameters included
	 * 
	 */
	private String targetUrl;
	
	/** the url as it was set, without the parameters that #generateUrl adds to the target url
	 * 
	 */
	private String originalUrl;
	
	/** Mapping class between recieved JSON and our POJOs
	 * 
	 */
	private Class<? extends Object> targetClass = null;
	
	/** flag that indicates that the URL query parameters should be ignored when generating the hash for url identification
	 * 
	 */
	private boolean ignoreUniqueIdentUrlParams = false;
	
	/**
	 * Set by the first generateUrl call so that later calls do not append the params a second
	 * time.
	 */
	private boolean generated;
	
	/** back up parameters that you might need
	 * 
	 */
	private HashMap<String, Object> backingMap = new HashMap<String, Object>();
	
	/**
	 * Defaults are cache on, no forced refresh and failures not ignored; the copy constructor
	 * carries all three over.
	 */
	private boolean useCache = true;
	private boolean forceRefresh = false;
	private boolean ignoreFailedDownloads = false;
	
	private Class<? extends Object> errorTargetClass;
	
	private String jsonBody;

	/**
	 * Stays null until setParams or getRequestParams runs.
	 */
	private Map<String, String> params;

	private FileCache fileCache;
	

	public DownloadParameters() {
	}

	/**
	 * headers and parserMap get fresh maps, so adding to the copy leaves the source untouched.
	 * backingMap entries are copied by reference, so the copy and the source share the same
	 * multipart form-data map, and setMultipartFormData on either one changes both.
	 */
	public DownloadParameters ( DownloadParameters other ) {
		this();

		this.context = other.context;
		this.errorTargetClass = other.errorTargetClass;
		this.fileCache = other.fileCache;
		this.finishedListener = other.finishedListener;
		// Copying the flag along with targetUrl means a copy of an already generated instance will
		// not merge its params again.
		this.generated = other.generated;

		this.headers = new HashMap<String,String>();
		if ( other.headers != null ) {
			this.headers.putAll( other.headers );
		}

		this.httpMethod = other.httpMethod;
		
		this.originalUrl = other.originalUrl;

		this.parserMap = new HashMap<String,KwDataParser>();
		this.parserMap.putAll( other.parserMap );

		this.targetClass = other.targetClass;
		this.targetUrl = other.targetUrl;

		this.backingMap.putAll( other.backingMap );

		this.useCache = other.useCache;
		this.forceRefresh = other.forceRefresh;
		this.ignoreFailedDownloads = other.ignoreFailedDownloads;

	}

	public void addRequestId ( String requestId ) {
		// Duplicates are skipped, so each id appears at most once, in the order it was first
		// added.
		if ( !this.requestIds.contains( requestId ) ) {
			this.requestIds.add( requestId );
		}
	}

	public void addHeaders ( Map<String,String> newHeaders ) {
		// The map is created even when newHeaders is null or empty, so getHeaders returns non-null
		// after any call.
		if ( this.headers == null ) {
			this.headers = new HashMap<String,String>();
		}
		if ( newHeaders != null && !newHeaders.isEmpty() ) {
			this.headers.putAll( newHeaders );
		}
	}

	public void addParameter ( String key, Object value ) {
		// Overwrites any earlier value under the same key, including the reserved keys declared
		// above.
		this.backingMap.put( key, value );
	}

	public void addParsers ( LinkedHashMap<String,KwDataParser> parsers ) {

		if ( parsers != null && !parsers.isEmpty() ) {

			if ( this.parserMap == null ) {
				this.parserMap = new HashMap<String,KwDataParser>();
			}

			for ( String key : parsers.keySet() ) {

				// The first parser registered for a key wins. With "items"→A already present,
				// adding "items"→B and "meta"→C keeps A and adds only C.
				if ( !this.parserMap.containsKey( key ) ) {
					this.parserMap.put( key, parsers.get( key ) );
				}

			}
		}
	}

	/**
	 * Only String keys count. A String value gives one pair, a List gives one pair per String
	 * element, and every other value is dropped.
	 */
	private static void addNameValuePairs(Map<String, Object> multiPartEntity, List<NameValuePair> nameValuePairList, Object key) {
		if (key instanceof String) {
			Object object = multiPartEntity.get(key);
			if (object instanceof String) {
				nameValuePairList.add(new BasicNameValuePair((String) key, (String) object));
			} else if (object instanceof List) {
				addListParams(nameValuePairList, key, object);
			}
		}
	}

	private static void addListParams(List<NameValuePair> nameValuePairList, Object key, Object object) {
		List<?> objectList = (List<?>) object;
		// Repeats the key for each element, so "tag"→["a", 1, "b"] yields tag=a and tag=b, and the
		// non-String 1 is skipped.
		for (Object listObject : objectList) {
			if (listObject instanceof String) {
				nameValuePairList.add(new BasicNameValuePair((String) key, (String) listObject));
			}
		}
	}

	/** creates {@link HttpEntity} to include in the {@link HttpPost}
	 * 
	 * @param abortDownloadListener
	 * @param request
	 * @return
	 */
	public HttpEntity createPostEntity(AbortDownloadListener abortDownloadListener, HttpUriRequest request) {
		
		ProgressListener progressListener = getProgressListener() ;
		Map<String, Object> multiPartFormData = getMultiPartFormData();
		
		HttpEntity httpEntity = null ;
		boolean nullProgressListener = progressListener == null ;
		
		// With a progress listener the body is always multipart, because only KwMultiPartEntity
		// reports progress.
		if (nullProgressListener) {
			// the first value that is neither a String nor a List decides for multipart, the first List for url encoding
			boolean useHttpEntity = true;
			// HashMap iteration order decides which value is seen first. If every value is a
			// String, or a List comes first, the body is URL-encoded; a File, Uri or null value
			// seen first forces multipart.
			for (Object object : multiPartFormData.values()) {
				if (object instanceof List) {
					useHttpEntity = true ;
					break;
				} else if (! (object instanceof String)){
					useHttpEntity = false ;
					break;
				}
			}
			
			if (useHttpEntity) {
		
				List<NameValuePair> nvPairList = new ArrayList<NameValuePair>();
				for (Object key : multiPartFormData.keySet()) {
					addNameValuePairs(multiPartFormData, nvPairList, key);
				}
	
				try {
					httpEntity = new UrlEncodedFormEntity(nvPairList, HTTP.UTF_8);
				}
				catch (UnsupportedEncodingException e) {
					// httpEntity stays null here, so the code below falls back to a multipart
					// body.
					DebugingUtils.e(HttpClientDownloader.class.getSimpleName(), "Unsupported encoding");
				}
			}
		} 
		
		if (httpEntity == null) {
			httpEntity = getKwMultiPartEntity(multiPartFormData, progressListener, abortDownloadListener, request);
		}
		
		return httpEntity;
	}

	/** calls the generateUrl which returns the URL with all parameters included
	 * 	@see {@link #targetUrl} {@link #originalUrl})
	 */
	public void generateUrl ( DataFetcher dataFetcher ) {
		// The DataFetcher builds the final URL from the current target URL and params. Only the
		// first call has any effect.
		if ( !this.generated ) {
			this.targetUrl = dataFetcher.generateUrl( this.targetUrl, this.params );
		}
		this.generated = true;
	}

	/** context used to open the Uri parts of the multi part form data
	 * 
	 */
	public Context getContext () {

		return this.context;
	}

	public void setContext ( Context context ) {

		this.context = context;
	}

	public Class<? extends Object> getErrorClass () {

		return this.errorTargetClass;
	}

	public void setErrorClass ( Class<? extends Object> errorClass ) {

		this.errorTargetClass = errorClass;
	}

	public FileCache getFileCache () {

		return this.fileCache;
	}

	public void setFileCache ( FileCache fileCache ) {

		this.fileCache = fileCache;
	}

	public FetchDataFinishedListener getFinishedListener () {

		return this.finishedListener;
	}

	public void setFinishedListener ( FetchDataFinishedListener finishedListener ) {

		this.finishedListener = finishedListener;
	}

	/**
	 * Returns the live map, which may still be null if addHeaders was never called.
	 */
	public HashMap<String, String> getHeaders () {

		return this.headers;
	}

	public String getHttpMethod () {

		return this.httpMethod;
	}

	public String getHttpMethodName () {
		return this.httpMethodName;
	}

	public Map<String,Object> getMultiPartFormData () {

		Map<String, Object> multiPartFormData = null;

		// Returns null when setMultipartFormData has never been called.
		Object multiPartFormDataFromBackingMap = getParameter( MULTI_PART_FORM_DATA_KEY );
		try {
			multiPartFormData = (Map<String, Object>) multiPartFormDataFromBackingMap;
		} catch ( ClassCastException e ) {
			DebugingUtils.e( HttpClientDownloader.class.getSimpleName(), "Can not get multi part form data." );
		}
		return multiPartFormData ;
	}
	
	/** original URL without parameters grafted onto it
	 * 
	 */
	public String getOriginalUrl () {
		return this.originalUrl;
	}
	
	public Object getParameter( String key ) {
		return this.backingMap.get( key );
	}

	public Map<String, String> getParams () {

		return this.params;
	}	
	
	/**
	 * A null map is replaced by an empty one. A non-null map is stored as given, so later changes
	 * to the caller's map show up here.
	 */
	public void setParams ( Map<String, String> params ) {
		if(null == params){
			this.params = new HashMap<String, String>();
		}else{
			this.params = params;
		}
		
	}

	public HashMap<String, KwDataParser> getParserMap () {

		return this.parserMap;
	}

	public ProgressListener getProgressListener () {
		
		Object object = getParameter( PROGRESS_LISTENER_KEY );
		
		ProgressListener progressListener = null ;
		
		if ( object != null ) {
			if ( object instanceof ProgressListener ) {
				progressListener = (ProgressListener) object;
			}
		}
		
		return progressListener;
	}

	public HttpUriRequest getRequest () {
		
		HttpUriRequest request = null;
		
		// Compares the field, not getHttpMethodName, so a subclass changes the request type only
		// through its constructor or by overriding this method.
		if ( httpMethodName.equals( HttpGet.METHOD_NAME ) ) {
			request = new HttpGet( URI.create( targetUrl ) );
		} else {// HttpPost.METHOD_NAME 
			request = new HttpPost( URI.create( targetUrl ) );
		}
		
		return request;
	}
	
	public Map<String, String> getRequestParams () {
		
		// Unlike getParams, this never returns null: it creates and keeps an empty map on first
		// use.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		
		return params;
	}

	public Class<? extends Object> getTargetClass () {

		return this.targetClass;
	}

	public void setTargetClass ( Class<? extends Object> targetClass ) {

		this.targetClass = targetClass;
	}

	/** 
	 * identifier of the target url. the query parameters are left out if {@link #ignoreUniqueIdentUrlParams} is set
	 *
	 * @return
	 */
	public String getUniqueIdentifier () {
		
		// Uses targetUrl, so the result after generateUrl includes the merged params unless query
		// parameters are ignored.
		if (ignoreUniqueIdentUrlParams) {
			return getUniqueIdentifierIgnoreQueryParams();
		}

		return FilenameUtils.getUniqueUrlIdentifier( this.targetUrl );
	}

	public String getUniqueIdentifierIgnoreQueryParams () {
		String url = this.targetUrl;
		int indexOfQuestionMark = url.indexOf( "?" );
		if ( indexOfQuestionMark == -1 ) {
			return FilenameUtils.getUniqueUrlIdentifier( this.targetUrl );
		} else {
			url = url.substring( 0, indexOfQuestionMark );
			return FilenameUtils.getUniqueUrlIdentifier( url );
		}
	}

	/** url that will be used to download data from the web
	 * 
	 */
	public String getUrl () {
		return this.targetUrl;
	}

	public void setUrl ( String targetUrl ) {
		// Both URLs are reset to the same value; targetUrl only gains params later, through
		// generateUrl.
		this.originalUrl = targetUrl;
		this.targetUrl = targetUrl;
	}

	public boolean isIgnoreUniqueIdentUrlParams () {
		return this.ignoreUniqueIdentUrlParams;
	}

	public void setIgnoreUniqueIdentUrlParams ( boolean ignoreUrlParams ) {
		this.ignoreUniqueIdentUrlParams = ignoreUrlParams;
	}
	
	public void setMultipartFormData ( Map<? extends String,? extends Object> multiPartFormData ) {
		// Merges rather than replaces: repeated calls accumulate fields, and a later value for the
		// same key overwrites an earlier one.
		Object object = this.backingMap.get( MULTI_PART_FORM_DATA_KEY );
		Map<String, Object> map = null;
		
		if ( object != null ) {
			map = (Map<String, Object>) object;
		} else {
			map = new HashMap<String, Object>();
		}
		
		if ( multiPartFormData != null ) {
			map.putAll( multiPartFormData );
		}
		
		this.backingMap.put( MULTI_PART_FORM_DATA_KEY, map );
	}
	
	private KwMultiPartEntity getKwMultiPartEntity ( Map<String,Object> multiPartFormData, ProgressListener progressListener, AbortDownloadListener abortDownloadListener, HttpUriRequest request ) {
		
		// STRICT mode builds the body in standard multipart form; the listener, which may be null,
		// is handed to KwMultiPartEntity.
		KwMultiPartEntity multiPartEntity = new KwMultiPartEntity( HttpMultipartMode.STRICT, progressListener );
		
		for ( String key : multiPartFormData.keySet() ) {
			
			Object value = multiPartFormData.get( key );
			
			// Each part is wrapped separately, so a part that fails is logged and skipped while
			// the remaining parts are still added.
			try{
			/** add string part
			 * 
			 */
			if ( value instanceof String ) {
				StringBody stringBody = new StringBody( value.toString(), Charset.forName( HTTP.UTF_8 ) );
				multiPartEntity.addPart( key, stringBody );
			}
			/** file part
			 * 
			 */
			else if ( value instanceof File ) {
				File file = (File) value;
				
				FileBody fileBody = new FileBody( file );
				multiPartEntity.addPart( key, fileBody );				
			}
			/** streaming part
			 */
			else if ( value instanceof Uri ) {
								
				// setStreamData returns null when no stream could be opened, and that part is then
				// left out.
				InputStreamBody inStream = setStreamData(value);
				if (inStream != null) {
					multiPartEntity.addPart(key, inStream);
				}
			}
			/** ...or some other object part that can not be sent
			 */
			else if ( value != null ) {
				StringBuffer errorMsg = new StringBuffer("Can not send object '");
				errorMsg.append(value.getClass().getSimpleName()).append("' with multipart. Only types 'String', 'File' and 'Stream' are possible");
				
				DebugingUtils.log( "Downloading: ", errorMsg.toString() );
			}
			
			} catch ( Exception e ) {
				DebugingUtils.log( "Downloading: ", e.getMessage(), e );
			}
			
		}
		
		// The abort listener and request are attached after all parts are added.
		multiPartEntity.setAbortListener( abortDownloadListener );
		multiPartEntity.setRequest( request );
		
		return multiPartEntity;
	}
	
	private InputStreamBody setStreamData(Object value) throws FileNotFoundException  {
		final Uri uri = (Uri) value;
		// Needs setContext to have been called, because the stream is opened through the context's
		// ContentResolver; a FileNotFoundException goes to the caller's catch.
		InputStream inputStream = getContext().getContentResolver().openInputStream(uri);
		
		InputStreamBody inStream = null;

		if (inputStream != null) {
			BufferedInputStream buffInStream = new BufferedInputStream(inputStream);
			String fileName = uri.getLastPathSegment();
			
			if (fileName == null) {
				fileName = "image";
			}
            inStream = new InputStreamBody( buffInStream, fileName );
		}		
		return inStream;
	}
	
	public String getJSONBody() {
		return this.jsonBody;
	}
	
	public void setJSONBody(String jsonBody) {
		// Checks the overridable getter, so PostParameter and PutParameter pass, while a plain
		// DownloadParameters (GET) throws.
		if(!"POST".equals(getHttpMethodName()) && !"PUT".equals(getHttpMethodName())) {
			throw new UnsupportedOperationException("this HttpMethod - "+getHttpMethod()+" - is not supported. Only HttpPost and HttpPut can use a JSON body");
			
		}
		this.jsonBody = jsonBody;
	}

	/**
	 * 
	 * 	builder method to construct domain objects
	 *
	 */
	public static class Builder {

		String requestId;
		Class<? extends Object> targetClass;
		FetchDataFinishedListener listener;
		String url;
		/**
		 * Each create* call passes this same map to the new instance, so instances built from one
		 * Builder share it.
		 */
		Map<String, String> params = new HashMap<String, String>();
		TypeReference<? extends Object> typeReference;

		public Builder( String url ) {

			this.url = url;
		}

		public Builder setListener ( FetchDataFinishedListener listener ) {

			this.listener = listener;
			return this;
		}

		public Builder setTargetClass ( Class<? extends Object> targetClass ) {

			this.targetClass = targetClass;
			return this;
		}

		public Builder addParam ( String name, String value ) {

			this.params.put( name, value );
			return this;
		}

		public Builder setTypeReference ( TypeReference<? extends Object> typeReference ) {

			this.typeReference = typeReference;
			return this;
		}

		/**
		 * Params are also copied into the multipart form data so that they are sent in the request
		 * body.
		 */
		public PostParameter createPostParams () {

			PostParameter postParamsObj = new PostParameter();

			fillDownloadParams( requestId, listener, targetClass, typeReference, url, params, postParamsObj );

			postParamsObj.setMultipartFormData( this.params );
			// PostParameter overrides setParams without calling super, so its params end up in
			// postParams and the form data, not in the inherited params field.
			postParamsObj.setParams( this.params );

			return postParamsObj;
		}

		public DeleteParameter createDeleteParams () {

			DeleteParameter deleteParam = new DeleteParameter();

			fillDownloadParams( requestId, listener, targetClass, typeReference, url, params, deleteParam );

			return deleteParam;
		}

		public PutParameter createPutParams () {

			PutParameter putParams = new PutParameter();

			fillDownloadParams( requestId, listener, targetClass, typeReference, url, params, putParams );

			return putParams;
		}

		public DownloadParameters createGetParams () {

			DownloadParameters getParams = new DownloadParameters();

			fillDownloadParams( requestId, listener, targetClass, typeReference, url, params, getParams );

			return getParams;
		}

		protected DownloadParameters fillDownloadParams ( String requestId, FetchDataFinishedListener listener, Class<? extends Object> targetClass, TypeReference<? extends Object> typeReference, String url, Map<String, String> params, DownloadParameters downloadParams ) {

			// parameters
			downloadParams.addRequestId( requestId );
			downloadParams.setUrl( url );
			downloadParams.setFinishedListener( listener );
			downloadParams.setTargetClass( targetClass );
			downloadParams.setParams( params );

			if ( typeReference != null ) {
				// Stored in the backing map under the literal key "Type reference", and only when
				// one was given.
				downloadParams.addParameter( "Type reference", typeReference );
			}

			return downloadParams;
		}

		public String getRequestId() {
            return this.requestId;
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }
	}
	
	public List<String> getRequestIds () {
		return this.requestIds;
	}
}
