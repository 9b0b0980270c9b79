package com.raltatia;

/**
 * Notifier that adds no behaviour of its own to the base class.
 */
public final class EmptyHandler extends BaseNotifier {

}
