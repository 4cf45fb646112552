/*
 * Shows an account's bonus-program screen. On view creation it loads the account from the local
 * database; when no bonus card number exists it sends the user to the about screen, otherwise it
 * builds a list of bonus events framed by a header row and a footer row. The same pass prepares a
 * bottom sheet that shows the card number as an EAN-13 barcode. Row clicks come back through
 * onItemAction, which opens the barcode sheet, the partners screen or the about screen, or starts
 * a ServerRequestTask for fines and transfer.
 */
package app.mobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Hashtable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

public class BonusFragment extends Fragment implements ItemListener {
    
    public FragmentActivity activity;
    public View rootView;
    public String account;
    public String accountCode;
    public model.DataTuple bonusInfo;
    /** The account's address, passed on to the fines and transfer screens. */
    public String address;
    
    public MixedItemAdapter adapter;
    public ArrayList items;
    public RecyclerView recyclerView;
    public ImageView barCodeView;
    public TextView barCodeText;
    public com.google.android.material.bottomsheet.BottomSheetDialog dialog;
    public DatabaseHelper dbHelper;
    public SQLiteDatabase database;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        getActivity().setTitle(getString(R.string.bonus_program));
        activity = getActivity();
        
        rootView = inflater.inflate(R.layout.fragment_bonus, container, false);
        recyclerView = rootView.findViewById(R.id.rvBonus);
        LinearLayout noBonusLayout = rootView.findViewById(R.id.noBonusProgram);
        
        AccountInfo accountInfo;
        
        Bundle args = getArguments();
        // Without arguments, account stays null and is passed as null to the database lookups
        // below. With arguments, a missing key yields an empty string.
        if (args != null) account = args.getString("account", "");
        
        dbHelper = new DatabaseHelper(activity);
        database = dbHelper.getWritableDatabase();
        
        accountInfo = dbHelper.getAccountInfo(database, account);
        accountCode = accountInfo.code;
        address = accountInfo.address;
        bonusInfo = accountInfo.bonus;
        
