/*
 * Gives each row model of the list screens a one-call builder on EpoxyController, so a
 * controller's model-building code can describe a row with a block. Every function takes the same
 * three steps: create a new model instance, run the caller's block with that instance as receiver,
 * then add it to the controller the function was called on. The block runs before the add because
 * Epoxy expects a model's attributes and id to stay fixed once it has been added. Nothing is
 * returned, so the caller can set up the model only inside the block.
 */
package de.meldalio.tanken.view.epoxy.model

import com.airbnb.epoxy.EpoxyController

fun EpoxyController.homeDrawerHeader(
    modelInitializer: HomeDrawerHeaderModelBuilder.() -> Unit
) {
    // A new instance is made on every call, so no attribute values carry over from an earlier
    // build; apply makes the model the receiver for both the block and the add.
    HomeDrawerHeaderModel_().apply {
        // The block's receiver type is the builder interface, which the model class must implement
        // for this call to compile; an empty block still adds a model with its default attribute
        // values.
        modelInitializer()
        // Inside apply a plain this is the model, so the labeled this@homeDrawerHeader is needed
        // to name the controller as the target.
        addTo(this@homeDrawerHeader)
    }
}

fun EpoxyController.gasStationBusinessHours(
    modelInitializer: GasStationBusinessHoursModelBuilder.() -> Unit
) {
    GasStationBusinessHoursModel_().apply {
        modelInitializer()
        addTo(this@gasStationBusinessHours)
    }
}

fun EpoxyController.homeDrawerItem(
    modelInitializer: HomeDrawerItemModelBuilder.() -> Unit
) {
    HomeDrawerItemModel_().apply {
        // Calling this twice in one build adds two separate models, so each block has to give its
        // model its own id.
        modelInitializer()
        addTo(this@homeDrawerItem)
    }
}

fun EpoxyController.settingsFuelType(
    modelInitializer: SettingsFuelTypeModelBuilder.() -> Unit
) {
    SettingsFuelTypeModel_().apply {
        modelInitializer()
        addTo(this@settingsFuelType)
    }
}

fun EpoxyController.addGasStationLocationItem(
    modelInitializer: AddGasStationLocationItemModelBuilder.() -> Unit
) {
    AddGasStationLocationItemModel_().apply {
        modelInitializer()
        addTo(this@addGasStationLocationItem)
    }
}

fun EpoxyController.homeDrawerDarkModeDropdown(
    modelInitializer: HomeDrawerDarkModeDropdownModelBuilder.() -> Unit
) {
    HomeDrawerDarkModeDropdownModel_().apply {
        modelInitializer()
        addTo(this@homeDrawerDarkModeDropdown)
    }
}

fun EpoxyController.detailsGasStationHighlighted(
    modelInitializer: DetailsGasStationHighlightedModelBuilder.() -> Unit
) {
    DetailsGasStationHighlightedModel_().apply {
        modelInitializer()
        addTo(this@detailsGasStationHighlighted)
    }
}

fun EpoxyController.gasStationHelp(
    modelInitializer: GasStationHelpModelBuilder.() -> Unit
) {
    GasStationHelpModel_().apply {
        modelInitializer()
        addTo(this@gasStationHelp)
    }
}

fun EpoxyController.addressSearchCurrent(
    modelInitializer: AddressSearchCurrentModelBuilder.() -> Unit
) {
    AddressSearchCurrentModel_().apply {
        modelInitializer()
        addTo(this@addressSearchCurrent)
    }
}

fun EpoxyController.gasStationFuels(
    modelInitializer: GasStationFuelsModelBuilder.() -> Unit
) {
    GasStationFuelsModel_().apply {
        modelInitializer()
        addTo(this@gasStationFuels)
    }
}

fun EpoxyController.gasStationServices(
    modelInitializer: GasStationServicesModelBuilder.() -> Unit
) {
    GasStationServicesModel_().apply {
        modelInitializer()
        addTo(this@gasStationServices)
    }
}

fun EpoxyController.gasStationService(
    modelInitializer: GasStationServiceModelBuilder.() -> Unit
) {
    GasStationServiceModel_().apply {
        modelInitializer()
        addTo(this@gasStationService)
    }
}

/**
 * Epoxy shows models in the order they are added, so where the ad row appears depends only on
 * where the controller calls this.
 */
fun EpoxyController.ad(
    modelInitializer: AdModelBuilder.() -> Unit
) {
    AdModel_().apply {
        modelInitializer()
        addTo(this@ad)
    }
}

