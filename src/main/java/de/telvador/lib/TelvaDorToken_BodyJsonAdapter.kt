/*
 * Converts a TelvaDorToken.Body to and from a JSON object with the fields auth, plans, aud, iat
 * and exp, using Moshi. Field names are matched by index through the Options table. Each value is
 * read or written by one of four adapters obtained once from the Moshi instance, and iat and exp
 * share the Long adapter. fromJson gathers values into nullable locals and builds the Body only
 * after endObject, so it fails on any field that is null or absent. toJson writes all five fields
 * in the same order as the table.
 */
package de.telvador.lib

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TelvaDorToken_BodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TelvaDorToken.Body>() {
    /**
     * Indices 0 to 4 follow this order and must stay in step with the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("auth", "plans", "aud", "iat",
            "exp")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "auth")

    /**
     * Built with Types.newParameterizedType so the lookup asks for List<String> rather than a raw
     * List.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java,
            String::class.java), emptySet(), "plans")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "aud")

    /**
     * Shared by iat and exp, so any change to it affects both fields.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
            "iat")

    /**
     * 43 equals 21 for "GeneratedJsonAdapter(", 21 for "TelvaDorToken.Body" and 1 for ')'.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("TelvaDorToken.Body").append(')')
    }

    override fun fromJson(reader: JsonReader): TelvaDorToken.Body {
        var _reader = reader
        var auth: Boolean? = null
        var plans: List<String>? = null
        var aud: String? = null
        var iat: Long? = null
        var exp: Long? = null
        _reader.beginObject()
        while (_reader.hasNext()) {
            when (_reader.selectName(options)) {
                // A JSON null for any known field throws immediately rather than counting as
                // absent; if a name appears twice, the later value wins.
                0 -> auth = booleanAdapter.fromJson(_reader) ?: throw
                        Util.unexpectedNull("auth", "auth", _reader)
                1 -> plans = listOfStringAdapter.fromJson(_reader) ?: throw
                        Util.unexpectedNull("plans", "plans", _reader)
                2 -> aud = stringAdapter.fromJson(_reader) ?: throw
                        Util.unexpectedNull("aud", "aud", _reader)
                3 -> iat = longAdapter.fromJson(_reader) ?: throw
                        Util.unexpectedNull("iat", "iat", _reader)
                4 -> exp = longAdapter.fromJson(_reader) ?: throw
                        Util.unexpectedNull("exp", "exp", _reader)
                -1 -> {
                    // Unknown name, skip it.
                    _reader.skipName()
                    // skipValue drops the whole value, including nested arrays or objects, so
                    // unknown fields never break the loop.
                    _reader.skipValue()
                }
            }
        }
        _reader.endObject()
        // The missing checks run in the order auth, plans, aud, iat, exp, so only the first absent
        // field is reported; for example, {"auth":true} fails on plans.
        return TelvaDorToken.Body(
            auth = auth ?: throw Util.missingProperty("auth", "auth", _reader),
            plans = plans ?: throw Util.missingProperty("plans", "plans", _reader),
            aud = aud ?: throw Util.missingProperty("aud", "aud", _reader),
            iat = iat ?: throw Util.missingProperty("iat", "iat", _reader),
            exp = exp ?: throw Util.missingProperty("exp", "exp", _reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TelvaDorToken.Body?) {
        // Null input is rejected here; a nullable value needs the nullSafe wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Fields are written in table order, and all five are always present, so the output reads
        // back through fromJson without skipped names.
        writer.beginObject()
        writer.name("auth")
        booleanAdapter.toJson(writer, value_.auth)
        writer.name("plans")
        listOfStringAdapter.toJson(writer, value_.plans)
        writer.name("aud")
        stringAdapter.toJson(writer, value_.aud)
        writer.name("iat")
        longAdapter.toJson(writer, value_.iat)
        writer.name("exp")
        longAdapter.toJson(writer, value_.exp)
        writer.endObject()
    }
}
