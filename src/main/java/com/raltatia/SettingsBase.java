package com.raltatia;

/**
 * Base of the SDK's settings; DefaultSettings is its final, concrete form.
 */
public abstract class SettingsBase {}
