/*
 * A request description that always uses POST and sends its params as String values in the body.
 * Its identifier also covers those body fields, so requests to one URL with different bodies get
 * different identifiers.
 */
package net.selsavik.android.lib.datadownloading;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.selsavik.android.lib.datadownloading.utils.UrlUtils;
import net.selsavik.android.lib.datadownloading.utils.file.FilenameUtils;

public class PostParameter extends DownloadParameters {
	private HashMap<String,String> postParams;

	public PostParameter() {
		super();
		super.httpMethod = "POST";
		super.httpMethodName = "POST";
	}

	public HashMap<String, String> getPostParams () {

		return this.postParams;
	}

	@Override
	public String getUniqueIdentifier () {

		// Merges the post params with the multipart fields by toString, e.g. q="x" plus a File
		// field gives that file's path. The merged map is put onto the parent identifier through
		// UrlUtils.generateUrl and then reduced again.
		HashMap<String, String> postParams = new HashMap<String,String>( this.postParams );
		Map<String, Object> multiPart = this.getMultiPartFormData();
		for ( String key : multiPart.keySet() ) {
			Object value = multiPart.get( key );
			postParams.put( key, value.toString() );
		}

		String url = UrlUtils.generateUrl( super.getUniqueIdentifier(), "", postParams );
		return FilenameUtils.getUniqueUrlIdentifier( url );
	}

	@Override
	public void setParams ( Map params ) {

		if ( params == null ) {
			this.postParams = new HashMap();
			return;
		}

		HashMap postParams = new HashMap();

		Set keySet = params.keySet();
		
		// Null values are dropped and all others become their toString, so {page: 2, x: null}
		// yields {page: "2"}.
		for ( Object key : keySet ) {

			Object obj = params.get( key );

			if ( obj != null ) {
				postParams.put( key, obj.toString() );
			}

		}

		this.postParams = postParams;
	}

	@Override
	public String getHttpMethod () {
		
		return "POST";
	}

	@Override
	public String getHttpMethodName () {
		
		return "POST";
	}
	

}
