/*
 * Bottom sheet for entering a new meter reading. onCreateView reads the meter and period from the
 * arguments bundle and opens a writable database. It then looks up the last reading recorded
 * before the start of the current month and prefills the date with day periodEnd of this month.
 * AmountInputWatcher watches typed input, and DialogClickListener handles the date field (mode 0)
 * and the confirm button (mode 1); all of them receive this dialog and use its public fields. The
 * host, either the parent fragment or the activity, must implement DismissListener, and it is cast
 * to CountvalFragment to reload readings on cancel and destroy.
 */
package app.mobile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class AddCountvalDialog extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {
    /**
     * Created once in the constructor and bound to this dialog instance.
     */
    public final DateSetListener dateSetListener;
    /**
     * Set in onCreateView to the current year and month with day periodEnd, so that it matches the
     * prefilled date.
     */
    public final Calendar pickerCalendar = Calendar.getInstance();
    /**
     * Starts at -1.0 and is passed as the reading to AppUtils.validateAmount.
     */
    public Double amount = -1.0;
    /**
     * Defaults to day periodEnd of the current month, and is the date passed to validation.
     */
    public Date date;
    public int periodBegin;
    /**
     * Used as the day of month for the default reading date.
     */
    public int periodEnd;
    public String dateText;
    public String isoDate;
    public String cplugId;
    public boolean ascue;
    public int orgId = 0;
    public String account;
    public EditText dateEdit;
    public EditText countvalEdit;
    public TextView errorView;
    public Button confirmButton;
    public int serviceCode;
    public int counterType;
    /** Most digits the reading may have (the length cap for service 10, the integer part otherwise). */
    public int maxIntegerDigits;
    public DismissListener listener;
    public Calendar calendar;
    public DatabaseHelper databaseHelper;
    public SQLiteDatabase database;
    /**
     * The last reading before this month, or 0.0 when there is none. prevDate stays null when
     * there is no reading or its date does not parse.
     */
    public Double prevValue;
    public Date prevDate;

    public AddCountvalDialog() {
        this.dateSetListener = new DateSetListener(this);
    }

    /**
     * Delegates to AppUtils.validateAmount with the service, counter type, digit limit, chosen
     * date, reading, and the previous date and value. Only the OVER state shows countval_error1;
     * every other state clears the error text. The state is returned unchanged to the caller.
     */
    public final CountvalFragment.ValidationState validateCountval() {
        CountvalFragment.ValidationState status = AppUtils.validateAmount(serviceCode, counterType, maxIntegerDigits, date, amount, prevDate, prevValue);
        String message = status == CountvalFragment.ValidationState.OVER ? this.getString(R.string.countval_error1) : "";

        errorView.setText(message);

        return status;
    }

    /**
     * The parent fragment, when present, takes priority over the activity as the listener.
     * Whichever one is chosen must implement DismissListener, or a RuntimeException is thrown.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (this.getParentFragment() != null) {
            if (!(this.getParentFragment() instanceof DismissListener)) {
                throw new RuntimeException(this.getParentFragment().toString() + " must implement DismissListener");
            }

            this.listener = (DismissListener) this.getParentFragment();
        } else {
            if (!(context instanceof DismissListener)) {
                throw new RuntimeException(context.toString() + " must implement DismissListener");
            }

            this.listener = (DismissListener) context;
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Clearing loaded before calling loadCountvals forces the list to refresh. The cast
        // requires the listener to be a CountvalFragment, not just any DismissListener.
        super.onCancel(dialog);
        ((CountvalFragment) this.listener).loaded = false;
        ((CountvalFragment) this.listener).loadCountvals();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Show-listener mode 1 is used for this sheet; CountvalPreviewDialog passes 0.
        dialog.setOnShowListener(new DialogShowListener(1, this));
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the container argument is not used.
        View rootView = this.getLayoutInflater().inflate(R.layout.dialog_sheet_add_countval, null);
        TextView textView1 = (TextView) rootView.findViewById(R.id.textView1);
        LinearLayout layoutPrevCountval = (LinearLayout) rootView.findViewById(R.id.layoutPrevCountval);
        TextView textViewPrevDate = (TextView) rootView.findViewById(R.id.textViewPrevDate);
        TextView textViewPrevValue = (TextView) rootView.findViewById(R.id.textViewPrevValue);
        this.dateEdit = (EditText) rootView.findViewById(R.id.editTextDate);
        this.countvalEdit = (EditText) rootView.findViewById(R.id.editTextCountval);
        CardView cardViewASCUE = (CardView) rootView.findViewById(R.id.cardViewASCUE);
        TextView textViewAscueInfo = (TextView) rootView.findViewById(R.id.textViewAscueInfo);
        TextView textViewPuNumber = (TextView) rootView.findViewById(R.id.textViewPuNumber);
        TextView textViewTariff = (TextView) rootView.findViewById(R.id.textViewTariff);
        this.errorView = (TextView) rootView.findViewById(R.id.textViewError);
        this.confirmButton = (Button) rootView.findViewById(R.id.button);

        // Confirm starts disabled; nothing in this class enables it.
        this.confirmButton.setEnabled(false);
        textView1.setText(this.getString(R.string.add_countval));

        Bundle bundle = this.getArguments();

        // Everything below depends on the arguments. Without a bundle, the view is returned with
        // no listeners and no database, and the button stays disabled.
        if (bundle != null) {
            databaseHelper = new DatabaseHelper((Context) this.getActivity());
            // Opened here and closed in onDestroy.
            this.database = databaseHelper.getWritableDatabase();

            this.cplugId = bundle.getString("cplugId");
            this.account = bundle.getString("account");
            this.orgId = bundle.getInt("orgId");
            this.periodBegin = bundle.getInt("periodBegin");
            this.periodEnd = bundle.getInt("periodEnd");
            this.serviceCode = bundle.getInt("serviceCode");
            // The "digits" argument sets the input length cap for service 10 and the integer-digit
            // limit in validation.
            this.maxIntegerDigits = bundle.getInt("digits");

            this.counterType = bundle.getInt("ct");

            this.ascue = bundle.getBoolean("ascue");

            String countypeAbbr = bundle.getString("countypeAbbr");
            String counterNo = bundle.getString("counterNo");
            String scaleAbbr = bundle.getString("scaleAbbr");

            textViewPuNumber.setText(counterNo);
            textViewTariff.setText(scaleAbbr);

            Date today = Calendar.getInstance().getTime();

            this.calendar = Calendar.getInstance();
            this.calendar.setTime(today);

            // Takes the current year and month with day periodEnd; for example, periodEnd 25 gives
            // the 25th of this month. GregorianCalendar is lenient by default, so day 31 in a
            // 30-day month rolls over to the 1st of the next month.
            this.date = (new GregorianCalendar(this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH), this.periodEnd)).getTime();

            this.pickerCalendar.set(Calendar.YEAR, this.calendar.get(Calendar.YEAR));
            this.pickerCalendar.set(Calendar.MONTH, this.calendar.get(Calendar.MONTH));
            this.pickerCalendar.set(Calendar.DAY_OF_MONTH, this.periodEnd);

            this.dateText = AppUtils.formatDate(this.date, "dd MMM yyyy");
            // dateText in "dd MMM yyyy" form is for display; isoDate holds the same day as
            // yyyy-MM-dd.
            this.isoDate = AppUtils.formatDate(this.date, "yyyy-MM-dd");

            // получаем последнее показание на этом счетчике до начала текущего месяца
            SQLiteDatabase db = this.database;
            int orgId = this.orgId;
            String cplugId = this.cplugId;
            ArrayList data = new ArrayList();
            // Selects the newest reading for this orgId and cplugId dated before the first day of
            // the current local month, skipping cvaltype category 1. Ties on date are broken by
            // the larger _id. orgId is concatenated into the SQL, while cplugId is bound as an
            // argument.
            String query = "select countval.countval_date, countval.countval_nval " +
                    " from countval inner join cvaltype on countval.cvaltype_id=cvaltype.cvaltype_id " +
                    " and cvaltype.org_id=" + orgId +
                    " where countval.org_id=" + orgId + " and countval.cplug_id=? and cvaltype.category <> 1" +
                    " and countval.countval_date<date('now','localtime','start of month') " +
                    " order by countval.countval_date desc, countval._id desc limit 1";

            // String.valueOf turns a null cplugId into the text "null" rather than binding a null.
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(cplugId)});

            // LIMIT 1 gives at most one row, so data holds either nothing or the date followed by
            // the value, both as strings.
            if (cursor.moveToFirst()) {
                String countval_date = cursor.getString(cursor.getColumnIndexOrThrow("countval_date"));
                String countval_nval = cursor.getString(cursor.getColumnIndexOrThrow("countval_nval"));

                data.add(countval_date);
                data.add(countval_nval);
            }

            cursor.close();

            if (data.size() > 0) {
                textViewPrevDate.setText(DatabaseHelper.reformatDate((String) data.get(0), "yyyy-MM-dd", "dd MMM yyyy"));
                // The value string is parsed once here for display and again below for prevValue.
                // A non-numeric value throws NumberFormatException before the block is shown.
                textViewPrevValue.setText(AppUtils.formatMoneyWithDigits((Context) this.getActivity(), Double.parseDouble((String) data.get(1)), 0, 3));
                this.prevValue = Double.parseDouble((String) data.get(1));
                // The date is parsed with a ru locale. If parsing fails, prevDate is left null
                // while the previous value is still shown.
                DateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd", new Locale("ru"));

                try {
                    this.prevDate = iso8601.parse((String) data.get(0));
                } catch (ParseException exception) {
                    this.prevDate = null;
                }

                layoutPrevCountval.setVisibility(View.VISIBLE);
            } else {
                // When there is no earlier reading, validation receives 0.0 and a null date, and
                // the previous-reading block is hidden.
                this.prevValue = 0.0D;
                this.prevDate = null;
                layoutPrevCountval.setVisibility(View.GONE);
            }

            this.dateEdit.setText(this.dateText);
            this.dateEdit.setOnClickListener(new DialogClickListener(this, 0));

            // For service 10, input is capped at maxIntegerDigits characters and the layout's
            // input type is kept. Other services get a decimal flag, and only digits, '.' and ','
            // may be typed.
            if (this.serviceCode != 10) {
                this.countvalEdit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                this.countvalEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
            } else {
                this.countvalEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxIntegerDigits)});
            }

            // The ASCUE info text is formatted with the counter type abbreviation and counter
            // number.
            if (this.ascue) {
                cardViewASCUE.setVisibility(View.VISIBLE);
                textViewAscueInfo.setText(String.format(this.getString(R.string.ascue_info), countypeAbbr, counterNo));
            } else {
                cardViewASCUE.setVisibility(View.GONE);
            }

            this.countvalEdit.addTextChangedListener(new AmountInputWatcher(this));
            this.confirmButton.setOnClickListener(new DialogClickListener(this, 1));
        }

        return rootView;
    }

    /**
     * Closes the database only if onCreateView opened it, then triggers the same CountvalFragment
     * reload as onCancel.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.database != null) {
            this.database.close();
        }
        ((CountvalFragment) this.listener).loaded = false;
        ((CountvalFragment) this.listener).loadCountvals();
    }

    /**
     * A fragment's onDetach runs after onDestroy, so the reload in onDestroy still has its
     * listener.
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        this.listener = null;
    }
}
