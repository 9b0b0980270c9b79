package com.velrimex.dorrato;

import android.util.Log;

import com.usercentrics.sdk.UsercentricsError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The consent service failed to start: logged; no SDK is started without consent. */
final class ConsentErrorCallback implements Function1<UsercentricsError, Unit> {
    @Override
    public final Unit invoke(UsercentricsError error) {
        Log.e("Usercentrics", "not ready: " + error.getMessage());
        return Unit.INSTANCE;
    }
}
