package net.selsavik.android.lib.datadownloading;

import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

/**
 * Set through setFinishedListener or Builder.setListener; copies from the copy constructor share
 * the same instance.
 */
public interface FetchDataFinishedListener {
	/**
	 * Diese Methode wird aufgerufen, sobald die Anfrage an die API vollendet ist.
	 * 
	 * @param requestId
	 *            Request-ID die sich beim Abschicken der Anfrage gemerkt worden
	 *            ist.
	 * @param taskResult
	 *            {@link CommunicationEvent}
	 * 
	 */
	public void onFetchDataFinished ( String requestId, CommunicationEvent taskResult );
}
