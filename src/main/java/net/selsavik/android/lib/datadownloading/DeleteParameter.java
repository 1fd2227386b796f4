/*
 * Describes an HTTP DELETE request: the constructor sets both inherited method fields to DELETE,
 * and the overrides return DELETE and an HttpDelete for the current URL.
 */
package net.selsavik.android.lib.datadownloading;

import java.net.URI;
import java.util.HashMap;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Parameters especially used for a http delete
 */
public class DeleteParameter extends DownloadParameters {
	
	/** Key-Value Pairs for the parameters of a Delete */
	private HashMap<String, String>	deleteParams;
	public DeleteParameter() {
		super();
		this.httpMethod = HttpDelete.METHOD_NAME;
		this.httpMethodName = HttpDelete.METHOD_NAME;
	}

	public HashMap<String, String> getDeleteParams() {
		return deleteParams;
	}
	

	
	@Override
	public HttpUriRequest getRequest() {
		// URI.create throws IllegalArgumentException if the URL is not a valid URI.
		return new HttpDelete(URI.create(getUrl()));
	}
	
	@Override
	public String getHttpMethod() {
		return "DELETE";
	}
	
	
	
	@Override
	public String getHttpMethodName() {
		return HttpDelete.METHOD_NAME;
	}
}
