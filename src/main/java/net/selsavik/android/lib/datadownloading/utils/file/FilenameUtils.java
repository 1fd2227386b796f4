/*
 * Builds a file name for a URL from the MD5 hash of the whole URL string plus the URL's lowercased
 * extension with a leading dot.
 */
package net.selsavik.android.lib.datadownloading.utils.file;

import android.webkit.MimeTypeMap;

import com.selsavik.androidstdlib.utils.StringUtils;

public class FilenameUtils {
	
	public static String getFileExtension(String url){
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		// When no extension is recognised, the suffix is empty and the name is just the hash.
		if (StringUtils.isEmpty(extension)){
			return "";
		} else {
			return ("." + extension).toLowerCase();
		}
		
	}
	
	public static String getmd5Filename(String url){
		return StringUtils.calculateMd5Hash(url);
	}
	
	public static String getUniqueUrlIdentifier(String url){
		return getmd5Filename(url) + getFileExtension(url); 
	}

}
