/*
 * When collected, this coroutine body runs the dictionary refresh and the bank lookup on the
 * repository's cacheStore context, then emits the resulting list to the collector once.
 * invokeSuspend is a state machine over label: 0 starts withContext, 1 resumes with its result,
 * and 2 finishes after the emit. create makes a copy that keeps the collector in L$0. syncAndLoad
 * picks the QR or subscription cache keys by kind.
 */
package repository;

import android.util.Log;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowCollector;

import okhttp3.ResponseBody;

import registry.ChatSessionRegistry;

import retrofit2.Response;

import sbp.payments.sdk.data.entity.CacheKey;

/**
 * Body of the flow BankInfoRepository.createLoadFlow returns (kind 0: QR link, 1: subscription
 * link). On the repository's IO dispatcher it refreshes the cached bank dictionary from the
 * QrApi (sending the cached ETag), caches the logos, then emits the banks for the link, the last
 * chosen first. If the request fails the cached dictionary is used; with none it throws
 * BanksCacheIsEmptyException.
 */
public final class LoadFlow extends SuspendLambda implements Function2<Object, Object, Object> {
    public final BankInfoRepository repository;
    public final String url;
    public final int kind;
    /**
     * The FlowCollector this copy emits to, set by create.
     */
    private Object L$0;
    /**
     * The resume point: 0 before the load, 1 while withContext is suspended, 2 while emit is
     * suspended.
     */
    private int label;

    public LoadFlow(BankInfoRepository repository, String url, Continuation continuation, int kind) {
        super(2, continuation);
        this.repository = repository;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Each collection works on a fresh copy, so label and L$0 are not shared between
        // collectors.
        LoadFlow flow = new LoadFlow(repository, url, completion, kind);
        flow.L$0 = value;
        return flow;
    }

    @Override
    public final Object invoke(Object collector, Object continuation) {
        return ((LoadFlow) create(collector, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        switch (label) {
            case 0:
                ResultKt.throwOnFailure(result);
                label = 1;
                Function2 load = (scope, continuation) -> syncAndLoad();
                // If withContext suspends, the method returns here and later resumes in case 1
                // with the list as result. Otherwise it falls through straight to the emit.
                result = BuildersKt.withContext(repository.syncRepository.cacheStore, load, this);
                if (result == suspended) {
                    return suspended;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            case 2:
                ResultKt.throwOnFailure(result);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        // label is set to 2 before the emit, so a resume after a suspended emit only checks the
        // result and finishes.
        label = 2;
        if (((FlowCollector) L$0).emit(result, this) == suspended) {
            return suspended;
        }
        return Unit.INSTANCE;
    }

    private List syncAndLoad() {
        SyncDataRepository sync = repository.syncRepository;
        CacheDataRepository cache = sync.cacheRepository;
        CacheKey banksKey = kind == 0 ? CacheKey.QR_BANKS : CacheKey.SUB_BANKS;
        CacheKey etagKey = kind == 0 ? CacheKey.QR_ETAG : CacheKey.SUB_ETAG;
        try {
            // With no cached dictionary, null is passed in place of the ETag, so a stored ETag is
            // never sent for data that is missing.
            String etag = cache.exists(banksKey) ? cache.load(etagKey) : null;
            Response<ResponseBody> response = sync.requestManager.getBankDictionary(etag).execute();
            ResponseBody body = response.body();
            if (response.isSuccessful() && body != null) {
                String json = body.string();
                // Only a dictionary that parses and names at least one bank replaces the cache.
                if (!ChatSessionRegistry.parseBanks(json, sync.gson).isEmpty()) {
                    cache.save(banksKey, json);
                    cache.save(etagKey, response.headers().get("ETag"));
                    if (kind == 0) {
                        sync.cacheQrLogos();
                    } else {
                        sync.cacheSubLogos();
                    }
                } else {
                    Log.w("LoadFlow", "The bank dictionary names no bank");
                }
            } else if (response.code() != 304) {
                Log.w("LoadFlow", "The bank dictionary request failed: HTTP " + response.code());
            }
        } catch (Throwable e) {
            Log.w("LoadFlow", "Failed to load the bank dictionary", e);
        }
        // The returned list is read through the repository whether or not the refresh succeeded.
        return kind == 0 ? BankInfoRepository.loadQrBanks(repository, url) : BankInfoRepository.loadSubBanks(repository, url);
    }
}
