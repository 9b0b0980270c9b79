/*
 * Converts a MultiResultItem to and from JSON: the parent serializer handles the shared fields,
 * and the injected CoreResultItem serializer reads each nested result. Nested results sit under
 * CORE_RESULT_ITEMS. On read, that key must hold array text whose elements are JSON object
 * strings.
 */
package com.raltatia

import org.json.JSONArray
import org.json.JSONObject

class CoreResultsMapper(
        private val coreResultItemMapper: JsonSerializer<CoreResultItem>) : JsonSerializer<MultiResultItem>() {

    override fun fromJson(jsonObject: JSONObject): MultiResultItem =
            super.fromJson(jsonObject).run {
                (jsonObject.getNullableString("CORE_RESULT_ITEMS")?.let {
                    val coreResultsJsonArray = JSONArray(it)
                    mutableListOf<CoreResultItem>().apply {
                        (0 until coreResultsJsonArray.length()).forEach {
                            coreResultsJsonArray.getString(it).let { currentItem ->
                                JSONObject(currentItem).run {
                                    add(coreResultItemMapper.fromJson(this) as CoreResultItem)
                                }
                            }
                        }
                    }
                } ?: run {
                    // Without CORE_RESULT_ITEMS, the whole object is read as a single core result,
                    // which gives a one-element list that shares the parent's fields.
                    mutableListOf(coreResultItemMapper.fromJson(jsonObject) as CoreResultItem)
                }).let { coreResultList ->
                    MultiResultItem(id, taskId, taskName, jobType, dataEndpoint, timeOfResult, coreResultList)
                }
            }

    override fun toJson(input: MultiResultItem): JSONObject =
            super.toJson(input).apply {
                JSONArray().also { array ->
                    input.results.forEach {
                        // Each nested result serializes itself through its own toJson, not through
                        // coreResultItemMapper.
                        it.toJson().run {
                            array.put(this)
                        }
                    }
                }.run {
                    put("CORE_RESULT_ITEMS", this)
                }
            }
}
