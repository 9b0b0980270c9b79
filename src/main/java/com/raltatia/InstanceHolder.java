package com.raltatia;

/**
 * Holds a shared instance
 */
public class InstanceHolder {
  /**
   * Static and mutable; null until some caller assigns it.
   */
  public static InstanceHolder instance;
}
