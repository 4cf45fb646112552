package cyritor.mobile;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RemoteViews;

import java.util.ArrayList;

import app.mobile.DatabaseHelper;
import app.mobile.R;

/**
 * Implementation of App Widget functionality.
 */
public class AppWidget extends AppWidgetProvider {

    /**
     * These static fields are reassigned for each widget on every update.
     */
    public static DatabaseHelper dbHelper;
    public static SQLiteDatabase database;

    @Override
    public final void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
                         final int[] appWidgetIds) {
        // Every widget shows the same bank data. An empty id array updates nothing.
        for (final int appWidgetId : appWidgetIds) {
            // Construct the RemoteViews object
            final RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.app_widget);
            // set title text from database
            dbHelper = new DatabaseHelper(context);
            database = dbHelper.getWritableDatabase();
            // The bank name is both the title and the key for the saldo lookup, so it is read
            // first.
            final String bankname = DatabaseHelper.getBankName(database);
            views.setTextViewText(R.id.textViewTitle, bankname);
            // set saldo text
            final double saldo = DatabaseHelper.getSaldo(database, bankname);
            // The list must hold at least six entries or get(5) throws. Entries 1 to 3 make the
            // saldo text, and entries 4 and 5, joined by a space, make the decimal text.
            final ArrayList help = dbHelper.splitAmount(saldo, 2, 2);
            views.setTextViewText(R.id.textViewSaldo,
                    (String) help.get(1) + (String) help.get(2) + (String) help.get(3));
            views.setTextViewText(R.id.textViewSaldoDec, (String) help.get(4) + " " + (String) help.get(5));
            database.close();
            dbHelper.close();

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public final void onEnabled(final Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public final void onDisabled(final Context _context) {
        // Enter relevant functionality for when the last widget is disabled
    }
}
