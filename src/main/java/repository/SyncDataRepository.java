/*
 * Warms Glide's disk cache with bank logos. It reads the sub or QR bank list held by
 * CacheDataRepository and parses it with ChatSessionRegistry and the shared Gson. Each logo is
 * requested at original size into a PreloadTarget, so nothing is displayed. When no list is
 * cached, or parsing gives null, the method returns without requesting anything. Both methods
 * follow the same steps and differ only in the cache key they read.
 */
package repository;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineDispatcher;

import api.QrApi;

import registry.ChatSessionRegistry;

import sbp.payments.sdk.data.entity.BankInfoData;
import sbp.payments.sdk.data.entity.CacheKey;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.PreloadTarget;
import com.bumptech.glide.request.target.Target;

import kotlin.Result;
import kotlin.ResultKt;

import com.google.gson.Gson;

public final class SyncDataRepository {
    public final Context context;
    public final QrApi requestManager;
    public final CacheDataRepository cacheRepository;
    public final CoroutineDispatcher cacheStore;
    public final Gson gson;

    public SyncDataRepository(Context context, QrApi requestManager, CacheDataRepository cacheRepository, CoroutineDispatcher cacheStore, Gson gson) {
        this.context = context;
        this.requestManager = requestManager;
        this.cacheRepository = cacheRepository;
        this.cacheStore = cacheStore;
        this.gson = gson;
    }

    public final void cacheSubLogos() {
        // DiskCacheStrategy.DATA writes the unmodified downloaded data to disk, so later loads of
        // the same URL can decode it without downloading it again.
        RequestOptions cacheOptions = (RequestOptions)(new RequestOptions()).diskCacheStrategy(DiskCacheStrategy.DATA);
        Intrinsics.checkNotNullExpressionValue(cacheOptions, "diskCacheStrategyOf(...)");
        CacheKey key = CacheKey.SUB_BANKS;
        String subBanksJson = this.cacheRepository.load(key);
        if (subBanksJson != null) {
            Iterable subBanks = ChatSessionRegistry.parseBanks(subBanksJson, this.gson);
            if (subBanks != null) {
                for (BankInfoData bank : (Iterable<BankInfoData>) subBanks) {
                    Object result;
                    // Each bank has its own try, so one failing request does not stop the
                    // remaining logos.
                    try {
                        Context context = this.context;
                        RequestManager manager = Glide.with(context);
                        RequestBuilder requestBuilder =
                                manager.asBitmap()
                                        .load(bank.getLogoURL())
                                        .apply(cacheOptions);

                        PreloadTarget imageTarget = PreloadTarget.obtain(manager, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                        result = imageTarget;
                        // into only starts the load, and the download runs asynchronously. This
                        // catch therefore sees only errors raised while building or starting the
                        // request. Setting result to the target just marks success.
                        requestBuilder.into(imageTarget);
                    } catch (Throwable ex) {
                        result = ResultKt.createFailure(ex);
                    }

                    Throwable exception = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
                    if (exception != null) {
                        // The failure is logged at info level with the bank name, and the loop
                        // moves on to the next bank.
                        Log.i("SyncDataRepository", "Failed to cache the logo for the " + bank.getBankName(), exception);
                    }
                }
            }
        }
    }

    /**
     * Same steps as cacheSubLogos, reading the QR_BANKS list instead.
     */
    public final void cacheQrLogos() {
        RequestOptions cacheOptions = (RequestOptions)(new RequestOptions()).diskCacheStrategy(DiskCacheStrategy.DATA);
        Intrinsics.checkNotNullExpressionValue(cacheOptions, "diskCacheStrategyOf(...)");
        CacheKey key = CacheKey.QR_BANKS;
        String qrBanksJson = this.cacheRepository.load(key);
        // A null here means no list is stored or the read failed, and no logo is requested.
        if (qrBanksJson != null) {
            Iterable qrBanks = ChatSessionRegistry.parseBanks(qrBanksJson, this.gson);
            if (qrBanks != null) {
                for (BankInfoData bank : (Iterable<BankInfoData>) qrBanks) {
                    Object result;
                    try {
                        Context context = this.context;
                        RequestManager manager = Glide.with(context);
                        RequestBuilder requestBuilder =
                                manager.asBitmap()
                                        .load(bank.getLogoURL())
                                        .apply(cacheOptions);

                        PreloadTarget imageTarget = PreloadTarget.obtain(manager, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                        result = imageTarget;
                        requestBuilder.into(imageTarget);
                    } catch (Throwable ex) {
                        result = ResultKt.createFailure(ex);
                    }

                    Throwable exception = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
                    if (exception != null) {
                        Log.i("SyncDataRepository", "Failed to cache the logo for the " + bank.getBankName(), exception);
                    }
                }
            }
        }
    }
}
