package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * A task id in a list of ids; it is written to and read from JSON as the bare number.
 */
@JsonAdapter(RealmLong.Adapter::class)
class RealmLong(var value: Long = 0) {

    class Adapter : TypeAdapter<RealmLong>() {
        override fun write(out: JsonWriter, item: RealmLong?) {
            // A null item is written as JSON null, not 0.
            if (item == null) out.nullValue() else out.value(item.value)
        }

        /**
         * Expects a number; a quoted number is parsed, while a JSON null throws.
         */
        override fun read(reader: JsonReader): RealmLong = RealmLong(reader.nextLong())
    }
}
