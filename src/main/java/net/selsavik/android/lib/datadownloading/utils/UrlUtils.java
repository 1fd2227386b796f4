package net.selsavik.android.lib.datadownloading.utils;

import android.net.UrlQuerySanitizer;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlUtils {

	public static final String HTTPS_PREFIX = "https://";
	public static final String HTTP_PREFIX = "http://";
	
	public static void checkBaseUrl(String baseUrl) {
		if (StringUtils.isEmpty(baseUrl)){
			DebugingUtils.debug(UrlUtils.class.getSimpleName(), "Illegal Argument", new IllegalArgumentException("Adding an empty base url is not very useful"));
			return;
		}
		// This check only writes a log entry; the url is neither changed nor rejected. The
		// prefixes are searched anywhere in the string, not only at its start.
		if (!baseUrl.contains(HTTP_PREFIX) && !baseUrl.contains(HTTPS_PREFIX)) {
			DebugingUtils.log(UrlUtils.class.getSimpleName(), "Adding a base URL without http or https may lead to errors later on.");
		}
	}

	public static String generateUrl(String baseUrl, String path) {
		return generateUrl(baseUrl, path, null);
	}

	public static String generateUrl(String baseUrl, String path, Map<String, String> parameters) {
		// there are many possible ways to define an url. Therefore we strive for robustness rather than picking one definition and sticking to it. 
		// means: it is possible to send with or without '/' beginning and ending
		if (path == null) {
			return null;
		} else {
			// it is either a complete url or just a suffix path
			if (path.contains(HTTP_PREFIX) || path.contains(HTTPS_PREFIX)) {
				return appendParameters(parameters, path);
			} else {
				// it is just a suffix path
				// --> apply all cases
				String result = "";
				// An empty path yields baseUrl unchanged.
				if (StringUtils.isEmpty(path)) {
					// just the base url was set
					result = baseUrl;
				} else {
					// some path was specified
					result = baseUrl == null ? "" : baseUrl;
					if (StringUtils.isNotEmpty(result)) {
						// one could have (or not have) a leading '/'
						if ((result.endsWith("/") && path.startsWith("/"))) {
							result = result.substring(0, result.length() - 1);
						}
						// and at the end of the parameters one could
						// also skip the '/'
						if ((!result.endsWith("/") && !path.startsWith("/"))) {
							result += "/";
						}
					}
					result += path;
				}
				return appendParameters(parameters, result);
			}
		}
	}

	/**
	 * Generate a valid url
	 * Cases
	 * ------------------------------------------ Path to everything 
	 * Resource1 -> (Base+SuffixPath1) 	----------------------- RootPath until Resource 1 
	 * ---------------------- RootPath until Resource 1 -> Base + SuffixPath2 
	 * ---------------------- SuffixPath 1 until Resource1 -> (Base+SUffixPath2) ??? 
	 * ---------------------- /absolute Path for resource1 -> absolutePath 
	 * ---------------------- complete url directly to resource1 -> 
	 * full path 
	 * ------------------------------------------ Path to everything 
	 * Resource2 -> same as above 
	 * ----------------------------------------------------------------------
	 * 
	 * @param baseUrl
	 *            any base url
	 * @param rootPath
	 *            path to a folder or directly to some resource. "Rootpath"
	 *            means: the path before all path variables
	 * @param suffixPath
	 *            path after the rootPath
	 * @param parameters
	 *            can be null
	 * @return String
	 */
	public static String generateUrl(String baseUrl, String rootPath, String suffixPath, Map<String, String> parameters) {
		// A null suffix is treated as empty, so rootPath alone is appended.
		if (suffixPath == null) {
			suffixPath = "";
		}
		// The root path only applies when the suffix is not itself a full url.
		if (rootPath != null && !suffixPath.contains(HTTP_PREFIX) && !suffixPath.contains(HTTPS_PREFIX)){
			//root path is set and no absolute url was set
			if (baseUrl == null) {
				// A root path without a base url cannot be resolved.
				return null;
			} else {
				// A suffix that already contains the root is used as it is, so the root is not
				// doubled: with root "api/", suffix "api/items" stays "api/items" and "items"
				// becomes "api/items".
				if (suffixPath.contains(rootPath)) {
					return generateUrl(baseUrl, suffixPath, parameters);
				} else {
					return generateUrl(baseUrl, rootPath + suffixPath, parameters);
				}
			}

		} else {
			return generateUrl(baseUrl, suffixPath, parameters);
		}

	}

	/**
	 * Adds parameters after '?', or after '&' if the url already has a query. Entries with an
	 * empty key or value, or whose "key=" already appears in the url, are skipped. Only values are
	 * UTF-8 encoded, and the order follows map iteration.
	 */
	private static String appendParameters(Map<String, String> searchParameters, String url) {
		if (searchParameters == null || searchParameters.isEmpty()){
			return url;
		} else {
			StringBuilder sb = new StringBuilder(url);
			if (url.contains("?")) {
				sb.append('&');
			}else {
				sb.append('?');
			}
			for (String key : searchParameters.keySet()) {
				String value = searchParameters.get(key);
				if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value) && !url.contains(key+ "=")){
					sb.append(key);
					sb.append('=');
					try {
						sb.append(URLEncoder.encode(value, "utf-8"));
					} catch (UnsupportedEncodingException e) {
						DebugingUtils.log(UrlUtils.class.getSimpleName(), ("Could not encode " + value), e);
					}
					sb.append('&');
				}
			}
			// Drops the trailing '&', or, if every entry was skipped, the lone '?' or '&' added
			// above.
			url = sb.substring(0, sb.length() - 1);
			return UrlQuerySanitizer.getUrlLegal().sanitize(url);

		}

	}
}
