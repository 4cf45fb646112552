/*
 * Handles errors from the Webim SDK: fatal errors are logged at error level and non-fatal ones at
 * warning level, both under the tag "PushRemove". It also gathers static one-line helpers that
 * read or write Android graphics and configuration fields (Configuration.colorMode, Bitmap
 * configs, named color spaces, preferred decode color space) and cast objects to
 * ImageDecoder.Source or OnBackInvokedDispatcher. These helpers keep no state.
 */
package app.mobile;

import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.util.Base64;
import android.util.Log;
import android.window.OnBackInvokedDispatcher;

import com.google.firebase.installations.FirebaseInstallationsRegistrar;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;

import ru.webim.android.sdk.FatalErrorHandler;
import ru.webim.android.sdk.NotFatalErrorHandler;
import ru.webim.android.sdk.WebimError;

public final class ServiceCallbackDispatcher implements NotFatalErrorHandler, FatalErrorHandler {
    public final int kind;

    public ServiceCallbackDispatcher(int i) {
        this.kind = i;
    }

    /**
     * Reads Configuration.colorMode; setColorMode below writes the same field.
     */
    public static int getColorMode(Configuration configuration) {
        return configuration.colorMode;
    }

    public static Bitmap.Config getHardwareConfig() {
        return Bitmap.Config.HARDWARE;
    }

    public static ColorSpace.Named getDisplayP3() {
        return ColorSpace.Named.DISPLAY_P3;
    }

    /**
     * Unchecked cast: an object of any other type throws ClassCastException.
     */
    public static ImageDecoder.Source asImageDecoderSource(Object o) {
        return (ImageDecoder.Source) o;
    }

    public static OnBackInvokedDispatcher asOnBackInvokedDispatcher(Object o) {
        return (OnBackInvokedDispatcher) o;
    }

    public static void setColorMode(Configuration configuration, int colorMode) {
        configuration.colorMode = colorMode;
    }

    /**
     * Sets the color space that BitmapFactory uses when decoding with these options.
     */
    public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace inPreferredColorSpace) {
        options.inPreferredColorSpace = inPreferredColorSpace;
    }

    public static Bitmap.Config getRgbaF16Config() {
        return Bitmap.Config.RGBA_F16;
    }

    public static ColorSpace.Named getSrgb() {
        return ColorSpace.Named.SRGB;
    }

    @Override // ru.webim.android.sdk.FatalErrorHandler
    public final void onError(WebimError error) {
        Log.e("PushRemove", "Критическая ошибка: " + error.getErrorString());
    }

    @Override // ru.webim.android.sdk.NotFatalErrorHandler
    public final void onNotFatalError(WebimError error) {
        Log.w("PushRemove", "Некритическая ошибка: " + error.getErrorString());
    }
}
