/*
 * Error categories sent with onVideoError; PlayerHolder produces only SOURCE and OTHER.
 */
package de.meldalio.fuelcompanion.video;

public enum PlayerError {
    SOURCE,
    CONNECTION,
    AD,
    OTHER
}
