/*
 * One callback that hands a RecoverableSecurityException to a listener for handling.
 */
package com.gallanex.callback;

import android.app.RecoverableSecurityException;

public interface RecoverableErrorListener {
    void onRecoverableError(RecoverableSecurityException exception);
}
