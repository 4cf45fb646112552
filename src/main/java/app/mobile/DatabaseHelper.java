package app.mobile;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import api.ApiClient;

/**
 * The local SQLite database: a cache of the server's data for the accounts stored on this device.
 * syncAccount asks the server for an account's data and stores each table it answers; the pages
 * read those tables. Push messages may carry SQL for these tables too.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final int DB_VERSION = 1;

    /** Table name to columns. Tables whose rows belong to one account have an account_no column. */
    static final Map<String, String> TABLES = new LinkedHashMap<>();

    static {
        // extended_access 1: the owner's services (no-debt certificate, payment report, the forms of enabled themes).
        TABLES.put("account", "_id integer primary key autoincrement, account_no text not null unique, org_id int, addr text, shortaddr text, email text, phone text, inform int default 0, show_personal_data int default 1, status int default 0, type int default 1, disabled int default 0, flag int default 0, owner_name text, first_name text, last_name text, person_name text, tariff int default 0, area real default 0, rooms int default 0, persons int default 0, facts int default 0, category text, disconnected int default 0, office_code text, code text, bonus_points int default 0, bonus_status int default 0, terms_accepted int default 0, verify_status int, closing_date text, update_time datetime, update_time_agent datetime, extended_access int default 0");
        TABLES.put("accalias", "account_no text primary key, account_alias text");
        TABLES.put("org", "org_id int primary key, org_name text, inn text, kpp text, active int default 1, chat_account text default '', open_period text");
        TABLES.put("person", "account_no text, org_id int, person_id text, person_name text, main int default 0");
        TABLES.put("provider", "org_id int, provider_id text, provider_name text, main int default 0");
        TABLES.put("service", "org_id int, provider_id int, service_id int, kod int, service_name text, sort int default 0, display_rule int default 0, required int default 0");
        TABLES.put("balance", "org_id int, account_no text, provider_id int, service_id int, period text, begin_balance real default 0, accruals real default 0, recalculations real default 0, receipts real default 0, storno_receipts real default 0, end_balance real default 0, fines real default 0, action_type text default '', countval_exist int default 0");
        TABLES.put("tariff", "account_no text, tariff_name text, tariff1 real, tariff2 real, sort int default 0");
        TABLES.put("paymentdist", "org_id int, account_no text, payment_id text, provider_id int, service_id int, summ real");
        TABLES.put("cvaltype", "cvaltype_id int, org_id int, cvaltype_abbr text, category int default 3");
        TABLES.put("countval", "_id integer primary key autoincrement, account_no text, countval_id int default 0, cplug_id text, cvaltype_id int, org_id int, counter_name text, digits int default 6, countval_date text, countval_nval real");
        TABLES.put("period_metrics", "org_id int, start int, stop int");
        // A meter's service code (10: the app checks the consumption before sending a reading).
        TABLES.put("cplug_info", "account_no text, cplug_id text, service_kod int default 0");
        TABLES.put("recurrent", "account_no text, email text, next_date text, phone text, card_mask text, amount real, autopay_id text, autopay_day int");
        TABLES.put("notification", "_id integer primary key autoincrement, account_no text, title text, body text, date_time datetime, read int default 0, button_url text, button_name text, image_url text");
        TABLES.put("banner", "org_id int not null, banner_id int not null, url varchar(500), title varchar(200), text_color varchar(6), bg_color varchar(6), update_time datetime");
        TABLES.put("promoaction", "org_id int, promoaction_id int, name text, date_begin text, date_end text, descr text, terms text, url text");
        TABLES.put("promocode", "account_no text, org_id int, promoaction_id int, promocode text");
        TABLES.put("faq", "org_id int, faq_id int, sort int, question text, answer text");
        TABLES.put("company_item", "org_id int, kind int, title text, description text, type text, value text, sort int default 0");
        TABLES.put("office", "org_id int, name text, description text, phones text, latitude real, longitude real, kind int default 0, worktime text, address text");
        TABLES.put("request", "_id integer primary key autoincrement, account_no text, org_id int, reg_num text, reg_date text, topic text, status_id int default 1, change_date text, text_request text, text_result text, out_num text, rate int default 0");
        TABLES.put("request_status", "org_id int, status_id int, status_name text");
        TABLES.put("request_badge", "_id integer primary key autoincrement, org_id int, reg_num text, reg_date text");
        TABLES.put("request_themes", "_id integer primary key autoincrement, name text, code text, annotation text, template text, enclosure_required int default 0, special int default 0, sort int default 0, group_code text");
        TABLES.put("request_theme_groups", "name text, code text, show int default 1, sort int default 0");
        TABLES.put("settings", "code text primary key, value text");
        TABLES.put("bonus_card", "account_no text, program_name text, points int, card_number text, to_burn int default 0, burn_date text");
        TABLES.put("bonus_settings", "org_id int, bonus_accrual_type int, bonus_usage_type int");
        TABLES.put("bonus_events", "_id integer primary key autoincrement, org_id int, account_no text, event_number text, date_time text, amount int, event_type int, partner_code text, accrual_type_id int, spend_type_id int");
        TABLES.put("bonus_partners", "_id integer primary key autoincrement, org_id int, partner_code text, partner_name text, descr text, image text, url text, active int default 1");
        // The bonus page joins the accrual and spend types by org_id too.
        TABLES.put("bonus_accrual_types", "org_id int, accrual_type_id int, accrual_type_name text");
        TABLES.put("bonus_spend_types", "org_id int, spend_type_id int, spend_type_name text");
        TABLES.put("bonus_transfer", "org_id int, account_no text, event_number text, account_to text, transfer int, discount int");
        // fee: the provider's fee, in percent of the sum paid to it.
        TABLES.put("agent_provider", "id int, code text, name text, icon text, color int default 0, ches int default 0, bur int default 0, el int default 0, fee real default 0");
        TABLES.put("agent_accountprovider", "agent_account text, provider_id int, account_no text, address text, balance real default 0, update_time text");
        TABLES.put("agent_accountsort", "agent_account text, provider_id int, sort int");
        TABLES.put("agent_serviceprovider", "id int, code text, name text, provider_id int, not_show int default 0");
        TABLES.put("agent_debtprovider", "agent_account text, provider_id int, service_id int, amount real");
        TABLES.put("agent_payment", "agent_account text, provider_id int, account_no text, reg_num text, reg_date text, amount real, description text, file_url text");
        TABLES.put("chat", "account_no text, chat_account text, unread int default 0");
        TABLES.put("payment", "org_id int, account_no text, payment_id text, pay_date text, title text, summ real, ofd_id text");
        TABLES.put("odn", "account_no text, period text, service_name text, volume real, amount real");
    }

    public Context context;

    public DatabaseHelper(Context context) {
        super(context, "data.db", null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ensureTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ensureTables(db);
    }

    // ---- schema ----

    /** Creates every table that is missing; also used to recover when a query meets no table. */
    public void ensureTables(SQLiteDatabase db) {
        for (Map.Entry<String, String> table : TABLES.entrySet()) {
            db.execSQL("create table if not exists `" + table.getKey() + "` (" + table.getValue() + ")");
        }
    }

    /** Wipes all the stored data, as when the last account goes. */
    public void clearData(SQLiteDatabase db) {
        for (String table : TABLES.keySet()) {
            db.execSQL("drop table if exists `" + table + "`");
        }
        ensureTables(db);
    }

    /** Drops the accounts that were flagged as removed, with their rows. */
    public void clearFlags(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select account_no from account where flag = 1", null);
        while (cursor.moveToNext()) {
            deleteAccountRows(db, cursor.getString(0));
        }
        cursor.close();
    }

    static void deleteAccountRows(SQLiteDatabase db, String account) {
        for (Map.Entry<String, String> table : TABLES.entrySet()) {
            if (table.getValue().startsWith("account_no ") || table.getValue().contains(", account_no ")) {
                db.execSQL("delete from `" + table.getKey() + "` where account_no = ?", new Object[]{account});
            }
        }
    }

    // ---- server sync ----

    /**
     * Asks the server for the account's data (lk/api2/get_data) and stores each table of the
     * answer. Returns [code, message, account number]: "0" stored, "-1" no answer, "-2" a bad
     * answer, or the server's error code ("5" token revoked, "6" token to refresh, ...).
     * registerToken 1 sends the push token too.
     */
    public ArrayList<String> syncAccount(SQLiteDatabase db, String token, String account, int registerToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", context.getString(R.string.server) + "lk/api2/get_data/?format=json");
        params.put("method", "POST");
        params.put("token", token == null ? "" : token);
        params.put("account", account == null ? "" : account);
        params.put(AppUtils.isPlayServicesAvailable(context) ? "version" : "hversion", "233");
        if (registerToken == 1 && AppState.token != null) params.put("ntoken", AppState.token);
        ArrayList<String> result = fetchTables(db, params, account);
        if (result.get(0).equals("14")) {
            context.getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit().putInt("outdatedVer", 233).apply();
        }
        return result;
    }

    /** Posts the request and stores the tables it answers: [code, message, account number]. */
    ArrayList<String> fetchTables(SQLiteDatabase db, HashMap<String, String> params, String account) {
        String code;
        String message = "";
        try {
            JSONObject json = ApiClient.request(params, null);
            if (json == null) {
                code = "-1";
            } else if (json.has("result")) {
                JSONObject data = json.getJSONObject("result");
                account = data.optString("account_no", account);
                storeTables(db, account, data.getJSONObject("tables"));
                // The server tells of a newer app than this one (233) and of the account's changed user terms: the settings badges.
                if (data.optInt("last_version") > 233) context.getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit().putBoolean("badge_version_settings", true).apply();
                if (data.optBoolean("terms_changed")) context.getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit().putBoolean(account + "_badge_terms_settings", true).apply();
                code = "0";
            } else if (json.has("error")) {
                code = json.getJSONObject("error").optString("code", "-2");
                message = json.getJSONObject("error").optString("message");
            } else {
                code = json.optString("code", "-2");
                message = json.optString("message");
            }
        } catch (Exception e) {
            code = "-2";
        }
        ArrayList<String> result = new ArrayList<>();
        result.add(code);
        result.add(message);
        result.add(account);
        return result;
    }

    /** Replaces the rows of each answered table: the account's own rows, or the org's. */
    void storeTables(SQLiteDatabase db, String account, JSONObject tables) throws Exception {
        ensureTables(db);
        db.beginTransaction();
        try {
            Iterator<String> names = tables.keys();
            while (names.hasNext()) {
                String table = names.next();
                String columns = TABLES.get(table);
                if (columns == null) continue;
                if (table.equals("notification")) {
                    storeNotifications(db, account, tables.getJSONArray(table));
                    continue;
                }
                JSONArray rows = tables.getJSONArray(table);
                if (table.equals("account")) {
                    // The account row keeps its _id, which orders the accounts.
                } else if (columns.startsWith("account_no ") || columns.contains(", account_no ")) {
                    db.delete(table, "account_no = ?", new String[]{account});
                } else if (columns.startsWith("org_id ") || columns.contains(", org_id ")) {
                    for (int i = 0; i < rows.length(); i++) {
                        db.delete(table, "org_id = ?", new String[]{rows.getJSONObject(i).optString("org_id")});
                    }
                } else if (table.equals("settings")) {
                    // Kept by code: the server's rows replace their own, the app's (ntf_seen_…) stay.
                } else {
                    db.delete(table, null, null);
                }
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    Iterator<String> keys = row.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        values.put(key, row.isNull(key) ? null : row.getString(key));
                    }
                    if (!table.equals("account") || db.update(table, values, "account_no = ?", new String[]{row.optString("account_no")}) == 0) {
                        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
            }
            db.execSQL("update account set update_time=datetime('now','localtime') where account_no=?", new Object[]{account});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Notifications are the device's own once they arrive: the user reads and deletes them here,
     * and the server keeps sending its list. So the sync keeps the stored rows and adds only the
     * server's rows newer than any this account has received before (the newest date_time seen is
     * kept in settings as ntf_seen_&lt;account&gt;), so a read one stays read and a deleted one
     * stays deleted.
     */
    void storeNotifications(SQLiteDatabase db, String account, JSONArray rows) throws Exception {
        String key = "ntf_seen_" + account;
        String seen = getStringValue(db, key);
        String newest = seen;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            String dateTime = row.optString("date_time", "");
            if (!seen.isEmpty() && dateTime.compareTo(seen) <= 0) continue;
            ContentValues values = new ContentValues();
            Iterator<String> keys = row.keys();
            while (keys.hasNext()) {
                String column = keys.next();
                if (!column.equals("_id") && !column.equals("read")) values.put(column, row.isNull(column) ? null : row.getString(column));
            }
            values.put("account_no", account);
            db.insert("notification", null, values);
            if (dateTime.compareTo(newest) > 0) newest = dateTime;
        }
        db.execSQL("insert or replace into settings (code, value) values (?, ?)", new Object[]{key, newest});
    }

    /** The same for a provider (agent) account: lk/api_agent/get_data. */
    public ArrayList<String> syncAgentAccount(SQLiteDatabase db, String token, String account, Boolean firstCall, int timeout) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", context.getString(R.string.server) + "lk/api_agent/get_data/?format=json");
        params.put("method", "POST");
        if (timeout > 0) params.put("timeout", String.valueOf(timeout));
        params.put("token", token == null ? "" : token);
        params.put("account", account == null ? "" : account);
        params.put(AppUtils.isPlayServicesAvailable(context) ? "version" : "hversion", "233");
        return fetchTables(db, params, account);
    }

    // ---- accounts ----

    public AccountInfo getAccountInfo(SQLiteDatabase db, String account) {
        AccountInfo info = new AccountInfo();
        Cursor cursor = db.rawQuery("select a.*, ifnull(al.account_alias, a.shortaddr) as alias, ifnull(o.active, 1) as org_active from account a left join accalias al on a.account_no = al.account_no left join org o on a.org_id = o.org_id where a.account_no = ?", new String[]{String.valueOf(account)});
        if (cursor.moveToNext()) {
            info.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            info.accountNo = cursor.getString(cursor.getColumnIndexOrThrow("account_no"));
            info.orgId = cursor.getInt(cursor.getColumnIndexOrThrow("org_id"));
            info.name = cursor.getString(cursor.getColumnIndexOrThrow("alias"));
            info.address = cursor.getString(cursor.getColumnIndexOrThrow("addr"));
            info.email = nonNull(cursor.getString(cursor.getColumnIndexOrThrow("email")));
            info.phone = nonNull(cursor.getString(cursor.getColumnIndexOrThrow("phone")));
            info.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            info.accountStatus = info.status;
            info.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            info.accountType = info.orgId;
            info.tariff = info.orgId;
            info.tariffCode = cursor.getInt(cursor.getColumnIndexOrThrow("tariff"));
            info.enabled = cursor.getInt(cursor.getColumnIndexOrThrow("disabled")) == 0;
            info.ownerName = nonNull(cursor.getString(cursor.getColumnIndexOrThrow("owner_name")));
            info.firstName = nonNull(cursor.getString(cursor.getColumnIndexOrThrow("first_name")));
            info.lastName = nonNull(cursor.getString(cursor.getColumnIndexOrThrow("last_name")));
            info.userName = nonNull(cursor.getString(cursor.getColumnIndexOrThrow("person_name")));
            info.officeCode = nonNull(cursor.getString(cursor.getColumnIndexOrThrow("office_code")));
            info.code = nonNull(cursor.getString(cursor.getColumnIndexOrThrow("code")));
            info.bonusPoints = cursor.getInt(cursor.getColumnIndexOrThrow("bonus_points"));
            info.area = cursor.getDouble(cursor.getColumnIndexOrThrow("area"));
            info.accounts.add(info.accountNo);
            info.records.add(info.accountNo);
            info.tariffType = info.orgId;
            info.category = nonNull(cursor.getString(cursor.getColumnIndexOrThrow("category")));
            info.disconnected = cursor.getInt(cursor.getColumnIndexOrThrow("disconnected")) == 1;
            info.roomCount = cursor.getInt(cursor.getColumnIndexOrThrow("rooms"));
            info.personCount = cursor.getInt(cursor.getColumnIndexOrThrow("persons"));
            info.factCount = cursor.getInt(cursor.getColumnIndexOrThrow("facts"));
            info.hasEmail = !info.email.isEmpty();
            info.verifyStatus = cursor.isNull(cursor.getColumnIndexOrThrow("verify_status")) ? null : cursor.getInt(cursor.getColumnIndexOrThrow("verify_status"));
            info.hasExtendedAccess = cursor.getInt(cursor.getColumnIndexOrThrow("extended_access")) == 1;
            info.updatedAt = parseDate(cursor.getString(cursor.getColumnIndexOrThrow("update_time")), "yyyy-MM-dd HH:mm:ss");
            info.closingDate = parseDate(cursor.getString(cursor.getColumnIndexOrThrow("closing_date")), "yyyy-MM-dd");
        }
        cursor.close();
        if (info.accountNo != null) {
            // The account card shows these: the contacts as stored, the address under the number.
            info.phoneNumber = info.phone;
            info.emailValue = info.email;
            // The payment screens send it as the payer's e-mail.
            info.secondaryAccount = info.email;
            info.emailAllowed = true;
            info.subtitle = info.address;
            info.addressText = info.address;
            // The chat visitor's name (the person's, else the owner's) and, as its info, the owner's.
            info.displayName = info.userName.isEmpty() ? info.ownerName : info.userName;
            info.personName = info.ownerName;
            // The amount due: the account and gate pages reload the account on opening when there is one.
            info.balanceValue = getSaldo(db, info.accountNo);
            info.debt = info.balanceValue;
            info.amountDue = info.balanceValue;
            info.balance = info.balanceValue;
            Cursor recurrent = db.rawQuery("select email, next_date, phone, card_mask, amount, autopay_id from recurrent where account_no = ?", new String[]{info.accountNo});
            if (recurrent.moveToNext()) {
                info.recurrent = new model.DataTuple();
                info.recurrent.first = nonNull(recurrent.getString(0));
                info.recurrent.second = parseDate(recurrent.getString(1), "yyyy-MM-dd");
                info.recurrent.third = nonNull(recurrent.getString(2));
                info.recurrent.fourth = nonNull(recurrent.getString(3));
                info.recurrent.fifth = recurrent.getDouble(4);
                info.autopayId = recurrent.getString(5);
            }
            recurrent.close();
            Cursor bonus = db.rawQuery("select program_name, points, card_number, to_burn, burn_date from bonus_card where account_no = ?", new String[]{info.accountNo});
            if (bonus.moveToNext()) {
                info.bonus = new model.DataTuple();
                info.bonus.first = nonNull(bonus.getString(0));
                info.bonus.second = bonus.getLong(1);
                info.bonus.fourth = nonNull(bonus.getString(2));
                info.bonus.toBurn = bonus.getLong(3);
                info.bonus.burnDate = parseDate(bonus.getString(4), "yyyy-MM-dd");
            }
            bonus.close();
        }
        if (info.accountNo != null) {
            Cursor counters = db.rawQuery("select count(distinct cplug_id) from countval where account_no = ?", new String[]{info.accountNo});
            if (counters.moveToNext()) info.counterCount = counters.getInt(0);
            counters.close();
        }
        return info;
    }

    /** One row per account: number, alias, _id, address, e-mail, phone, badge count, org id. */
    public ArrayList<ArrayList<Object>> getAccounts(SQLiteDatabase db, boolean onlyActive) {
        ArrayList<ArrayList<Object>> rows = new ArrayList<>();
        Cursor cursor = db.rawQuery("select a.account_no, ifnull(al.account_alias, a.shortaddr) as alias, a._id, a.addr, (case when a.show_personal_data = 1 then ifnull(a.email,'') else '' end) as email, ifnull(a.phone,'') as phone, a.org_id from account a left join accalias al on a.account_no = al.account_no left join org o on a.org_id = o.org_id where a.flag = 0" + (onlyActive ? " and a.disabled = 0 and ifnull(o.active, 1) = 1" : "") + " order by a._id", null);
        while (cursor.moveToNext()) {
            String account = cursor.getString(0);
            int badges = getNotificationCount(db, account) + getRequestCount(db, account);
            ArrayList<Object> row = new ArrayList<>();
            row.add(account);
            row.add(cursor.getString(1));
            row.add(cursor.getString(2));
            row.add(cursor.getString(3));
            row.add(cursor.getString(4));
            row.add(cursor.getString(5));
            row.add(String.valueOf(badges));
            row.add(cursor.getString(6));
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    public ArrayList<ArrayList<Object>> getOtherAccounts(SQLiteDatabase db, String account, boolean onlyActive) {
        ArrayList<ArrayList<Object>> rows = getAccounts(db, onlyActive);
        rows.removeIf(row -> row.get(0).equals(account));
        return rows;
    }

    public boolean accountExists(SQLiteDatabase db, String account) {
        if (account == null) return false;
        Cursor cursor = db.rawQuery("select 1 from account where account_no = ? and flag = 0", new String[]{account});
        boolean found = cursor.moveToNext();
        cursor.close();
        return found;
    }

    public String getDefaultAccount(SQLiteDatabase db) {
        return getFirstAccountNo(db);
    }

    public static String getFirstAccountNo(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select account_no from account where flag = 0 order by _id limit 1", null);
        String account = cursor.moveToNext() ? cursor.getString(0) : null;
        cursor.close();
        return account;
    }

    /** The account the balance widget shows: the first one stored. */
    public static String getBankName(SQLiteDatabase db) {
        return nonNull(getFirstAccountNo(db));
    }

    /** The amount to pay on the account: the negated end balance of its last period. */
    public static double getSaldo(SQLiteDatabase db, String account) {
        Cursor cursor = db.rawQuery("select sum(b1.end_balance) * -1 from balance b1 where b1.account_no = ? and b1.period = (select max(b2.period) from balance b2 where b2.account_no = b1.account_no)", new String[]{String.valueOf(account)});
        double saldo = cursor.moveToNext() ? cursor.getDouble(0) : 0;
        cursor.close();
        return saldo;
    }

    /** Whether the account (by _id) is on this device and its organisation is in service. */
    public static boolean isAccountAvailable(SQLiteDatabase db, int id) {
        Cursor cursor = db.rawQuery("select 1 from account a left join org o on a.org_id = o.org_id where a._id = ? and a.flag = 0 and ifnull(o.active, 1) = 1", new String[]{String.valueOf(id)});
        boolean found = cursor.moveToNext();
        cursor.close();
        return found;
    }

    public boolean isOrgActive(SQLiteDatabase db, int orgId) {
        Cursor cursor = db.rawQuery("select ifnull(active, 1) from org where org_id = ?", new String[]{String.valueOf(orgId)});
        boolean active = !cursor.moveToNext() || cursor.getInt(0) == 1;
        cursor.close();
        return active;
    }

    /** The organisation that serves the account, or null. */
    public static OrgInfo getOrg(SQLiteDatabase db, String account) {
        Cursor cursor = db.rawQuery("select o.org_id, o.org_name, o.inn, o.kpp from account a inner join org o on a.org_id = o.org_id where a.account_no = ?", new String[]{String.valueOf(account)});
        OrgInfo org = null;
        if (cursor.moveToNext()) {
            org = new OrgInfo();
            org.orgId = cursor.getInt(0);
            org.name = nonNull(cursor.getString(1));
            org.inn = nonNull(cursor.getString(2));
            org.kpp = nonNull(cursor.getString(3));
        }
        cursor.close();
        return org;
    }

    /** Flags an account: 1 = removed from this device (its rows go at the next start). */
    public static void setAccountFlag(SQLiteDatabase db, String account, int flag) {
        db.execSQL("update account set flag = ? where account_no = ?", new Object[]{flag, account});
    }

    public static void markTermsAccepted(SQLiteDatabase db, String account) {
        db.execSQL("update account set terms_accepted = 1, status = 0 where account_no = ? and status in (1, 5)", new Object[]{account});
    }

    // ---- counts and badges ----

    public int getNotificationCount(SQLiteDatabase db, String account) {
        return count(db, "select count(*) from notification where read = 0" + (account == null || account.isEmpty() ? "" : " and account_no = ?"), account);
    }

    public int getRequestCount(SQLiteDatabase db, String account) {
        return count(db, "select count(*) from request_badge rb inner join request r on r.org_id = rb.org_id and r.reg_num = rb.reg_num and r.reg_date = rb.reg_date" + (account == null || account.isEmpty() ? "" : " where r.account_no = ?"), account);
    }

    public int getUnreadChatCount(SQLiteDatabase db) {
        return count(db, "select ifnull(sum(unread), 0) from chat", null);
    }

    /** Accounts (or, with an empty account, all of them) with a debt to pay. */
    public int countUnpaid(SQLiteDatabase db, String account) {
        return count(db, "select count(distinct b1.account_no) from balance b1 where b1.end_balance > 0 and b1.period = (select max(b2.period) from balance b2 where b2.account_no = b1.account_no)" + (account == null || account.isEmpty() ? "" : " and b1.account_no = ?"), account);
    }

    static int count(SQLiteDatabase db, String sql, String account) {
        Cursor cursor = db.rawQuery(sql, account == null || account.isEmpty() || !sql.contains("?") ? null : new String[]{account});
        int n = cursor.moveToNext() ? cursor.getInt(0) : 0;
        cursor.close();
        return n;
    }

    public void markRead(SQLiteDatabase db, String id) {
        db.execSQL("update notification set read = 1 where _id = ?", new Object[]{id});
    }

    public void refreshBadges(SQLiteDatabase db) {
        Intent intent = new Intent("UpdateMenuBadgeCount");
        intent.putExtra("itemId", R.id.nav_my_account);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** Stores a request the user just sent, so that my requests shows it before the next sync. */
    public void saveRequest(SQLiteDatabase db, String account, String regNum, String theme) {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        db.execSQL("insert into request (account_no, org_id, reg_num, reg_date, topic, status_id, change_date, text_request, text_result, out_num, rate) select account_no, org_id, ?, ?, ?, 0, ?, '', '', '', 0 from account where account_no = ?", new Object[]{regNum, date, theme, date, account});
        // In progress (status 0) until the company answers; the services page and my requests reload.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("updateRequsets"));
    }

    // ---- settings kept by the server ----

    /** A setting by its code, or "" (e.g. the request theme of a fixed code). */
    public String getStringValue(SQLiteDatabase db, String code) {
        Cursor cursor = db.rawQuery("select value from settings where code = ?", new String[]{code});
        String value = cursor.moveToNext() ? nonNull(cursor.getString(0)) : "";
        cursor.close();
        return value;
    }

    /** Whether the server allows the setting of this code (its value is "1"). */
    public static boolean checkKey(SQLiteDatabase db, String code) {
        Cursor cursor = db.rawQuery("select value from settings where code = ?", new String[]{code});
        boolean allowed = cursor.moveToNext() && "1".equals(cursor.getString(0));
        cursor.close();
        return allowed;
    }


    // ---- meter readings ----

    /**
     * The date readings are due by, as "25.12.2026": the last day the account's organisation takes
     * them on this month, or next month once that day has passed; the month's end with no period stored.
     */
    public String getCountvalInfo(SQLiteDatabase db, String account) {
        Cursor cursor = db.rawQuery("select max(pm.stop) from period_metrics pm inner join account a on a.org_id = pm.org_id where a.account_no = ?", new String[]{String.valueOf(account)});
        int stop = cursor.moveToNext() && !cursor.isNull(0) ? cursor.getInt(0) : 31;
        cursor.close();
        Calendar due = Calendar.getInstance();
        if (due.get(Calendar.DAY_OF_MONTH) > stop) due.add(Calendar.MONTH, 1);
        due.set(Calendar.DAY_OF_MONTH, Math.min(stop, due.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return DateHelper.formatDate(due.getTime(), "dd.MM.yyyy");
    }

    public String getCountvalName(SQLiteDatabase db, int countvalId) {
        Cursor cursor = db.rawQuery("select ifnull(counter_name, cplug_id) from countval where _id = ?", new String[]{String.valueOf(countvalId)});
        String name = cursor.moveToNext() ? nonNull(cursor.getString(0)) : "";
        cursor.close();
        return name;
    }

    /** Stores a reading the server took, as not yet confirmed (countval_id 0), for the counter code. */
    public static void saveCountval(SQLiteDatabase db, int countvalId, String code, Date date, Double value, int source) {
        insertCountval(db, code, null, date, value, source);
    }

    public static void insertCountval(SQLiteDatabase db, String counterId, String counterName, Date date, Double value, int source) {
        db.execSQL("insert into countval (account_no, countval_id, cplug_id, cvaltype_id, org_id, counter_name, digits, countval_date, countval_nval) select account_no, 0, cplug_id, cvaltype_id, org_id, ifnull(?, counter_name), digits, ?, ? from countval where cplug_id = ? order by countval_date desc limit 1",
                new Object[]{counterName, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date), value, counterId});
    }

    /** The account's debt (a positive end balance of the last period), formatted, or "". */
    public String getNegativeBalance(SQLiteDatabase db, String account) {
        Cursor cursor = db.rawQuery("select sum(b1.end_balance) from balance b1 where b1.account_no = ? and b1.period = (select max(b2.period) from balance b2 where b2.account_no = b1.account_no)", new String[]{String.valueOf(account)});
        String text = cursor.moveToNext() && cursor.getDouble(0) > 0 ? splitAmount(cursor.getDouble(0), 2, 2).get(6) : "";
        cursor.close();
        return text;
    }

    // ---- lists ----

    /** The periods of the account's balance, newest first: [yyyy-MM-dd, "LLLL yyyy"] rows. */
    public static ArrayList<ArrayList<String>> getPeriods(SQLiteDatabase db, String account) {
        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        Cursor cursor = db.rawQuery("select distinct period from balance where account_no = ? order by period desc", new String[]{String.valueOf(account)});
        while (cursor.moveToNext()) {
            ArrayList<String> row = new ArrayList<>();
            row.add(cursor.getString(0));
            row.add(reformatDate(cursor.getString(0), "yyyy-MM-dd", "LLLL yyyy"));
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    /** The periods, and the current month first when its balance is not in yet. */
    public ArrayList<ArrayList<String>> loadDatesExtended(SQLiteDatabase db, String account) {
        ArrayList<ArrayList<String>> rows = getPeriods(db, account);
        String month = new SimpleDateFormat("yyyy-MM-01", Locale.US).format(new Date());
        if (rows.isEmpty() || !rows.get(0).get(0).equals(month)) {
            ArrayList<String> row = new ArrayList<>();
            row.add(month);
            row.add(reformatDate(month, "yyyy-MM-dd", "LLLL yyyy"));
            rows.add(0, row);
        }
        return rows;
    }

    /**
     * The choices of the report screen's person spinner (its id goes as person_id): the people
     * registered on the account, (person_id, person_name).
     */
    public ArrayList<TextPair> loadServices(SQLiteDatabase db, String account) {
        return getPersons(db, account);
    }

    /** The account's providers: (provider_id, provider_name), the main one first. */
    public ArrayList<Provider> getProviders(SQLiteDatabase db, String account) {
        ArrayList<Provider> rows = new ArrayList<>();
        Cursor cursor = db.rawQuery("select distinct pr.provider_id, pr.provider_name, pr.main from balance b inner join provider pr on b.org_id = pr.org_id and b.provider_id = pr.provider_id where b.account_no = ? order by pr.main desc, pr.provider_id", new String[]{String.valueOf(account)});
        while (cursor.moveToNext()) rows.add(new Provider(cursor.getString(0), cursor.getString(1)));
        cursor.close();
        return rows;
    }

    /** The people registered on the account: (person_id, person_name). */
    public static ArrayList<TextPair> getPersons(SQLiteDatabase db, String account) {
        ArrayList<TextPair> rows = new ArrayList<>();
        Cursor cursor = db.rawQuery("select person_id, person_name from person where account_no = ? order by main desc, person_name", new String[]{String.valueOf(account)});
        while (cursor.moveToNext()) rows.add(pair(cursor.getString(0), cursor.getString(1)));
        cursor.close();
        return rows;
    }

    /** Common-house (ODN) consumption rows of the accounts. */
    public static ArrayList<ArrayList<String>> getOdnDetails(SQLiteDatabase db, ArrayList<String> accounts) {
        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        for (String account : accounts) {
            Cursor cursor = db.rawQuery("select period, service_name, volume, amount from odn where account_no = ? order by period desc", new String[]{String.valueOf(account)});
            while (cursor.moveToNext()) {
                ArrayList<String> row = new ArrayList<>();
                for (int i = 0; i < 4; i++) row.add(cursor.getString(i));
                rows.add(row);
            }
            cursor.close();
        }
        return rows;
    }

    public void updateAccountField(SQLiteDatabase db, String account, String column, String value) {
        if (!column.equals("phone") && !column.equals("email")) throw new IllegalArgumentException(column);
        db.execSQL("update account set " + column + " = ? where account_no = ?", new Object[]{value, account});
    }


    /**
     * The provider (agent) accounts bound to the account, in the user's order, between a header
     * row (the agent page's "add" button) and a footer row; those two carry no account or provider
     * code. Each row's fields under the names its readers use: the provider account (account,
     * accountNo, number, providerAccount, regNum), the provider's code (provider, providerCode,
     * regDate) and name (providerName, title, agentName), the address (address, description), the
     * icon (iconPath, organizationLogo), and the own accounts holding it, this one first (numbers,
     * items, accounts, accountData), with its payments counted.
     */
    public ArrayList<AgentAccount> getAgentAccounts(SQLiteDatabase db, String account) {
        ArrayList<AgentAccount> rows = new ArrayList<>();
        rows.add(agentListEdge(account));
        Cursor cursor = db.rawQuery("select ap.agent_account, p.code, p.name, ifnull(ap.address,'') as address, ap.balance, ifnull(ap.update_time,'') as update_time, ifnull(p.icon,'') as icon, p.color, ifnull(s.sort, 999) as sort, p.id, ifnull(p.fee, 0), (select count(*) from agent_payment pm where pm.agent_account = ap.agent_account and pm.provider_id = ap.provider_id and pm.account_no = ap.account_no) as payments from agent_accountprovider ap inner join agent_provider p on ap.provider_id = p.id left join agent_accountsort s on s.agent_account = ap.agent_account and s.provider_id = ap.provider_id where ap.account_no = ? order by sort, ap.agent_account", new String[]{String.valueOf(account)});
        while (cursor.moveToNext()) {
            AgentAccount agent = new AgentAccount();
            agent.account = cursor.getString(0);
            agent.accountNo = agent.account;
            agent.number = agent.account;
            agent.providerAccount = agent.account;
            agent.regNum = agent.account;
            agent.accountNumber = account;
            agent.provider = cursor.getString(1);
            agent.providerCode = agent.provider;
            agent.regDate = agent.provider;
            agent.providerName = cursor.getString(2);
            agent.title = cursor.getString(2);
            agent.agentName = cursor.getString(2);
            agent.address = cursor.getString(3);
            agent.description = agent.address;
            agent.amount = cursor.getDouble(4);
            agent.balance = splitAmount(cursor.getDouble(4), 2, 2).get(6);
            agent.dateUpdate = cursor.getString(5);
            agent.iconPath = cursor.getString(6);
            agent.organizationLogo = agent.iconPath;
            agent.color = cursor.getInt(7);
            agent.position = cursor.getInt(8);
            agent.feePercent = cursor.getDouble(10);
            agent.paymentCount = cursor.getInt(11);
            agent.status = 1;
            ArrayList<String> owners = new ArrayList<>();
            Cursor held = db.rawQuery("select distinct account_no from agent_accountprovider where agent_account = ? and provider_id = ? order by account_no <> ?, account_no", new String[]{agent.account, cursor.getString(9), String.valueOf(account)});
            while (held.moveToNext()) owners.add(held.getString(0));
            held.close();
            agent.numbers = owners;
            agent.items = owners;
            agent.accounts = owners;
            agent.accountData = owners;
            rows.add(agent);
        }
        cursor.close();
        rows.add(agentListEdge(account));
        return rows;
    }

    /** The header or footer row of the agent accounts list: no account, no provider, the own account. */
    static AgentAccount agentListEdge(String account) {
        AgentAccount edge = new AgentAccount();
        edge.account = "";
        edge.accountNo = "";
        edge.number = "";
        edge.providerCode = "";
        edge.provider = "";
        edge.regNum = "";
        edge.regDate = "";
        edge.title = "";
        edge.description = "";
        edge.address = "";
        edge.numbers = new ArrayList<>();
        edge.accountData = new ArrayList<>();
        edge.accountData.add(account);
        edge.accounts = edge.accountData;
        edge.items = edge.numbers;
        return edge;
    }

    /** One row per meter (cplug) of the account with its last reading. */
    public static ArrayList<BalanceItem> getCounters(SQLiteDatabase db, String account) {
        ArrayList<BalanceItem> rows = new ArrayList<>();
        Cursor cursor = db.rawQuery("select c.cplug_id, c.org_id, ifnull(c.counter_name, c.cplug_id), ifnull(t.cvaltype_abbr,''), c.digits from countval c left join cvaltype t on c.cvaltype_id = t.cvaltype_id and c.org_id = t.org_id where c.account_no = ? group by c.cplug_id order by c.cplug_id", new String[]{String.valueOf(account)});
        while (cursor.moveToNext()) {
            BalanceItem item = new BalanceItem();
            item.id = cursor.getString(0);
            item.cplugId = cursor.getString(0);
            item.orgId = cursor.getInt(1);
            item.number = cursor.getString(2);
            item.description = cursor.getString(3);
            item.tariffName = cursor.getString(3);
            item.maxDigits = cursor.getInt(4);
            // What CountvalFragment hands to AddCountvalDialog: the company (not a managing
            // company, -1) takes the readings; the digits, the meter's number, type and service.
            item.pageIndex = -1;
            item.selectedIndex = item.maxDigits;
            item.periodClosed = item.number;
            item.periodText = item.description;
            item.periodInfo = cursor.getString(3);
            item.selectedOrgId = 1;
            item.serviceCode = serviceCode(db, item.cplugId);
            rows.add(item);
        }
        cursor.close();
        return rows;
    }

    /** The service code the sync sent for a meter (table cplug_info), 0 when none. */
    static int serviceCode(SQLiteDatabase db, String cplugId) {
        Cursor cursor = db.rawQuery("select service_kod from cplug_info where cplug_id = ?", new String[]{String.valueOf(cplugId)});
        int code = cursor.moveToNext() ? cursor.getInt(0) : 0;
        cursor.close();
        return code;
    }

    /**
     * The accounts whose organisation has a support chat. withUnread (the chat page's list) adds
     * their unread counts and, after them, the page's menu rows, which have no account: FAQ,
     * share the chat log, clear it, disable chat push.
     */
    public ArrayList<MenuItem2> getChats(SQLiteDatabase db, boolean withUnread) {
        ArrayList<MenuItem2> rows = new ArrayList<>();
        Cursor cursor = db.rawQuery("select a.account_no, o.chat_account, ifnull(al.account_alias, a.shortaddr), ifnull(c.unread, 0) from account a inner join org o on a.org_id = o.org_id and o.chat_account != '' left join accalias al on a.account_no = al.account_no left join chat c on c.account_no = a.account_no where a.flag = 0 order by a._id", null);
        while (cursor.moveToNext()) {
            MenuItem2 item = new MenuItem2();
            item.accountNo = cursor.getString(0);
            item.account = item.accountNo;
            item.chatAccount = cursor.getString(1);
            item.chatAccountName = item.chatAccount;
            item.title = cursor.getString(2);
            item.subtitle = item.accountNo;
            item.badgeCount = withUnread ? cursor.getInt(3) : 0;
            item.iconRes = R.drawable.ic_message_bulleted;
            item.colorRes = R.color.icon1;
            rows.add(item);
        }
        cursor.close();
        if (withUnread) {
            rows.add(chatMenuRow(R.string.faq, R.drawable.ic_faq, R.color.icon2));
            rows.add(chatMenuRow(R.string.logs, R.drawable.ic_file_document, R.color.icon3));
            rows.add(chatMenuRow(R.string.clear_logs, R.drawable.ic_close, R.color.icon3));
            rows.add(chatMenuRow(R.string.disable_push, R.drawable.ic_ntf, R.color.grey));
        }
        return rows;
    }

    /** A menu row of the chat page: its title, no account (the empty string) and no subtitle. */
    private MenuItem2 chatMenuRow(int title, int icon, int color) {
        MenuItem2 item = new MenuItem2();
        item.account = item.accountNo = item.chatAccount = item.chatAccountName = item.subtitle = "";
        item.title = context.getString(title);
        item.iconRes = icon;
        item.colorRes = color;
        return item;
    }

    /** The organisation's contacts (kind 1) or web resources (kind 2) of the account. */
    public ArrayList<ResourceItem> getCompanyItems(SQLiteDatabase db, String account, int kind) {
        ArrayList<ResourceItem> rows = new ArrayList<>();
        Cursor cursor = db.rawQuery("select ci.title, ifnull(ci.description,''), ci.type, ci.value from company_item ci inner join account a on a.org_id = ci.org_id where a.account_no = ? and ci.kind = ? order by ci.sort", new String[]{String.valueOf(account), String.valueOf(kind)});
        while (cursor.moveToNext()) {
            String type = cursor.getString(2);
            int icon = type.equals("phone") ? R.drawable.ic_cellphone24 : type.equals("email") ? R.drawable.ic_email24 : R.drawable.ic_file_document;
            rows.add(new ResourceItem(cursor.getString(0), cursor.getString(1), type, cursor.getString(3), context.getResources().getColor(kind == 1 ? R.color.icon1 : R.color.icon2), icon));
        }
        cursor.close();
        return rows;
    }

    /** The offices (customer service points) of an organisation (-1: all), of a kind (0: all). */
    public static ArrayList<FileItem> getPoints(SQLiteDatabase db, int kind, int orgId) {
        ArrayList<FileItem> rows = new ArrayList<>();
        Cursor cursor = db.rawQuery("select name, ifnull(description,''), ifnull(phones,''), latitude, longitude, ifnull(worktime,''), ifnull(address, description) from office where (" + kind + " = 0 or kind = " + kind + ") and (" + orgId + " = -1 or org_id = " + orgId + ") order by name", null);
        while (cursor.moveToNext()) {
            FileItem office = new FileItem();
            office.name = cursor.getString(0);
            office.title = office.name;
            office.description = cursor.getString(1);
            office.address = cursor.getString(6);
            office.phones = cursor.getString(2);
            office.latitude = cursor.getDouble(3);
            office.longitude = cursor.getDouble(4);
            office.worktime = cursor.getString(5);
            // The restructuring form lists the offices by this name and sends the chosen one.
            office.fileName = office.name;
            rows.add(office);
        }
        cursor.close();
        return rows;
    }

    /** A request the user has now seen loses its "new" badge. */
    public void markAdded(SQLiteDatabase db, String regNum) {
        db.execSQL("delete from request_badge where reg_num = ?", new Object[]{regNum});
    }

    // ---- request themes with their own screens ----

    /** The request themes that open a screen of their own, by theme code (title). */
    public static ArrayList<TabSpec> getTabSpecs() {
        ArrayList<TabSpec> specs = new ArrayList<>();
        specs.add(new TabSpec("000000020", R.drawable.ic_file_document, true, ContractTerminationActivity.class));
        specs.add(new TabSpec("000000021", R.drawable.ic_file_document, false, PaymentSearchActivity.class));
        specs.add(new TabSpec("000000022", R.drawable.ic_file_document, true, PaymentTransferTypeActivity.class));
        specs.add(new TabSpec("000000023", R.drawable.ic_file_document, false, PowerQualityActivity.class));
        specs.add(new TabSpec("000000024", R.drawable.ic_file_document, true, RefundActivity.class));
        specs.add(new TabSpec("000000025", R.drawable.ic_file_document, true, RestructuringActivity.class));
        return specs;
    }

    public static TabSpec findTabSpec(String code) {
        for (TabSpec spec : getTabSpecs()) {
            if (spec.title.equals(code)) return spec;
        }
        return null;
    }

    // ---- links to the company's web pages ----

    /** The user-terms page for the account, with its name and organisation type. */
    public String buildUrl(String account, String name, String orgType) {
        return buildTermsUrl(account, name, orgType, "", "");
    }

    public String buildVerifyUrl(String account, String name, String region) {
        return context.getString(R.string.server) + "lk/verify/?account=" + encode(account) + "&name=" + encode(name) + "&org=" + encode(region);
    }

    public String buildTermsUrl(String account, String name, String region, String userType, String email) {
        return context.getString(R.string.server) + "lk/terms/?account=" + encode(account) + "&name=" + encode(name) + "&org=" + encode(region) + "&type=" + encode(userType) + "&email=" + encode(email);
    }

    /** The user-terms page for an account of a user type and organisation type. */
    public String buildTermsUrl(String account, String userType, String region) {
        return buildTermsUrl(account, "", region, userType, "");
    }

    static TextPair pair(String first, String second) {
        TextPair pair = new TextPair();
        pair.first = first;
        pair.second = second;
        return pair;
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // ---- helpers ----

    /** A stored date, or null when there is none or it doesn't parse. */
    static Date parseDate(String value, String pattern) {
        try {
            return value == null ? null : new SimpleDateFormat(pattern, Locale.US).parse(value);
        } catch (Exception e) {
            return null;
        }
    }

    static String nonNull(String value) {
        return value == null ? "" : value;
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored token of an account ("login=..&password=..&key=..") as a map. */
    public static HashMap<String, String> parseAccountData(String token) {
        HashMap<String, String> map = new HashMap<>();
        if (token == null) return map;
        for (String pair : token.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    /** The token with its password dropped: the account then asks for the password again. */
    public static String refreshToken(String token) {
        HashMap<String, String> map = parseAccountData(token);
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (out.length() > 0) out.append('&');
            try {
                out.append(entry.getKey()).append('=').append(entry.getKey().equals("password") ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (Exception e) {
                out.append(entry.getKey()).append('=');
            }
        }
        return out.toString();
    }

    /** Reformats a date text from one pattern to another; the text itself when it doesn't parse. */
    public static String reformatDate(String value, String inPattern, String outPattern) {
        try {
            Date date = new SimpleDateFormat(inPattern, Locale.US).parse(value);
            return new SimpleDateFormat(outPattern, new Locale("ru", "RU")).format(date);
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * An amount split for display: [0] sign, [1] integer part, [2] decimal separator, [3]
     * fraction, [4] currency, [5] "" (label suffix), [6] the whole text, [7] the separator and a
     * zero fraction, which whole values drop.
     */
    public ArrayList<String> splitAmount(double amount, int minFraction, int maxFraction) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("ru", "RU"));
        DecimalFormat format = new DecimalFormat("#,##0", symbols);
        format.setMinimumFractionDigits(minFraction);
        format.setMaximumFractionDigits(maxFraction);
        String text = format.format(Math.abs(amount));
        String separator = String.valueOf(symbols.getDecimalSeparator());
        int at = text.indexOf(separator);
        ArrayList<String> parts = new ArrayList<>();
        parts.add(amount < 0 ? "-" : "");
        parts.add((amount < 0 ? "-" : "") + (at < 0 ? text : text.substring(0, at)));
        parts.add(at < 0 ? "" : separator);
        parts.add(at < 0 ? "" : text.substring(at + 1));
        parts.add("₽");
        parts.add("");
        parts.add((amount < 0 ? "-" : "") + text + " ₽");
        parts.add(separator + "0".repeat(Math.max(minFraction, 0)));
        return parts;
    }

    /** Rows of a JSON array of objects as maps of their values as text. */
    public static ArrayList<HashMap<String, String>> jsonArrayToMaps(JSONArray array) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null) continue;
            HashMap<String, String> row = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                row.put(key, object.isNull(key) ? null : object.optString(key));
            }
            rows.add(row);
        }
        return rows;
    }

    /** The night mode chosen in settings, or the system's when it follows the system. */
    public static boolean isDarkTheme(Context context) {
        int mode = context.getSharedPreferences("mysettings", Context.MODE_PRIVATE).getInt("theme_settings", AppCompatDelegate.MODE_NIGHT_NO);
        if (mode == AppCompatDelegate.MODE_NIGHT_YES) return true;
        if (mode == AppCompatDelegate.MODE_NIGHT_NO || mode == 999) return false;
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static String getFileName(Context context, Uri uri) {
        String name = uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) name = cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    public static String getFileSize(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (index >= 0 && !cursor.isNull(index)) return cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    public static Bitmap loadBitmap(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** A value as an SQL literal for a where clause: type 1 a number, type 2 a quoted text. */
    public static String formatSqlValue(int type, int mode, String value) {
        if (type == 1) {
            try {
                return String.valueOf(Long.parseLong(value.trim()));
            } catch (NumberFormatException e) {
                return "'" + value.replace("'", "''") + "'";
            }
        }
        return "'" + value.replace("'", "''") + "'";
    }
}
