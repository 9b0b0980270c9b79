/*
 * Contract for turning byte arrays into strings and back, non-null both ways.
 */
package com.raltatia;

import org.jetbrains.annotations.NotNull;

public interface ByteStringCodec {
  @NotNull String encode(@NotNull byte[] bytes);

  @NotNull byte[] decode(@NotNull String str);
}
