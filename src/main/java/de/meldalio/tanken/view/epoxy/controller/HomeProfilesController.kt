/*
 * Builds the rows of the home drawer with Epoxy: a favorites header, one row per profile and,
 * outside edit mode, an add-new section followed by settings and about rows. Each buildModels run
 * stores its four inputs in the latest* fields, so click handlers can change one value and call
 * setData again with the rest unchanged, which rebuilds every row. Edit mode and the add-new
 * expanded state live only in this controller, not in the data passed to setData. Clicks are
 * passed on to the constructor callbacks.
 */
package de.meldalio.tanken.view.epoxy.controller

import android.content.Context
import android.view.View

import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.EpoxyViewHolder
import com.airbnb.epoxy.Typed4EpoxyController

import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.AnalyticsHelper
import de.meldalio.tanken.service.model.AppSettings
import de.meldalio.tanken.service.model.DarkModeSetting
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.view.callback.List2ItemClickCallback
import de.meldalio.tanken.view.callback.ListDragCallback
import de.meldalio.tanken.view.callback.ListItemClickCallback
import de.meldalio.tanken.view.callback.SimpleCallback
import de.meldalio.tanken.view.epoxy.controller.datamodels.HomeProfilesFlags
import de.meldalio.tanken.view.epoxy.model.HomeDrawerAddCurrentLocationModel_
import de.meldalio.tanken.view.epoxy.model.HomeDrawerAddNewHeaderModel_
import de.meldalio.tanken.view.epoxy.model.HomeDrawerDarkModeDropdownModel_
import de.meldalio.tanken.view.epoxy.model.HomeDrawerHeaderModel_
import de.meldalio.tanken.view.epoxy.model.HomeDrawerHeaderSimpleModel_
import de.meldalio.tanken.view.epoxy.model.HomeDrawerItemModel
import de.meldalio.tanken.view.epoxy.model.HomeDrawerItemModel_
import de.meldalio.tanken.view.epoxy.model.HomeDrawerNewItemModel_
import de.meldalio.tanken.view.epoxy.model.HomeDrawerSettingsModel_
import de.meldalio.tanken.view.epoxy.model.HomeDrawerVersionNameModel_

/**
 * The constructor values never change for the controller's lifetime. darkModeSettingValue and
 * isDarkModeDropdownExpanded are read on every build, so the dropdown gets the same starting value
 * and expanded state on each rebuild.
 */
