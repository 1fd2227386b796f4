package net.selsavik.android.lib.datadownloading.components;

import java.io.Serializable;

/**
 * Alert sent by the server, shown by {@link ServerAlertScreen}.
 */
public class ServerAlert implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;

	private String message;

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}
}
