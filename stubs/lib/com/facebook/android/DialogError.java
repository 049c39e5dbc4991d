// Stand-in for the old Facebook SDK's DialogError (Facebook's sign-in service, not served).
package com.facebook.android;

public class DialogError extends Throwable {
    public DialogError(String message) {
        super(message);
    }
}
