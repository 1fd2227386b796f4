/*
 * Reads and writes a TelvaDorTokenResponse as a JSON object with the single string field
 * "telvador_token", using Moshi. The Options table lets selectName match that name by index. One
 * String adapter, obtained from the Moshi instance at construction, converts the value in both
 * directions. fromJson rejects a null or absent token, while toJson always writes the field.
 */
package de.telvador.lib

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TelvaDorTokenResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TelvaDorTokenResponse>() {
    /**
     * Index order must match the when branches below: 0 is "telvador_token", read into
     * telvaDorToken.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("telvador_token")

    /**
     * The adapter is looked up once when this adapter is built, and the third argument labels the
     * property for Moshi's error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(),
        "telvaDorToken"
    )

    /**
     * The 46 is only an initial buffer capacity, and the result is
     * "GeneratedJsonAdapter(TelvaDorTokenResponse)".
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("TelvaDorTokenResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): TelvaDorTokenResponse {
        var _reader = reader
        var telvaDorToken: String? = null
        _reader.beginObject()
        while (_reader.hasNext()) {
            when (_reader.selectName(options)) {
                // A JSON null here throws at once rather than counting as absent; if the name
                // appears twice, the later value wins.
                0 -> telvaDorToken = stringAdapter.fromJson(_reader) ?: throw
                        Util.unexpectedNull("telvaDorToken", "telvador_token", _reader)
                -1 -> {
                    // Unknown name, skip it.
                    _reader.skipName()
                    // Both calls are needed: skipName consumes the unmatched name and skipValue
                    // its whole value, nested or not, so the loop stays on the next name.
                    _reader.skipValue()
                }
            }
        }
        _reader.endObject()
        // A token never seen in the object throws missingProperty, so any returned response holds
        // a non-null token.
        return TelvaDorTokenResponse(
            telvaDorToken = telvaDorToken ?: throw
                    Util.missingProperty("telvaDorToken", "telvador_token", _reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TelvaDorTokenResponse?) {
        // Null input is rejected; writing a nullable value needs the nullSafe wrapper named in the
        // message.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("telvador_token")
        stringAdapter.toJson(writer, value_.telvaDorToken)
        writer.endObject()
    }
}
