/*
 * Uses SettingsBase as is, with no overrides or added members.
 */
package com.raltatia;

public final class DefaultSettings extends SettingsBase {}