        // Field fourth holds the card number that is later encoded as the barcode. An absent or
        // empty number counts as no bonus program: the empty-state layout is shown and the about
        // screen opens right away in mode 1, whereas tapping the about row opens it with mode 0.
        if (bonusInfo == null || ((String) bonusInfo.fourth).isEmpty()){
            noBonusLayout.setVisibility(View.VISIBLE);
            ((Button) rootView.findViewById(R.id.buttonAbout)).setOnClickListener(new ButtonClickListener(3, this));
            Intent intent = new Intent(activity, BonusAboutActivity.class);
            intent.putExtra("account", account);
            intent.putExtra("mode", 1);
            startActivity(intent);
        
        } else {
            noBonusLayout.setVisibility(View.GONE);
        
            OrgInfo organization = DatabaseHelper.getOrg(database, account);
            // The header title is the account's organisation name, or the app name when no
            // organisation is found.
            bonusInfo.first = organization != null ? (String) organization.name : getString(R.string.app_name);
        
            ArrayList events = new ArrayList<>();
            // Events of this account are joined per org to the partner, accrual-type, spend-type
            // and transfer tables with ifnull defaults, so unmatched text columns read as empty
            // strings and unmatched numbers as 0. Newest events come first, and ties go to the
            // higher _id.
            String query = "select e._id, e.date_time, e.amount, e.event_type, ifnull(p.partner_name,'') as partner_name, ifnull(p.partner_code,'') as partner_code, ifnull(ac.accrual_type_name,'') as accrual_type_name, ifnull(sp.spend_type_name,'') as spend_type_name, ifnull(tr.account_to,'') as account_to, ifnull(tr.transfer,0) as transfer, ifnull(tr.discount,0) as discount from account a inner join bonus_events e on a.account_no = e.account_no and a.org_id = e.org_id and a.account_no = ?"
                    + " left join bonus_partners p on e.partner_code = p.partner_code and e.org_id = p.org_id left join bonus_accrual_types ac on e.accrual_type_id = ac.accrual_type_id and e.org_id = ac.org_id left join bonus_spend_types sp on e.spend_type_id = sp.spend_type_id and e.org_id = sp.org_id left join bonus_transfer tr on e.org_id = tr.org_id and e.event_number = tr.event_number order by e.date_time desc, e._id desc";
            Cursor cursor = null;
            // a failed query is retried once after the database has been repaired
            for (int attempt = 1; attempt <= 2; attempt++) {
                try {
                    cursor = database.rawQuery(query, new String[]{account});
                    // Setting the counter past the bound ends the loop after the first successful
                    // query.
                    attempt = 3;
                } catch (Exception e) {
                    dbHelper.ensureTables(database);
                }
            }
            while (cursor.moveToNext()) {
                cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                // Date text is read as yyyy-MM-dd and shown as day, short month name and year.
                String date = DatabaseHelper.reformatDate(cursor.getString(cursor.getColumnIndexOrThrow("date_time")), "yyyy-MM-dd",
                        "dd MMM yyyy");
                int amount = cursor.getInt(cursor.getColumnIndexOrThrow("amount"));
                int eventType = cursor.getInt(cursor.getColumnIndexOrThrow("event_type"));
                String description;
                // Event type 1 is described by its accrual type name. Every other type is
                // described by partner name and spend type.
                if (eventType == 1) {
                    description = cursor.getString(cursor.getColumnIndexOrThrow("accrual_type_name"));
                } else {
                    String partnerName;
                    // For partner code "CYRITOR" the partner name is dropped, so only the spend type
                    // describes the row.
                    if (!cursor.getString(cursor.getColumnIndexOrThrow("partner_code")).equals("CYRITOR")) {
                        partnerName = cursor.getString(cursor.getColumnIndexOrThrow("partner_name"));
                    } else {
                        partnerName = "";
                    }
                    String spendType = cursor.getString(cursor.getColumnIndexOrThrow("spend_type_name"));
                    // When both parts are present they are joined with " - ", so partner A and
                    // spend type B give "A - B". If either part is empty the two are joined
                    // directly, which leaves just the non-empty one.
                    description = !partnerName.isEmpty() && !spendType.isEmpty() ? util.StringUtils.concat(partnerName, " - ", spendType)
                            : util.StringUtils.concat(partnerName, spendType);
                }
                String accountTo = cursor.getString(cursor.getColumnIndexOrThrow("account_to"));
                int transfer = cursor.getInt(cursor.getColumnIndexOrThrow("transfer"));
                int discount = cursor.getInt(cursor.getColumnIndexOrThrow("discount"));
                BonusTransferInfo transferInfo;
                // Transfer details are attached only when a destination account was joined. Points
                // and discount then come from the transfer row and default to 0.
                if (!accountTo.isEmpty()) {
                    transferInfo = new BonusTransferInfo(2);
                    transferInfo.accountTo = accountTo;
                    transferInfo.points = transfer;
                    transferInfo.discount = discount;
                } else {
                    transferInfo = null;
                }
                events.add(new AmountDelta(eventType, date, amount, description, transferInfo));
            }
            cursor.close();
            // The header goes at index 0 and the footer at the end, so event rows occupy positions
            // 1 to size-2. The header row also carries bonusInfo.
            events.add(0, new AmountDelta(0, "", 0, "Header", null));
            events.add(new AmountDelta(0, "", 0, "Footer", null));
            items = events;
        
            ((AmountDelta) items.get(0)).bonusInfo = bonusInfo;
        
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        
            // The adapter reports row actions back to this fragment through onItemAction.
            adapter = new MixedItemAdapter(items, activity, "bonus_events", ListType.BONUS_EVENT);
            adapter.listener = this;
        
            recyclerView.setAdapter(adapter);
        
            LayoutInflater inflaterBox = getLayoutInflater();
            @SuppressLint("InflateParams") View layout = inflaterBox.inflate(R.layout.bottom_sheet_barcode, null);
            
            barCodeView = layout.findViewById(R.id.barCodeView);
            barCodeText = layout.findViewById(R.id.textViewBarCode);
            
            String ean = (String) accountInfo.bonus.fourth;
            
            try {
                Hashtable<EncodeHintType,Object> enc = new Hashtable();
                enc.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                EAN13Writer codeWriter = new EAN13Writer();
                // The number is encoded into a 400 by 200 bit matrix. Each set bit becomes a black
                // pixel and each clear bit takes the off-white background color.
                BitMatrix bitMatrix = codeWriter.encode(ean, BarcodeFormat.EAN_13, 400, 200, enc);
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                int bgColor = androidx.core.content.ContextCompat.getColor(getContext(), R.color.off_white);
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : bgColor);
                    }
                }
                barCodeView.setImageBitmap(bmp);
            
            } catch (Exception e) {
                // If encoding fails, the exception message is toasted and the image stays empty,
                // but the raw number is still shown as text.
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            barCodeText.setText(ean);
        
            // The sheet is only built here; it is shown when the barcode-scan view of a row is
            // clicked.
            dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(activity);
            dialog.setContentView(layout);
        }
        return rootView;
    }
    
    @Override
    public void onItemAction(View view, int position, String tag) {
        
        AmountDelta item = (AmountDelta) adapter.items.get(position);
        Intent intent;
    
        // Actions are told apart by the id of the clicked view, not by position or tag.
        switch (view.getId()) {
            case R.id.imageViewBarScan:
                dialog.show();
                break;
            case R.id.layountPartners:
                intent = new Intent(activity, BonusPartnersActivity.class);
                startActivity(intent);
                break;
            case R.id.layountFines:
                // Fines and transfer start the same server task, with argument 1 for fines and 2
                // for transfer.
                ServerRequestTask st = new ServerRequestTask(0, this);
                st.execute(new Integer[]{1});
                break;
            case R.id.layountTransfer:
                st = new ServerRequestTask(0, this);
                st.execute(new Integer[]{2});
                break;
            case R.id.layoutAbount:
                intent = new Intent(activity, BonusAboutActivity.class);
                intent.putExtra("account", account);
                intent.putExtra("mode", 0);
                startActivity(intent);
                break;

        }
        
    }
    
    @Override
    public void onIndexChanged(int position) {
    
    }
    
    
}
