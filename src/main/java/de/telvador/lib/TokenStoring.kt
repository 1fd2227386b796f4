/*
 * Contract for saving, loading and deleting an AppAuth authorization state.
 */
package de.telvador.lib

import net.openid.appauth.AuthState

internal interface TokenStoring {

    fun storeAuthState(authState: AuthState)
    fun retrieveAuthState(): AuthState?
    fun deleteAuthState()
}
