/*
 * The view of a profile needed to subscribe to it, which LocationProfile implements; getIcon
 * returns a drawable resource id.
 */
package de.meldalio.fuelcompanion.model;

import android.location.Address;
import android.support.annotation.DrawableRes;

public interface SubscribableProfile {
	long getProfileId();

	long getSubscribeId();

	String getFuelType();

	Address getAddress();

	String getProfileName();

	float getRange();

	@DrawableRes
	int getIcon();

	String getAlarmType();
}
