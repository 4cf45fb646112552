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

import aead.AeadVariant;
import aead.AesEaxParameters;
import aead.AesEaxSerialization;
import aead.AesGcmParameters;
import aead.AesGcmSerialization;
import aead.AesGcmSivParameters;
import aead.AesGcmSivSerialization;
import aead.ChaCha20Poly1305Key;
import aead.ChaCha20Poly1305Serialization;
import aead.XChaCha20Poly1305Key;
import aead.XChaCha20Poly1305Serialization;
import builders.MultiBuilder;
import bytes.SecretBytes;
import component.ComponentFactory;
import container.RefundViewHolder;
import key.CryptoKey;
import persistence.StoreFunction;
import proto.AesEaxKeyProto;
import proto.AesGcmKeyProto;
import proto.AesGcmSivKeyProto;
import proto.ChaCha20Poly1305KeyProto;
import proto.OutputPrefixType;
import proto.XChaCha20Poly1305KeyProto;
import provider.ValueProvider;
import ru.webim.android.sdk.FatalErrorHandler;
import ru.webim.android.sdk.NotFatalErrorHandler;
import ru.webim.android.sdk.WebimError;
import scan.ScanActivityResult;
import scheduling.PriorityMapping;
import supply.DefaultValueFactory;
import transport.TransportContext;

/**
 * One class serves several callback interfaces; kind, fixed at construction, selects the behaviour
 * in a and apply.
 */
