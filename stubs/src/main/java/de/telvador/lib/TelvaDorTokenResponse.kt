// Stand-in for the TelvaDor sign-in SDK, which is not served; only the members this project calls.
package de.telvador.lib

class TelvaDorTokenResponse(val telvaDorToken: String)
