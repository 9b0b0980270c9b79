package com.raltatia

/** The task list of an unconfigured SDK: none, so nothing is measured before a config arrives. */
object TaskItemDefaults {
    @JvmField
    val DEFAULT_TASK_ITEMS: List<TaskItemConfig> = emptyList()
}
