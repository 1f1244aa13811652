/*
 * Fallback error handler that supplies no error view (it returns null) and does nothing on
 * destroy.
 */
package com.calbetra.agileplugin.context;

import android.app.Activity;
import android.view.View;

final class DefaultErrorHandler implements ErrorHandlers.ErrorHandler {
    @Override
    public View createErrorView(Activity activity) {
        return null;
    }

    @Override
    public void onDestroy(Activity activity) {
        //donothing
    }
}
