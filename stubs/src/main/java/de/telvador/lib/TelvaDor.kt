// Stand-in for the TelvaDor sign-in SDK, which is not served; only the members this project calls.
// No sign-in server is reachable: the user is never signed in unless a test's own call hands in a token.
package de.telvador.lib

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import com.squareup.moshi.Moshi
import org.json.JSONObject
import java.io.InputStream
import java.util.Base64
import java.util.concurrent.CopyOnWriteArraySet

class TelvaDor private constructor(private val clientId: String?, private val configurationError: Throwable?) {

    class Builder {
        private var configurationFile: InputStream? = null

        fun context(context: Context): Builder = this

        fun configurationFile(configurationFile: InputStream): Builder {
            this.configurationFile = configurationFile
            return this
        }

        /** The configuration is JSON with the OAuth "client_id" that tokens must be issued for. */
        fun build(): TelvaDor = try {
            val json = configurationFile!!.use { it.readBytes().toString(Charsets.UTF_8) }
            TelvaDor(JSONObject(json).getString("client_id"), null)
        } catch (e: Exception) {
            TelvaDor(null, e)
        }
    }

    interface Observer {
        fun onNewState(state: State)
    }

    interface AuthenticationCallback {
        fun onSuccess(state: State)
        fun onFailure(exception: Throwable)
    }

    sealed class State {
        object Initializing : State()
        object Unauthenticated : State()
        class Authenticated(val hasValidSubscription: Boolean) : State()
        class Error(val exception: Throwable) : State()
    }

    @Volatile
    var state: State = State.Initializing
        private set

    private val observers = CopyOnWriteArraySet<Observer>()
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        mainHandler.post { initialize() }
    }

    /** No token is stored, so a readable configuration leads to Unauthenticated. */
    private fun initialize() {
        setState(configurationError?.let { State.Error(it) } ?: State.Unauthenticated)
    }

    private fun setState(newState: State) {
        state = newState
        observers.forEach { it.onNewState(newState) }
    }

    fun registerObserver(observer: Observer) {
        observers.add(observer)
    }

    fun unregisterObserver(observer: Observer) {
        observers.remove(observer)
    }

    fun recoverFromError() {
        if (state is State.Error) {
            state = State.Initializing
            mainHandler.post { initialize() }
        }
    }

    fun logout() {
        setState(State.Unauthenticated)
    }

    /** There is no sign-in page whose result could come back. */
    fun registerActivityResultLauncher(activity: ComponentActivity) {
    }

    fun authenticate(context: Context, callback: AuthenticationCallback) {
        mainHandler.post { callback.onFailure(IllegalStateException("No TelvaDor sign-in server is reachable")) }
    }

    /**
     * For tests: signs in with a token response as the sign-in server returns it. The subscription
     * is valid only if the token grants access, names a plan, was issued for this client and has
     * not expired.
     */
    fun signInWithTokenResponse(tokenResponseJson: String): State {
        val newState = try {
            val moshi = Moshi.Builder().build()
            val token = TelvaDorTokenResponseJsonAdapter(moshi).fromJson(tokenResponseJson)!!.telvaDorToken
            val parts = token.split('.')
            TelvaDorToken_HeaderJsonAdapter(moshi).fromJson(decode(parts[0]))
            val body = TelvaDorToken_BodyJsonAdapter(moshi).fromJson(decode(parts[1]))!!
            State.Authenticated(
                body.auth && body.plans.isNotEmpty() && body.aud == clientId &&
                    body.exp > System.currentTimeMillis() / 1000
            )
        } catch (e: Exception) {
            State.Error(e)
        }
        setState(newState)
        return newState
    }

    private fun decode(part: String): String = String(Base64.getUrlDecoder().decode(part), Charsets.UTF_8)
}
