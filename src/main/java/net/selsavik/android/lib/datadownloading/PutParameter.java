/*
 * A request description whose getRequest builds an HttpPut for the current URL and whose method
 * getters always report PUT, which lets setJSONBody accept a body.
 */
package net.selsavik.android.lib.datadownloading;

import java.net.URI;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;

public class PutParameter extends DownloadParameters {

	public PutParameter() {
		super();
		super.httpMethod = "PUT";
		super.httpMethodName = "PUT";
	}

	private HashMap<String,String> putParams;

	public HashMap<String, String> getPutParams () {

		return this.putParams;
	}

	@Override
	public HttpUriRequest getRequest(){
		// Reads getUrl, so the request includes the params only if generateUrl ran first.
		return new HttpPut( URI.create( getUrl() ) );
	}

	@Override
	public String getHttpMethod () {
		return "PUT";
	}

	@Override
	public String getHttpMethodName () {
		return "PUT";
	}


}
