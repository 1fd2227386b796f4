package net.selsavik.android.lib.datadownloading.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Error answer of the API, parsed from the body of a failed request.
 */
@Root(strict = false)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiAnswer {

	@Element(required = false)
	private String message;

	public String getMessage() {
		return message;
	}
}
