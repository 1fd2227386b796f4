// Stand-in for the TelvaDor sign-in SDK, which is not served; only the members this project calls.
package de.telvador.lib

class TelvaDorToken {
    class Header(val alg: String)

    class Body(val auth: Boolean, val plans: List<String>, val aud: String, val iat: Long, val exp: Long)
}
