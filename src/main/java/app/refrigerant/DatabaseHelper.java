/*
 * Serves a bundled SQLite file of refrigerant pressure-temperature tables through static queries.
 * copyDatabaseFromAssets must run first: it writes the asset into the app's files directory and
 * opens it into the shared static database field, and until then every query returns null. Each
 * query passes its Cursor to readRows, which turns the rows into a grid of column-name/value cells
 * that PtCalculatorLoader reads by position.
 */
package app.refrigerant;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.refrigerant.PtCalculatorLoader.RowItem;

public class DatabaseHelper extends SQLiteOpenHelper {

  /**
   * Shared by every static query and set only by copyDatabaseFromAssets, so it is null before that
   * call.
   */
  public static SQLiteDatabase database;
  private final Context context;

  public DatabaseHelper(Context context) {
    super(context, "PTCalcLoad.sqlite", null, 1);
    this.context = context;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {

  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }

  /**
   * Builds one cell array per cursor row in cursor column order, so indexes follow the table's
   * column order; two rows of three columns give a 2x3 grid. Returns null when database is unset,
   * when the cursor has no rows, or when reading throws, in which case the exception is only
   * printed.
   */
  public static RowItem[][] readRows(@NonNull Cursor mCursor) {
    RowItem[][] rows = null;

    try {
      if (database != null) {
        if (mCursor.moveToFirst()) {
          rows = new RowItem[mCursor.getCount()][];
          int rowIndex = 0;
          do {
            String[] names = mCursor.getColumnNames();
            RowItem[] row = new RowItem[names.length];

            for (int col = 0; col < names.length; col++) {
              RowItem cell = new RowItem();
              cell.columnName = names[col];
              // getString hands back the cell as text, so numeric columns arrive as strings and
              // SQL nulls as null.
              cell.value = mCursor.getString(mCursor.getColumnIndex(cell.columnName));
              row[col] = cell;
            }
            rows[rowIndex] = row;
            rowIndex++;
          } while (mCursor.moveToNext());
        }
        mCursor.close();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return rows;
  }

  public static RowItem[][] queryRefrigerants() {
    if (database == null) return null;
    Cursor cursor = database.query("ZREFRIGERANT", null, null, null, null, null, null);
    return readRows(cursor);
  }

  public static RowItem[][] queryPressureToTemperature(String refrigerant, String pressure) {
    String[] whereArgs = new String[2];
    whereArgs[0] = refrigerant;
    whereArgs[1] = pressure;

    if (database == null) return null;
    Cursor cursor = database.query("ZPRESSURETOTEMPERATURE", null,
        "zrefrigerant = ? AND zpressure = ?", whereArgs, null, null, null);
    return readRows(cursor);
  }

  public static RowItem[][] queryTemperatureToPressure(String refrigerant, String temperature) {
    String[] whereArgs = new String[2];
    whereArgs[0] = refrigerant;
    whereArgs[1] = temperature;

    if (database == null) return null;
    Cursor cursor = database.query("ZTEMPERATURETOPRESSURE", null,
        "zrefrigerant = ? AND ztemperature = ?", whereArgs, null, null, null);
    return readRows(cursor);
  }

  public void copyDatabaseFromAssets() throws IOException {
    InputStream inputStream = context.getAssets().open("PTCalcLoad.sqlite");
    String outFileName = context.getFilesDir().getAbsolutePath() + "/PTCalcLoad.sqlite";
    OutputStream outputStream = new FileOutputStream(outFileName);
    byte[] buffer = new byte[2048];
    int len;
    // Copies in 2048-byte chunks; FileOutputStream truncates the target, so each call rewrites the
    // file from the asset.
    while ((len = inputStream.read(buffer)) > 0) {
      outputStream.write(buffer, 0, len);
    }
    outputStream.flush();
    outputStream.close();
    inputStream.close();
    // Opens the file just written; the new handle replaces any earlier one in the static field.
    database = SQLiteDatabase.openDatabase(context.getFilesDir().getAbsolutePath() +
        "/PTCalcLoad.sqlite", null, SQLiteDatabase.CREATE_IF_NECESSARY);
  }
}
