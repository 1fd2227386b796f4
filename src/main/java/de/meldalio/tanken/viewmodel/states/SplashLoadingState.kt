/*
 * Sealed set of loading outcomes, so an exhaustive `when` over it must handle all four cases.
 */
package de.meldalio.tanken.viewmodel.states

import de.meldalio.tanken.service.model.Profile

sealed interface SplashLoadingState {
    /**
     * The only outcome that carries data, the list of profiles.
     */
    data class ContinueStartupProcess(val profiles: List<Profile>): SplashLoadingState
    data object ShowWrongDataError: SplashLoadingState
    data object StartUpdateActivity: SplashLoadingState
    data object Idle: SplashLoadingState
}
