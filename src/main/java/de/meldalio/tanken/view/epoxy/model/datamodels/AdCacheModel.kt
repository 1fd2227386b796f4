/*
 * Holds a generated AdModel_ together with a mutable timestamp for it.
 */
package de.meldalio.tanken.view.epoxy.model.datamodels

import de.meldalio.tanken.view.epoxy.model.AdModel_

data class AdCacheModel(val adModel: AdModel_,
                        var adTimestamp: Long)
