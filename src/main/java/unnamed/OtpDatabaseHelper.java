/*
 * Creates the OTPApp table on first open. On a version bump it drops the table and creates it
 * again, so every stored account is lost.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * OTP账户数据库，OtpAppDao按列的位置插入
 */
public class OtpDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "otp.db";
    private static final int DB_VERSION = 1;

    public OtpDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only id is an integer and it autoincrements; every other column is text, so flags such
        // as type are stored as strings.
        db.execSQL("create table OTPApp (id integer primary key autoincrement, name text, username text, "
                + "code text, otpsecret text, applicationId text, deviceId text, access_token text, "
                + "type text, isInaccessible text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists OTPApp");
        onCreate(db);
    }
}
