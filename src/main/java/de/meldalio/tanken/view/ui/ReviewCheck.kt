/*
 * True for any non-null value, false included; false only for null.
 */
package de.meldalio.tanken.view.ui

fun reviewCheck(value: Boolean?) = value != null
