/*
 * Polls the TelvaDor state, retrying once a second through the activity while it is Initializing
 * or an Error and the counter is below 4, then assigns the state.
 */
package de.meldalio.tanken.view.ui

import de.telvador.lib.TelvaDor
import de.meldalio.tanken.helpers.ConsentAndCPHelper
import kotlinx.coroutines.delay

class TelvaDorSubCheck(private val retryCounter : Int, private val activity: HomeActivity) {
    suspend fun run() {
        // A null state ends the check without assigning anything.
        val telvaDorState = ConsentAndCPHelper.getTelvaDorState() ?: return
        val currentRetry = retryCounter
        // retry while telvador is still initializing or has failed
        if ((telvaDorState == TelvaDor.State.Initializing || telvaDorState::class == TelvaDor.State.Error::class)
            && currentRetry < 4
        ) {
            delay(1000)

            activity.telvaDorSubCheck(currentRetry + 1)
        } else {
            ConsentAndCPHelper.assignTelvaDorState()
        }
    }
}