fun EpoxyController.homeDrawerVersionName(
    modelInitializer: HomeDrawerVersionNameModelBuilder.() -> Unit
) {
    HomeDrawerVersionNameModel_().apply {
        modelInitializer()
        addTo(this@homeDrawerVersionName)
    }
}

fun EpoxyController.gasStationBusinessHour(
    modelInitializer: GasStationBusinessHourModelBuilder.() -> Unit
) {
    GasStationBusinessHourModel_().apply {
        modelInitializer()
        addTo(this@gasStationBusinessHour)
    }
}

fun EpoxyController.addGasStationBrandItem(
    modelInitializer: AddGasStationBrandItemModelBuilder.() -> Unit
) {
    AddGasStationBrandItemModel_().apply {
        modelInitializer()
        addTo(this@addGasStationBrandItem)
    }
}

fun EpoxyController.homeDrawerNewItem(
    modelInitializer: HomeDrawerNewItemModelBuilder.() -> Unit
) {
    HomeDrawerNewItemModel_().apply {
        modelInitializer()
        addTo(this@homeDrawerNewItem)
    }
}

fun EpoxyController.gasStationEmpty(
    modelInitializer: GasStationEmptyModelBuilder.() -> Unit
) {
    GasStationEmptyModel_().apply {
        modelInitializer()
        addTo(this@gasStationEmpty)
    }
}

fun EpoxyController.detailsGasStation(
    modelInitializer: DetailsGasStationModelBuilder.() -> Unit
) {
    // The block must finish all its setup before this returns, because the model is no longer
    // reachable by the caller once it has been added.
    DetailsGasStationModel_().apply {
        modelInitializer()
        addTo(this@detailsGasStation)
    }
}

fun EpoxyController.addGasStationItem(
    modelInitializer: AddGasStationItemModelBuilder.() -> Unit
) {
    AddGasStationItemModel_().apply {
        modelInitializer()
        addTo(this@addGasStationItem)
    }
}

fun EpoxyController.homeDrawerAddCurrentLocation(
    modelInitializer: HomeDrawerAddCurrentLocationModelBuilder.() -> Unit
) {
    HomeDrawerAddCurrentLocationModel_().apply {
        modelInitializer()
        addTo(this@homeDrawerAddCurrentLocation)
    }
}

fun EpoxyController.detailsSort(
    modelInitializer: DetailsSortModelBuilder.() -> Unit
) {
    DetailsSortModel_().apply {
        modelInitializer()
        addTo(this@detailsSort)
    }
}

fun EpoxyController.addressSearchPlace(
    modelInitializer: AddressSearchPlaceModelBuilder.() -> Unit
) {
    AddressSearchPlaceModel_().apply {
        modelInitializer()
        addTo(this@addressSearchPlace)
    }
}

fun EpoxyController.gasStationFuel(
    modelInitializer: GasStationFuelModelBuilder.() -> Unit
) {
    GasStationFuelModel_().apply {
        modelInitializer()
        // The fuel row is added with the same create, configure and add order as every other
        // function here.
        addTo(this@gasStationFuel)
    }
}

fun EpoxyController.homeDrawerSettings(
    modelInitializer: HomeDrawerSettingsModelBuilder.() -> Unit
) {
    HomeDrawerSettingsModel_().apply {
        modelInitializer()
        addTo(this@homeDrawerSettings)
    }
}

fun EpoxyController.homeDrawerHeaderSimple(
    modelInitializer: HomeDrawerHeaderSimpleModelBuilder.() -> Unit
) {
    HomeDrawerHeaderSimpleModel_().apply {
        modelInitializer()
        addTo(this@homeDrawerHeaderSimple)
    }
}

fun EpoxyController.homeDrawerAddNewHeader(
    modelInitializer: HomeDrawerAddNewHeaderModelBuilder.() -> Unit
) {
    HomeDrawerAddNewHeaderModel_().apply {
        modelInitializer()
        addTo(this@homeDrawerAddNewHeader)
    }
}

fun EpoxyController.gasStationListEmpty(
    modelInitializer: GasStationListEmptyModelBuilder.() -> Unit
) {
    // Like the rest, this adds exactly one model per call and returns nothing.
    GasStationListEmptyModel_().apply {
        modelInitializer()
        addTo(this@gasStationListEmpty)
    }
}
