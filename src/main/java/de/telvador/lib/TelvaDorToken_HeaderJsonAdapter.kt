/*
 * Converts a TelvaDorToken.Header to and from a JSON object whose only known field is the string
 * "alg", using Moshi. fromJson matches alg by index, skips every other name together with its
 * value, and fails if alg is null or absent. toJson writes alg alone, so other fields in the input
 * are not kept.
 */
package de.telvador.lib

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TelvaDorToken_HeaderJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TelvaDorToken.Header>() {
    /**
     * Index 0 is "alg", the only branch in fromJson besides -1 for unknown names.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("alg")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "alg")

    /**
     * 45 equals 21 for "GeneratedJsonAdapter(", 23 for "TelvaDorToken.Header" and 1 for ')'.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("TelvaDorToken.Header").append(')')
    }

    override fun fromJson(reader: JsonReader): TelvaDorToken.Header {
        var _reader = reader
        var alg: String? = null
        _reader.beginObject()
        while (_reader.hasNext()) {
            when (_reader.selectName(options)) {
                // A JSON null for alg throws at once; a repeated alg keeps the last value read.
                0 -> alg = stringAdapter.fromJson(_reader) ?: throw Util.unexpectedNull("alg",
                        "alg", _reader)
                -1 -> {
                    // Unknown name, skip it.
                    _reader.skipName()
                    // skipValue drops the whole value, so nested objects under unknown names are
                    // passed over.
                    _reader.skipValue()
                }
            }
        }
        _reader.endObject()
        // Built only after endObject has consumed the closing brace; an alg never seen throws
        // missingProperty instead.
        return TelvaDorToken.Header(
            alg = alg ?: throw Util.missingProperty("alg", "alg", _reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TelvaDorToken.Header?) {
        // Null input throws; a nullable value must go through nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("alg")
        stringAdapter.toJson(writer, value_.alg)
        writer.endObject()
    }
}
