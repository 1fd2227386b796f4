/*
 * Checked exception thrown by profile constructors when a database row lacks required values.
 */
package de.meldalio.fuelcompanion.model;

public class ProfileCreationException extends Exception {
	private static final long serialVersionUID = 3711018816878336619L;
}
