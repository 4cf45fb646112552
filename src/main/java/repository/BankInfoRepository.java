/*
 * Checks payment URLs against two case-insensitive patterns, starts a load flow for a QR or sub
 * URL, and turns the cached bank lists into display entries. createLoadFlow picks the LoadFlow
 * mode from ChatSessionRegistry's URL checks. loadQrBanks and loadSubBanks read bank JSON from
 * CacheDataRepository, parse it through ChatSessionRegistry with the shared Gson, rewrite each
 * link with makeDboLink and move the previously selected banks to the front. The two load methods
 * differ only in their cache keys, so a change to one usually belongs in the other too.
 */
package repository;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;


import registry.ChatSessionRegistry;

import kotlin.text.StringsKt;

import sbp.payments.sdk.data.entity.BankInfoData;
import sbp.payments.sdk.data.entity.CacheKey;
import sbp.payments.sdk.entity.BankDictionary;
import sbp.payments.sdk.exception.BanksCacheIsEmptyException;
import sbp.payments.sdk.exception.InvalidUrlStringException;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import com.google.gson.Gson;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

public final class BankInfoRepository implements domain.Resolver {
    public final CacheDataRepository cache;
    public final SyncDataRepository syncRepository;
    public final Gson gson;
    public static final Pattern QR_URL_PATTERN;
    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE, so scheme and host match in any letter case, and
     * matches() needs at least one character after the slash.
     */
    public static final Pattern SUB_URL_PATTERN = Pattern.compile("https://sub\\.nspk\\.ru/.+", 2);

    static {
        Pattern pattern = Pattern.compile("https://qr\\.nspk\\.ru/.+", 2);
        QR_URL_PATTERN = pattern;
    }

    public BankInfoRepository(CacheDataRepository cacheDataRepository, SyncDataRepository syncDataRepository, Gson gson) {
        this.cache = cacheDataRepository;
        this.syncRepository = syncDataRepository;
        this.gson = gson;
    }

    public final Flow createLoadFlow(String url) {
        // Mode 0 is passed for QR URLs and 1 for sub URLs. A URL that passes neither check throws
        // InvalidUrlStringException here, before any flow is built, so the caller gets the error
        // synchronously and not while collecting.
        if (ChatSessionRegistry.isQrUrl(url)) {
            LoadFlow some = new LoadFlow(this, url, null, 0);
            return FlowKt.flow(some);
        } else if (ChatSessionRegistry.isSubUrl(url)) {
            LoadFlow some = new LoadFlow(this, url, null, 1);
            return FlowKt.flow(some);
        } else {
            throw new InvalidUrlStringException(url);
        }

    }

    /**
     * Returns normally only when the whole URL matches QR_URL_PATTERN. Otherwise the
     * InvalidUrlStringException is caught into a Result, logged as a warning with the URL, and
     * rethrown by throwOnFailure, so callers still receive it.
     */
    public static void verifyQrUrl(String url) {
        Object result;

        try {
            if (!QR_URL_PATTERN.matcher(url).matches()) {
                throw new InvalidUrlStringException(url);
            }

            result = Unit.INSTANCE;
        } catch (Throwable ex) {
            result = ResultKt.createFailure(ex);
        }

        Throwable exception = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (exception != null) {
            Log.w("BankInfoRepository", "Failed to verifyUrl: ".concat(url), exception);
        }

        ResultKt.throwOnFailure(result);
    }

    /**
     * Same log-then-rethrow handling as verifyQrUrl, checked against SUB_URL_PATTERN.
     */
    public static void verifySubUrl(String url) {
        Object result;

        try {
            if (!SUB_URL_PATTERN.matcher(url).matches()) {
                throw new InvalidUrlStringException(url);
            }

            result = Unit.INSTANCE;
        } catch (Throwable ex) {
            result = ResultKt.createFailure(ex);
        }

        Throwable exception = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (exception != null) {
            Log.w("BankInfoRepository", "Failed to verifyUrl: ".concat(url), exception);
        }

        ResultKt.throwOnFailure(result);
    }

    public static String makeDboLink(BankInfoData from, String link) {
        return from.getSchema() + ":" + StringsKt.substringAfter(link, ':', link);
    }

