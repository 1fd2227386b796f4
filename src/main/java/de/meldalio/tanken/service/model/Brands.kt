/*
 * Wraps a list of Brand values, empty when none is given.
 */
package de.meldalio.tanken.service.model

data class Brands(val brands: List<Brand> = emptyList())
