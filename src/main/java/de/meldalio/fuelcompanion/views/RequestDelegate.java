/*
 * Keeps track of pending web-service request ids and drives a SwipeRefreshLayout from them: the
 * spinner is on while any id is tracked and off once the list empties. The ids are saved into and
 * restored from an instance-state Bundle. On restore, ids whose requests the WebService no longer
 * reports as running are dropped.
 */
package de.meldalio.fuelcompanion.views;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import de.meldalio.fuelcompanion.remoting.WebService;

import java.util.ArrayList;
import java.util.Iterator;

public class RequestDelegate {

	private static final String KEY_REQUEST_ID = "KEY_REQUEST_ID";

	private WebService webService;

	private SwipeRefreshLayout swipeRefreshLayout;

	private ArrayList<String> requestIds;

	public RequestDelegate(WebService webService, SwipeRefreshLayout swipeRefreshLayout) {
		requestIds = new ArrayList<String>();
		this.webService = webService;
		this.swipeRefreshLayout = swipeRefreshLayout;
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putStringArrayList(KEY_REQUEST_ID, requestIds);

		// The spinner is switched off when state is saved; onRestoreInstanceState turns it back on
		// if requests are still running.
		swipeRefreshLayout.setRefreshing(false);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			requestIds = savedInstanceState.getStringArrayList(KEY_REQUEST_ID);
			if (requestsAreRunning()) {
				swipeRefreshLayout.setRefreshing(true);
			}
		}

	}

	/**
	 * Removes finished ids through the iterator, which avoids a ConcurrentModificationException.
	 * Returns true if at least one tracked request is still running.
	 */
	private boolean requestsAreRunning() {
		boolean requestIsRunning = false;
		for (Iterator<String> i = requestIds.iterator(); i.hasNext();) {
			String pendingRequestId = i.next();
			if (!webService.isRequestRunning(pendingRequestId)) {
				i.remove();
			} else {
				requestIsRunning = true;
			}
		}
		return requestIsRunning;
	}

	public void addRequestId(String pendingRequestId) {
		// Duplicate ids are stored once, so a single removeRequestId call is enough to clear one.
		if (!requestIds.contains(pendingRequestId)) {
			requestIds.add(pendingRequestId);
		}
		if (!swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(true);
		}

	}

	public void removeRequestId(String pendingRequestId) {
		if (requestIds.contains(pendingRequestId)) {
			requestIds.remove(pendingRequestId);
		}

		// Turns the spinner off only when no tracked ids remain; removing an unknown id still
		// triggers this check.
		if (requestIds.isEmpty()) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

}
