package com.raltatia

import org.json.JSONObject

/** Turns a value into JSON through the mapper given for its type. */
object JsonMapper {
    fun toJson(mapper: MeasurementConfigMapper, value: MeasurementConfig): JSONObject = mapper.toJson(value)
}
