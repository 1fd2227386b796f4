/*
 * Describes a selectable filter over GasStation values: a label given as text or string resource,
 * and a predicate choosing which stations pass.
 */
package de.meldalio.tanken.service.model

import androidx.annotation.StringRes
import de.meldalio.tanken.R
import java.util.UUID

data class BrandFilter(val id: String = UUID.randomUUID().toString(),
                       val name: String? = null,
                       @StringRes val nameRes: Int? = null,
                       val filterPredicate: (GasStation) -> Boolean = { job -> job.brand == name }) {
    companion object {
        /**
         * Accepts every station and is labelled by resource, not name.
         */
        val ALL_BRANDS = BrandFilter(nameRes = R.string.choose_brand_spinner_all_brands, filterPredicate = { true })
    }
}