    public static final ArrayList loadQrBanks(BankInfoRepository bankInfoRepository, String bankAppSchema) {
        Gson gson = bankInfoRepository.gson;
        CacheDataRepository cache = bankInfoRepository.cache;
        Object result;

        try {
            result = cache.load(CacheKey.QR_BANKS);
        } catch (Throwable ex) {
            result = ResultKt.createFailure(ex);
        }

        String qrBanksJson = (String) (result instanceof Result.Failure ? null : result);
        // A missing file, a failed read and whitespace-only JSON all end here and throw the shared
        // BanksCacheIsEmptyException instance, because load already turns read failures into null.
        if (qrBanksJson == null || StringsKt.isBlank(qrBanksJson)) {
            throw BanksCacheIsEmptyException.INSTANCE;
        }

        Iterable parsedBanks = ChatSessionRegistry.parseBanks(qrBanksJson, gson);
        // Presizes to the parsed collection's size, or to 10 when the result is not a Collection.
        ArrayList qrBanks = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parsedBanks, 10));
        for (BankInfoData bank : (Iterable<BankInfoData>) parsedBanks) {
            qrBanks.add(new BankDictionary(bank.getBankName(), bank.getLogoURL(), BankInfoRepository.makeDboLink(bank, bankAppSchema)));
        }

        // Each stored entry is compared with the part of a dboLink before its first colon, which
        // is the bank schema that makeDboLink put there.
        Iterable ordered = ChatSessionRegistry.parseSelected(cache.load(CacheKey.LAST_QR_SELECTED), gson);
        ArrayList selectedQrBanks = new ArrayList<>();
        Iterator orderedIterator = ordered.iterator();

        // Keep the previously selected banks in their stored order
        while (orderedIterator.hasNext()) {
            String selectedLink = (String) orderedIterator.next();
            BankDictionary selectedBank = null;
            int size = qrBanks.size();
            // Only the first bank with a matching schema is taken for each entry. Entries that
            // match no bank are dropped, and an entry listed twice adds its bank twice.
            for (int i = 0; i < size; i++) {
                BankDictionary bank = (BankDictionary) qrBanks.get(i);
                if (StringsKt.substringBefore(bank.getDboLink(), ':', bank.getDboLink()).equals(selectedLink)) {
                    selectedBank = bank;
                    break;
                }
            }

            if (selectedBank != null) {
                selectedQrBanks.add(selectedBank);
            }
        }

        // Example: stored ["bankB","bankA"] with parsed banks A, B, C gives B, A, C. Unselected
        // banks keep their parsed order after the selected ones.
        ArrayList sortedQrBanks = new ArrayList<>();
        sortedQrBanks.addAll(selectedQrBanks);
        ArrayList otherQrBanks = new ArrayList<>();
        int size = qrBanks.size();
        for (int i = 0; i < size; i++) {
            Object bank = qrBanks.get(i);
            if (!selectedQrBanks.contains((BankDictionary) bank)) {
                otherQrBanks.add(bank);
            }
        }

        sortedQrBanks.addAll(otherQrBanks);
        return sortedQrBanks;
    }

    /**
     * Same steps as loadQrBanks, with SUB_BANKS for the list and LAST_SUB_SELECTED for the stored
     * order.
     */
    public static final ArrayList loadSubBanks(BankInfoRepository bankInfoRepository, String bankAppSchema) {
        Gson gson = bankInfoRepository.gson;
        CacheDataRepository cache = bankInfoRepository.cache;
        Object result;

        try {
            result = cache.load(CacheKey.SUB_BANKS);
        } catch (Throwable ex) {
            result = ResultKt.createFailure(ex);
        }

        String subBanksJson = (String) (result instanceof Result.Failure ? null : result);
        if (subBanksJson == null || StringsKt.isBlank(subBanksJson)) {
            // Throws the same empty-cache exception when the sub list is missing, unreadable or
            // blank.
            throw BanksCacheIsEmptyException.INSTANCE;
        }

        Iterable parsedBanks = ChatSessionRegistry.parseBanks(subBanksJson, gson);
        ArrayList subBanks = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parsedBanks, 10));
        for (BankInfoData bank : (Iterable<BankInfoData>) parsedBanks) {
            subBanks.add(new BankDictionary(bank.getBankName(), bank.getLogoURL(), BankInfoRepository.makeDboLink(bank, bankAppSchema)));
        }

        Iterable ordered = ChatSessionRegistry.parseSelected(cache.load(CacheKey.LAST_SUB_SELECTED), gson);
        ArrayList selectedSubBanks = new ArrayList<>();
        Iterator orderedIterator = ordered.iterator();

        // Keep the previously selected banks in their stored order
        while (orderedIterator.hasNext()) {
            String selectedLink = (String) orderedIterator.next();
            BankDictionary selectedBank = null;
            int size = subBanks.size();
            for (int i = 0; i < size; i++) {
                BankDictionary bank = (BankDictionary) subBanks.get(i);
                if (StringsKt.substringBefore(bank.getDboLink(), ':', bank.getDboLink()).equals(selectedLink)) {
                    selectedBank = bank;
                    break;
                }
            }

            if (selectedBank != null) {
                selectedSubBanks.add(selectedBank);
            }
        }

        ArrayList sortedSubBanks = new ArrayList<>();
        sortedSubBanks.addAll(selectedSubBanks);
        ArrayList otherSubBanks = new ArrayList<>();
        int size = subBanks.size();
        for (int i = 0; i < size; i++) {
            Object bank = subBanks.get(i);
            if (!selectedSubBanks.contains((BankDictionary) bank)) {
                otherSubBanks.add(bank);
            }
        }

        sortedSubBanks.addAll(otherSubBanks);
        return sortedSubBanks;
    }

}
