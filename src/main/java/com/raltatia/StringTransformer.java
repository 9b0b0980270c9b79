/*
 * Single-method contract that maps one string to another.
 */
package com.raltatia;

public interface StringTransformer {
  String transform(String str);
}
