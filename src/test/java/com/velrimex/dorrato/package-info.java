/**
 * The app's tests share one Robolectric sandbox (the engine's JNI library loads into one class
 * loader per JVM), drawn with real pixels for the start's PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.velrimex.dorrato;

import org.robolectric.annotation.GraphicsMode;
