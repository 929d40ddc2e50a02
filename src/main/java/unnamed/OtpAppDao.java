/*
 * Stores and reads OTP account records in the OTPApp SQLite table. The constructor opens a
 * writable database once and every method reuses that handle; no method here closes it. An insert
 * is skipped when a row with the same username, name and type already exists, so those three
 * fields act as the record key. Deletes match on the application id, or on the name, together with
 * username and type. Reads map each row to an OtpAppInfo by column name.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meltera.idpauthenticator_zt.bean.OtpAppInfo;

import java.util.ArrayList;
import java.util.List;

public class OtpAppDao {

    private OtpDatabaseHelper helper;
    private SQLiteDatabase db;

    /**
     * getWritableDatabase may create or upgrade the database, so this constructor can do disk work
     * on the calling thread.
     */
    public OtpAppDao(Context context){
        helper = new OtpDatabaseHelper(context);
        db = helper.getWritableDatabase();
    }

    public void insert(OtpAppInfo otpAppInfo){
        db.beginTransaction();
        // The existence check and the insert commit together. If setTransactionSuccessful is not
        // reached, endTransaction rolls back. String.valueOf turns a null field into the text
        // null, so a null username only matches rows that literally store that text.
        try {
            //已存在相同用户名、应用名和类型的记录则不插入
            Cursor query = db.rawQuery("select id from OTPApp where username = ? and name = ? and type = ?",
                    new String[]{String.valueOf(otpAppInfo.getUsername()),
                            String.valueOf(otpAppInfo.getName()),
                            String.valueOf(otpAppInfo.getType())});
            if (query.getCount() == 0){//不存在则插入
                // The values are positional, so they must follow the table's column order; the
                // leading null fills the first column.
                db.execSQL("insert into OTPApp values (null,?,?,?,?,?,?,?,?,?)",
                        new Object[]{otpAppInfo.getName(),
                                otpAppInfo.getUsername(),
                                otpAppInfo.getSixNumber(),
                                otpAppInfo.getSecret(),
                                otpAppInfo.getApplicationId(),
                                otpAppInfo.getDeviceId(),
                                otpAppInfo.getAccess_token(),
                                otpAppInfo.getType(),
                                otpAppInfo.getIsInaccessible()});
            }
            query.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Returns every row of the given type, or an empty list. Each column is read as a string,
     * including type and isInaccessible.
     */
    public List<OtpAppInfo> queryByType(int type) {

        ArrayList<OtpAppInfo> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM OTPApp where type = ?", new String[]{String.valueOf(type)});
        while (cursor.moveToNext()){
            OtpAppInfo otpAppInfo = new OtpAppInfo();
            otpAppInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            otpAppInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            // The stored code column maps to sixNumber, and otpsecret maps to secret.
            otpAppInfo.setSixNumber(cursor.getString(cursor.getColumnIndex("code")));
            otpAppInfo.setSecret(cursor.getString(cursor.getColumnIndex("otpsecret")));
            otpAppInfo.setApplicationId(cursor.getString(cursor.getColumnIndex("applicationId")));
            otpAppInfo.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
            otpAppInfo.setAccess_token(cursor.getString(cursor.getColumnIndex("access_token")));
            otpAppInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
            otpAppInfo.setIsInaccessible(cursor.getString(cursor.getColumnIndex("isInaccessible")));

            list.add(otpAppInfo);
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the name of each row for the application id. Names appear once per row, so
     * duplicates are kept.
     */
    public List<String> queryNamesByApplicationId(String applicationId){
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM OTPApp where applicationId = ?",
                new String[]{String.valueOf(applicationId)});
        while (cursor.moveToNext()){
            String name = cursor.getString(cursor.getColumnIndex("name"));
            list.add(name);
        }
        cursor.close();
        return list;
    }

    /**
     * Deletes every matching row; matching nothing is not an error.
     */
    public void deleteByApplicationIdUsernameType(String applicationId, String username, String type){
        db.beginTransaction();
        try {
            String delete_sql = "delete from OTPApp where applicationId = ? and username = ? and type = ?";
            db.execSQL(delete_sql, new Object[]{String.valueOf(applicationId), String.valueOf(username),
                    String.valueOf(type)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Uses the same key as the duplicate check in insert, so it removes the row that insert would
     * refuse to add again.
     */
    public void deleteByNameUsernameType(String name, String username, String type){
        db.beginTransaction();
        try {
            String delete_sql = "delete from OTPApp where username = ? and name = ? and type = ?";
            db.execSQL(delete_sql, new Object[]{String.valueOf(username), String.valueOf(name),
                    String.valueOf(type)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
