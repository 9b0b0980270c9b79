package com.raltatia

import com.raltatia.sdk.data.trigger.TriggerType

/**
 * A condition a task waits for before it runs (execution trigger) or that stops it (interruption
 * trigger). Its [notifier], its data source, tells the scheduler, through its listener, when the condition may have
 * changed.
 */
abstract class Trigger(val notifier: BaseNotifier) {
    abstract val triggerType: TriggerType

    /** Whether the trigger takes part in the checks at all. */
    open fun isEnabled(): Boolean = true

    /** Whether the condition holds now; an event trigger holds when its data source reports it. */
    open fun isConditionMet(): Boolean = true

    override fun equals(other: Any?): Boolean = other is Trigger && other.triggerType == triggerType

    override fun hashCode(): Int = triggerType.hashCode()

    override fun toString(): String = "Trigger($triggerType)"
}