public final class ServiceCallbackDispatcher implements NotFatalErrorHandler, FatalErrorHandler,
        com.google.crypto.tink.internal.e_2, StoreFunction, ValueProvider, ComponentFactory {
    public final int kind;

    public ServiceCallbackDispatcher(int i) {
        this.kind = i;
    }

    /**
     * These helpers read or write platform members added in API 26 (ImageDecoder in 28,
     * OnBackInvokedDispatcher in 33); call them only after a matching Build.VERSION.SDK_INT check.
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
     * Plain casts: an object of another type throws ClassCastException.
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

    public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace inPreferredColorSpace) {
        options.inPreferredColorSpace = inPreferredColorSpace;
    }

    public static Bitmap.Config getRgbaF16Config() {
        return Bitmap.Config.RGBA_F16;
    }

    public static ColorSpace.Named getSrgb() {
        return ColorSpace.Named.SRGB;
    }

    /**
     * Turns serialized key data into a key object. Kind 11 parses AES-EAX, 12 AES-GCM, 13
     * AES-GCM-SIV, 14 ChaCha20-Poly1305, and any other kind XChaCha20-Poly1305.
     */
    @Override // com.google.crypto.tink.internal.e_2
    public final CryptoKey a(com.google.crypto.tink.internal.v_2 keyData) throws GeneralSecurityException {
        switch (this.kind) {
            case 11:
                // A wrong type URL throws IllegalArgumentException, not GeneralSecurityException,
                // so callers catching only the latter will not see it.
                if (!((String) keyData.a).equals("type.googleapis.com/google.crypto.tink.AesEaxKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesEaxParameters.parseParameters");
                }
                try {
                    AesEaxKeyProto keyProto = AesEaxKeyProto.parseFrom((com.google.crypto.tink.shaded.protobuf.h) keyData.d,
                            com.google.crypto.tink.shaded.protobuf.o_2.a());
                    // Only format version 0 is understood; any other version is refused.
                    if (keyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    // Key length in bytes: 16, 24 or 32 select AES-128, AES-192 or AES-256.
                    int size = keyProto.getKeyValue().size();
                    if (size != 16 && size != 24 && size != 32) {
                        throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", Integer.valueOf(size)));
                    }
                    int ivSize = keyProto.getParams().getIvSize();
                    // EAX takes a 12- or 16-byte IV from the stored parameters; the tag is always
                    // 16 bytes.
                    if (ivSize != 12 && ivSize != 16) {
                        throw new GeneralSecurityException(String.format("Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes", Integer.valueOf(ivSize)));
                    }
                    AeadVariant variant = AesEaxSerialization.toVariant((OutputPrefixType) keyData.f);
                    AesEaxParameters parameters = new AesEaxParameters(size, ivSize, 16, variant);
                    MultiBuilder builder = new MultiBuilder('\0', 22);
                    builder.payload = null;
                    builder.option = null;
                    builder.parameters = parameters;
                    SecretBytes secret = SecretBytes.copyFrom(keyProto.getKeyValue().j());
                    builder.payload = new ScanActivityResult(5, secret);
                    builder.option = (Integer) keyData.b;
                    return builder.buildAesEaxKey();
                } catch (com.google.crypto.tink.shaded.protobuf.g0_2 unused) {
                    throw new GeneralSecurityException("Parsing AesEaxcKey failed");
                }
            case 12:
                if (!((String) keyData.a).equals("type.googleapis.com/google.crypto.tink.AesGcmKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesGcmParameters.parseParameters");
                }
                try {
                    AesGcmKeyProto keyProto2 = AesGcmKeyProto.parseFrom((com.google.crypto.tink.shaded.protobuf.h) keyData.d,
                            com.google.crypto.tink.shaded.protobuf.o_2.a());
                    if (keyProto2.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    int size2 = keyProto2.getKeyValue().size();
                    if (size2 != 16 && size2 != 24 && size2 != 32) {
                        throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", Integer.valueOf(size2)));
                    }
                    AeadVariant variant2 = AesGcmSerialization.toVariant((OutputPrefixType) keyData.f);
                    // GCM reads no IV setting from the key: the IV is fixed at 12 bytes and the
                    // tag at 16.
                    AesGcmParameters parameters2 = new AesGcmParameters(size2, 12, 16, variant2);
                    MultiBuilder builder2 = new MultiBuilder('\0', 23);
                    builder2.payload = null;
                    builder2.option = null;
                    builder2.parameters = parameters2;
                    SecretBytes secret2 = SecretBytes.copyFrom(keyProto2.getKeyValue().j());
                    builder2.payload = new ScanActivityResult(5, secret2);
                    builder2.option = (Integer) keyData.b;
                    return builder2.buildAesGcmKey();
                } catch (com.google.crypto.tink.shaded.protobuf.g0_2 unused2) {
                    throw new GeneralSecurityException("Parsing AesGcmKey failed");
                }
            case 13:
                if (!((String) keyData.a).equals("type.googleapis.com/google.crypto.tink.AesGcmSivKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesGcmSivParameters.parseParameters");
                }
                try {
                    AesGcmSivKeyProto keyProto3 = AesGcmSivKeyProto.parseFrom((com.google.crypto.tink.shaded.protobuf.h) keyData.d,
                            com.google.crypto.tink.shaded.protobuf.o_2.a());
                    if (keyProto3.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    int size3 = keyProto3.getKeyValue().size();
                    // GCM-SIV accepts only 16- or 32-byte keys; 24 bytes is refused, unlike EAX
                    // and GCM.
                    if (size3 != 16 && size3 != 32) {
                        throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte and 32-byte AES keys are supported", Integer.valueOf(size3)));
                    }
                    AeadVariant variant3 = AesGcmSivSerialization.toVariant((OutputPrefixType) keyData.f);
                    AesGcmSivParameters parameters3 = new AesGcmSivParameters(size3, variant3);
                    MultiBuilder builder3 = new MultiBuilder('\0', 24);
                    builder3.payload = null;
                    builder3.option = null;
                    builder3.parameters = parameters3;
                    SecretBytes secret3 = SecretBytes.copyFrom(keyProto3.getKeyValue().j());
                    builder3.payload = new ScanActivityResult(5, secret3);
                    builder3.option = (Integer) keyData.b;
                    return builder3.buildAesGcmSivKey();
                } catch (com.google.crypto.tink.shaded.protobuf.g0_2 unused3) {
                    throw new GeneralSecurityException("Parsing AesGcmSivKey failed");
                }
            case 14:
                if (!((String) keyData.a).equals("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key")) {
                    throw new IllegalArgumentException("Wrong type URL in call to ChaCha20Poly1305Parameters.parseParameters");
                }
                try {
                    ChaCha20Poly1305KeyProto keyProto4 = ChaCha20Poly1305KeyProto.parseFrom((com.google.crypto.tink.shaded.protobuf.h) keyData.d,
                            com.google.crypto.tink.shaded.protobuf.o_2.a());
                    // Only the version is checked at this step; there are no size parameters to
                    // build.
                    if (keyProto4.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    AeadVariant variant4 = ChaCha20Poly1305Serialization.toVariant((OutputPrefixType) keyData.f);
                    SecretBytes secret4 = SecretBytes.copyFrom(keyProto4.getKeyValue().j());
                    return ChaCha20Poly1305Key.create(variant4, new ScanActivityResult(5, secret4), (Integer) keyData.b);
                } catch (com.google.crypto.tink.shaded.protobuf.g0_2 unused4) {
                    throw new GeneralSecurityException("Parsing ChaCha20Poly1305Key failed");
                }
            default:
                if (!((String) keyData.a).equals("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key")) {
                    throw new IllegalArgumentException("Wrong type URL in call to XChaCha20Poly1305Parameters.parseParameters");
                }
                try {
                    XChaCha20Poly1305KeyProto keyProto5 = XChaCha20Poly1305KeyProto.parseFrom((com.google.crypto.tink.shaded.protobuf.h) keyData.d,
                            com.google.crypto.tink.shaded.protobuf.o_2.a());
                    if (keyProto5.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    // Same handling as ChaCha20-Poly1305, keyed to the XChaCha20 type URL.
                    AeadVariant variant5 = XChaCha20Poly1305Serialization.toVariant((OutputPrefixType) keyData.f);
                    SecretBytes secret5 = SecretBytes.copyFrom(keyProto5.getKeyValue().j());
                    return XChaCha20Poly1305Key.create(variant5, new ScanActivityResult(5, secret5), (Integer) keyData.b);
                } catch (com.google.crypto.tink.shaded.protobuf.g0_2 unused5) {
                    throw new GeneralSecurityException("Parsing XChaCha20Poly1305Key failed");
                }
        }
    }

    /**
     * Kind 18 loads the distinct transport contexts that have events; any other kind treats o as a
     * Cursor and reports whether it has rows.
     */
    @Override // persistence.StoreFunction
    public final Object apply(Object o) {
        switch (this.kind) {
            case 18:
                {
                    Cursor cursor = ((SQLiteDatabase) o)
                            .rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                            new String[0]);
                    ArrayList list;
                    try {
                        list = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            MultiBuilder builder = TransportContext.builder();
                            // Column indexes follow the SELECT list: 1 backend_name, 2 priority, 3
                            // extras; _id at 0 is not read.
                            builder.setBackendName(cursor.getString(1));
                            builder.option = PriorityMapping.valueOf(cursor.getInt(2));
                            String extras = cursor.getString(3);
                            // extras is stored as Base64 text; flag 0 is Base64.DEFAULT. A null
                            // column stays null instead of being decoded.
                            builder.payload = extras == null ? null : Base64.decode(extras, 0);
                            list.add(builder.build());
                        }
                    } finally {
                        // Closed in finally so a failing row build does not leak the cursor.
                        cursor.close();
                    }
                    return list;
                }
            default:
                // The cursor is not closed here; the caller keeps ownership.
                return ((Cursor) o).getCount() > 0;
        }
    }

    @Override // component.ComponentFactory
    public final Object create(RefundViewHolder refund_viewHolder) {
        return FirebaseInstallationsRegistrar.a(refund_viewHolder);
    }

    @Override // provider.ValueProvider
    public final Object get() {
        return DefaultValueFactory.create();
    }

    /**
     * Fatal errors log at error level and non-fatal ones at warning level, both under the
     * "PushRemove" tag.
     */
    @Override // ru.webim.android.sdk.FatalErrorHandler
    public final void onError(WebimError error) {
        Log.e("PushRemove", "Критическая ошибка: " + error.getErrorString());
    }

    @Override // ru.webim.android.sdk.NotFatalErrorHandler
    public final void onNotFatalError(WebimError error) {
        Log.w("PushRemove", "Некритическая ошибка: " + error.getErrorString());
    }
}
