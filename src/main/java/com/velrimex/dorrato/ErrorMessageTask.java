/*
 * When run, reports its stored message through ActivityMain.handleFatalError, together with a new
 * Exception that has no message.
 */
package com.velrimex.dorrato;

final class ErrorMessageTask implements Runnable {
    final String message;

    ErrorMessageTask(String message) {
        this.message = message;
    }

    @Override
    public final void run() {
        ActivityMain.instance.handleFatalError(this.message, new Exception());
    }
}