class HomeProfilesController(
  private val itemCallback: ListItemClickCallback<Profile>,
  private val newItemCallback: ListItemClickCallback<ProfileType>,
  private val deleteItemsCallback: List2ItemClickCallback<ProfileType, Long>,
  private val settingsCallback: ListItemClickCallback<SettingsType>,
  private val addCurrentLocationOnClick: View.OnClickListener,
  private val reorderFinishCallback: SimpleCallback,
  private val darkModeSettingCallback: ListItemClickCallback<DarkModeSetting>,
  private val darkModeSettingValue: DarkModeSetting?,
  private val isDarkModeDropdownExpanded: Boolean
) : Typed4EpoxyController<List<Profile>, Long, HomeProfilesFlags, AppSettings>() {
  /**
   * Each profile row receives this as its reorderHelper when it is built, so assigning it after a
   * build only takes effect on the next setData.
   */
  var reorderListener: ListDragCallback<Profile>? = null

  private var latestAppSettings: AppSettings? = null
  /**
   * Toggled by the add-new header click. When true, three new-item rows follow that header. It
   * starts collapsed.
   */
  private var expandedAddNewOptions = false
  /**
   * Compared with each profile id to mark the selected row. Null marks none.
   */
  private var latestSelectedProfile: Long? = null
  private var latestData: List<Profile>? = null
  private var latestShouldShowAddCurrent: Boolean = false
  private var latestShowNewLabel: Boolean = false
  private var isUserSubscribed: Boolean = false
  private var isTelvaDorUserLoggedIn: Boolean = false

  /**
   * Assigning this does not trigger a rebuild, so the drawer only changes at the next setData.
   * While true, the add-current row, any current-location profile and every row after the profile
   * list are left out.
   */
  var editModeEnabled: Boolean = false

  /**
   * These are the ids of the fixed rows. Epoxy matches rows between builds by id, so each must
   * stay unique and unchanged across builds.
   */
  companion object {
    private const val HEADER_ID_FAVORITES = "header_id_favorites"
    private const val ADD_CURRENT_LOCATION_ID = "add_current_location_id"
    private const val NEW_ITEM_ID = "new_item_id"
    private const val NEW_ITEM_ID_LOCATION = "new_item_id_location"
    private const val NEW_ITEM_ID_ROUTE = "new_item_id_route"
    private const val NEW_ITEM_ID_GAS_STATION = "new_item_id_gas_station"
    private const val HEADER_ID_SETTINGS = "header_id_settings"
    private const val SETTINGS_ITEM_DARK_MODE = "settings_item_dark_mode"
    private const val SETTINGS_ITEM_MONTHLY_LOG = "settings_item_monthly_log"
    private const val SETTINGS_ITEM_TELVADOR = "settings_item_telvador"
    private const val SETTINGS_TELVADOR_DASHBOARD = "settings_item_telvador_dashboard"
    private const val SETTINGS_ITEM_PREMIUM = "settings_item_premium"
    private const val HEADER_ID_ABOUT = "header_id_about"
    private const val SETTINGS_ITEM_ALERT = "settings_item_alert"
    private const val SETTINGS_ITEM_WHATS_NEW = "settings_item_whats_new"
    private const val SETTINGS_ITEM_FEEDBACK = "settings_item_feedback"
    private const val SETTINGS_ITEM_PRIVACY = "settings_item_privacy"
    private const val SETTINGS_ITEM_IMPRESSUM = "settings_item_impressum"
    private const val SETTINGS_ITEM_PRIVACY_MANAGER = "settings_item_privacy_manager"
    private const val HEADER_ID_VERSION = "header_id_version"
  }

  /**
   * Epoxy calls this for each setData. The inputs are stored first because the callbacks below
   * rebuild from these fields, and isLastLocationProfile reads latestData while the profile rows
   * are being built.
   */
  override fun buildModels(
    data: List<Profile>?,
    selectedProfile: Long?,
    homeProfilesFlags: HomeProfilesFlags,
    appSettings: AppSettings?
  ) {
    this.latestData = data
    this.latestSelectedProfile = selectedProfile
    this.latestShouldShowAddCurrent = homeProfilesFlags.shouldShowAddCurrent
    this.latestShowNewLabel = homeProfilesFlags.shouldShowNewLabel
    this.isTelvaDorUserLoggedIn = homeProfilesFlags.isTelvaDorUserLoggedIn
    this.isUserSubscribed = homeProfilesFlags.isUserSubscribed
    this.latestAppSettings = appSettings

    HomeDrawerHeaderModel_()
      .id(HEADER_ID_FAVORITES)
      .titleRes(R.string.drawer_favorites)
      .editing(editModeEnabled)
      .editCallback(editCallback)
      .addTo(this)

    // Both conditions must hold. For example, with shouldShowAddCurrent true but edit mode on, the
    // row is left out.
    if (!editModeEnabled && latestShouldShowAddCurrent) {
      HomeDrawerAddCurrentLocationModel_()
        .id(ADD_CURRENT_LOCATION_ID)
        .clickListener(addCurrentLocationOnClick)
        .addTo(this)
    }
    // Profile rows come right after the favorites header and the optional add-current row, so they
    // keep the same position whether or not edit mode is on.
    createAllDrawerItems(data, profileItemCallback)

    // Everything from here to the end of the method is built only outside edit mode.
    if (!editModeEnabled) {
      HomeDrawerAddNewHeaderModel_()
        .id(NEW_ITEM_ID)
        .titleRes(R.string.drawer_add_new)
        .expanded(expandedAddNewOptions)
        .onClickListener(expandAddNewOptionsCallback)
        .addTo(this)

      // One row per ProfileType, each sending its type to newItemCallback when clicked.
      if (expandedAddNewOptions) {
        HomeDrawerNewItemModel_()
          .id(NEW_ITEM_ID_LOCATION)
          .titleRes(R.string.drawer_category_location)
          .profileType(ProfileType.LOCATION)
          .callback(newItemCallback)
          .addTo(this)

        HomeDrawerNewItemModel_()
          .id(NEW_ITEM_ID_ROUTE)
          .titleRes(R.string.drawer_category_route)
          .profileType(ProfileType.ROUTE)
          .callback(newItemCallback)
          .addTo(this)

        HomeDrawerNewItemModel_()
          .id(NEW_ITEM_ID_GAS_STATION)
          .titleRes(R.string.drawer_category_gas_station)
          .profileType(ProfileType.GAS_STATION)
          .callback(newItemCallback)
          .addTo(this)
      }

      HomeDrawerHeaderSimpleModel_()
        .id(HEADER_ID_SETTINGS)
        .titleRes(R.string.drawer_button_settings)
        .addTo(this)
      // This row gets two callbacks: darkModeSettingCallback for a chosen value and
      // settingsCallback for the row itself.
      HomeDrawerDarkModeDropdownModel_()
        .id(SETTINGS_ITEM_DARK_MODE)
        .settingsType(SettingsType.DARK_MODE)
        .titleRes(R.string.drawer_button_appearance)
        .callback(darkModeSettingCallback)
        .startingDarkModeValue(darkModeSettingValue)
        .isDarkModeExpanded(isDarkModeDropdownExpanded)
        .settingCallback(settingsCallback)
        .addTo(this)

      HomeDrawerSettingsModel_()
        .id(SETTINGS_ITEM_MONTHLY_LOG)
        .titleRes(R.string.drawer_button_monthly_log)
        .settingsType(SettingsType.MONTHLY_LOG)
        .callback(settingsCallback)
        .addTo(this)

      // addIf adds the row only when isUserSubscribed is true.
      HomeDrawerSettingsModel_()
        .id(SETTINGS_ITEM_PREMIUM)
        .titleRes(R.string.drawer_button_premium)
        .settingsType(SettingsType.PREMIUM)
        .callback(settingsCallback)
        .addIf(isUserSubscribed, this)

      // Added whether or not the TelvaDor user is logged in. The newFeature flag is set only while
      // not logged in.
      HomeDrawerSettingsModel_()
        .id(SETTINGS_ITEM_TELVADOR)
        .titleRes(null)
        .newFeature(!isTelvaDorUserLoggedIn)
        .settingsType(SettingsType.TELVADOR)
        .callback(settingsCallback)
        .telvadorUserLoggedIn(isTelvaDorUserLoggedIn)
        .addTo(this)

      // Present only while the TelvaDor user is logged in.
      HomeDrawerSettingsModel_()
        .id(SETTINGS_TELVADOR_DASHBOARD)
        .titleRes(R.string.telvador_menu_dashboard)
        .settingsType(SettingsType.TELVADOR_DASHBOARD)
        .callback(settingsCallback)
        .addIf(isTelvaDorUserLoggedIn, this)

      //ABOUT
      HomeDrawerHeaderSimpleModel_()
        .id(HEADER_ID_ABOUT)
        .titleRes(R.string.drawer_button_about)
        .addTo(this)
      // Comparing with true treats a null appSettings as false. Inside the branch, appSettings is
      // smart-cast to non-null, so alertTitle can be read directly.
      if ((appSettings?.isAlertEnabled() == true)) {
        HomeDrawerSettingsModel_()
          .id(SETTINGS_ITEM_ALERT)
          .title(appSettings.alertTitle)
          .settingsType(SettingsType.ALERT)
          .highlighted(true)
          .callback(settingsCallback)
          .addTo(this)
      }
      HomeDrawerSettingsModel_()
        .id(SETTINGS_ITEM_WHATS_NEW)
        .titleRes(R.string.drawer_button_whats_new)
        .settingsType(SettingsType.WHATS_NEW)
        .callback(settingsCallback)
        .addTo(this)
      HomeDrawerSettingsModel_()
        .id(SETTINGS_ITEM_FEEDBACK)
        .titleRes(R.string.drawer_button_feedback)
        .settingsType(SettingsType.FEEDBACK)
        .callback(settingsCallback)
        .addTo(this)
      HomeDrawerSettingsModel_()
        .id(SETTINGS_ITEM_PRIVACY)
        .titleRes(R.string.drawer_button_privacy)
        .settingsType(SettingsType.PRIVACY)
        .callback(settingsCallback)
        .addTo(this)

      HomeDrawerSettingsModel_()
        .id(SETTINGS_ITEM_IMPRESSUM)
        .titleRes(R.string.drawer_button_impress)
        .settingsType(SettingsType.IMPRESSUM)
        .callback(settingsCallback)
        .addTo(this)

      HomeDrawerSettingsModel_()
        .id(SETTINGS_ITEM_PRIVACY_MANAGER)
        .titleRes(R.string.drawer_button_privacy_manager)
        .settingsType(SettingsType.PRIVACY_MANAGER)
        .callback(settingsCallback)
        .addTo(this)

      // The version row is always the last row outside edit mode.
      HomeDrawerVersionNameModel_()
        .id(HEADER_ID_VERSION)
        .titleRes(R.string.drawer_version_name)
        .versionName("3.3.7")
        .addTo(this)
    }
  }

  override fun onModelBound(
    holder: EpoxyViewHolder,
    boundModel: EpoxyModel<*>,
    position: Int,
    previouslyBoundModel: EpoxyModel<*>?
  ) {
    super.onModelBound(holder, boundModel, position, previouslyBoundModel)
    if (boundModel is HomeDrawerItemModel) {
    }
  }

  /**
   * Adds one row per profile in list order, and a null list adds none. The profile id serves as
   * the model id, so profile ids must be unique within the list.
   */
  private fun createAllDrawerItems(data: List<Profile>?, callback: List2ItemClickCallback<Context, Profile>) {
    data?.forEach { it ->
      // HomeDrawerProfileItem shouldn't be rendered when it's the current location and editing is being undertaken
      if (editModeEnabled && it.currentLocation) return@forEach
      // Each row is given profile.copy() instead of the list element itself.
      val profile = it.copy()
      // A row counts as selected when its id equals latestSelectedProfile. For example, with ids
      // 3, 5 and 7 and a selection of 5, only the middle row is marked.
      HomeDrawerItemModel_()
        .id(profile.id)
        .profile(profile)
        .selected(profile.id == latestSelectedProfile)
        .editing(editModeEnabled)
        .lastLocationProfile(isLastLocationProfile(profile))
        .callback(callback)
        .deleteCallback(deleteCallback)
        .reorderHelper(reorderListener)
        .addTo(this)
    }
  }

  /**
   * These two only flip the flag. Callers must call setData themselves for the drawer to change.
   */
  private fun setEditingDisabled() {
    editModeEnabled = false
  }

  private fun setEditingEnabled() {
    editModeEnabled = true
  }

  /**
   * Returns the selection from the last build or the last profile click.
   */
  internal fun getSelectedProfile(): Long? = latestSelectedProfile

  /**
   * Rebuilds with a new selection and the stored flags and settings. Unlike a profile click, it
   * neither calls itemCallback nor records analytics.
   */
  internal fun setSelectedProfile(id: Long?) {
    // Build a new set of models and submit to view
    setData(
      latestData,
      id,
      HomeProfilesFlags(
        shouldShowAddCurrent = latestShouldShowAddCurrent,
        shouldShowNewLabel = latestShowNewLabel,
        isUserSubscribed = isUserSubscribed,
        isTelvaDorUserLoggedIn = isTelvaDorUserLoggedIn
      ),
      latestAppSettings
    )
  }

  /**
   * Created lazily on first use and then reused, so every profile row shares one listener
   * instance.
   */
  private val profileItemCallback by lazy {
    object : List2ItemClickCallback<Context, Profile> {
      override fun onClick(data1: Context, data2: Profile) {
        itemCallback.onClick(data2)
        // An event is recorded only when the selection changes. For example, with 5 selected,
        // clicking 5 logs nothing but still calls itemCallback and rebuilds, while clicking 7 logs
        // an event.
        if (data2.id != latestSelectedProfile) {
          val profileType: String? = when {
            // currentLocation is checked first, so a current-location profile is logged as
            // CurrentLocation whatever its type. Any type not listed gives null and no event.
            data2.currentLocation -> "CurrentLocation"
            data2.type == ProfileType.LOCATION -> "Location"
            data2.type == ProfileType.ROUTE -> "Route"
            data2.type == ProfileType.GAS_STATION -> "GasStation"
            else -> null
          }
          profileType?.let {
            AnalyticsHelper.instance.didOpenProfile(
              data1,
              it
            )
          }
        }
        // Set before setData so the rebuilt rows mark the clicked profile as selected.
        latestSelectedProfile = data2.id
        setData(
          latestData,
          latestSelectedProfile,
          HomeProfilesFlags(
            shouldShowAddCurrent = latestShouldShowAddCurrent,
            shouldShowNewLabel = latestShowNewLabel,
            isUserSubscribed = isUserSubscribed,
            isTelvaDorUserLoggedIn = isTelvaDorUserLoggedIn
          ),
          latestAppSettings
        )
      }
    }
  }

  private val expandAddNewOptionsCallback by lazy {
    View.OnClickListener {
      // Flips the flag, then rebuilds with all other inputs unchanged, so the three new-item rows
      // appear or disappear under the header.
      expandedAddNewOptions = expandedAddNewOptions.not()
      setData(
        latestData,
        latestSelectedProfile,
        HomeProfilesFlags(
          shouldShowAddCurrent = latestShouldShowAddCurrent,
          shouldShowNewLabel = latestShowNewLabel,
          isUserSubscribed = isUserSubscribed,
          isTelvaDorUserLoggedIn = isTelvaDorUserLoggedIn
        ),
        latestAppSettings
      )
    }
  }

  // Handle the edit button being pressed in the drawer header
  private val editCallback by lazy {
    object : ListItemClickCallback<Boolean> {
      /**
       * Only true turns editing on. False and null both turn it off and call
       * reorderFinishCallback, and the rebuild below then runs either way.
       */
      override fun onClick(data: Boolean?) {
        when {
        // If being edited, enabled editing, else disable editing
          data == true -> setEditingEnabled()
          else -> {
            setEditingDisabled()
            reorderFinishCallback.onComplete()
          }
        }
        // Build a new set of models and submit to view
        setData(
          latestData,
          latestSelectedProfile,
          HomeProfilesFlags(
            shouldShowAddCurrent = latestShouldShowAddCurrent,
            shouldShowNewLabel = latestShowNewLabel,
            isUserSubscribed = isUserSubscribed,
            isTelvaDorUserLoggedIn = isTelvaDorUserLoggedIn
          ),
          latestAppSettings
        )
      }
    }
  }

  // Handle the deletion of an item in the drawer
  private val deleteCallback by lazy {
    // Passes the profile type and id on to deleteItemsCallback, then checks latestData as it was
    // at the last build. With exactly 2 profiles, edit mode is cleared. Nothing is rebuilt here,
    // so the cleared flag shows only at the next setData.
    object : List2ItemClickCallback<ProfileType, Long> {
      override fun onClick(data1: ProfileType, data2: Long) {
        deleteItemsCallback.onClick(data1, data2)
        // Once there are two items are present, close the edit mode
        if (latestData?.size == 2) {
          setEditingDisabled()
        }
      }
    }
  }

  /**
   * True only for a LOCATION profile when latestData holds exactly one LOCATION profile, and a
   * null latestData gives false. For example, with two LOCATION profiles, both rows get false.
   */
  private fun isLastLocationProfile(profile: Profile): Boolean =
    profile.type == ProfileType.LOCATION && latestData?.filter { it.type == ProfileType.LOCATION }?.size == 1

  /**
   * settingsCallback receives one of these values to identify which settings row was clicked.
   */
  enum class SettingsType {
    FEEDBACK,
    WHATS_NEW,
    PRIVACY,
    IMPRESSUM,
    DARK_MODE,
    MONTHLY_LOG,
    PREMIUM,
    ALERT,
    PRIVACY_MANAGER,
    VERSION_NAME,
    TELVADOR,
    TELVADOR_DASHBOARD
  }
}
