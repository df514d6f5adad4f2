/*
 * Persists user accounts in a "user" table of an SQLite database reached through SdCardDbHelper,
 * storing account names in DES-encrypted form. One shared instance holds one database handle
 * guarded by a reference count: each public method calls openDatabase first and closeDatabase when
 * done, and the handle is closed only when the count returns to zero. saveUser updates or inserts
 * an account and marks every other uid offline. The flag methods write or read text columns
 * holding "1". getUsers lists stored accounts with the most recent login first, and deleteUser
 * removes an account by uid or else by name.
 */
package com.zenvono.pay.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.DesCipher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class UserDao {
    /**
     * Both statics are assigned together, and only on the first getInstance call; they are never
     * replaced afterwards.
     */
    private static UserDao instance;
    private static SdCardDbHelper dbHelper;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase; the handle is opened on the
     * step from 0 to 1 and closed on the step from 1 to 0.
     */
    private AtomicInteger openCount = new AtomicInteger();
    /**
     * Shared by all methods and reassigned by each from openDatabase; while the count is above
     * zero, openDatabase hands back the same object, so nested calls reuse one handle.
     */
    private SQLiteDatabase database;
    private Context context;
    /**
     * Held in memory only and starts empty; it is set through setCurrentUid or by a successful
     * deleteUser.
     */
    private String currentUid = "";

    public String getCurrentUid() {
        return currentUid;
    }

    public void setCurrentUid(String uid) {
        this.currentUid = uid;
    }

    private UserDao(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls build a single instance and helper; the context
     * from that first call is kept, and contexts passed later are ignored.
     */
    public synchronized static UserDao getInstance(Context context) {
        if (instance == null) {
            instance = new UserDao(context);
            SdCardDatabaseContext dbContext = new SdCardDatabaseContext(
                    context);
            dbHelper = new SdCardDbHelper(dbContext);
        }
        return instance;
    }

    /**
     * For example, saveUser takes the count from 0 to 1 and opens the handle, then logoutOthers
     * takes it to 2 and gets the same handle back. On an exception the increment is undone and
     * null is returned, so callers return early without calling closeDatabase.
     */
    private synchronized SQLiteDatabase openDatabase() {
        try {
            if (openCount.incrementAndGet() == 1) {
                database = dbHelper.getWritableDatabase();
            }
            return database;
        } catch (Exception ex) {
            LogUtil.e("UserDao", ex);
            openCount.decrementAndGet();
            return null;
        }
    }

    /**
     * Continuing that example, logoutOthers drops the count from 2 to 1, leaving the handle open,
     * and only saveUser's finally block, going from 1 to 0, closes it.
     */
    private synchronized void closeDatabase() {
        if (openCount.decrementAndGet() == 0) {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * The user argument must be non-null; its name decides whether anything is written at all.
     */
    public void saveUser(UserInfo user) {
        database = openDatabase();
        if (database == null)
            return;
        // With an empty user name, the reference taken above is released and nothing is written.
        if (!TextUtils.isEmpty(user.getUserName())) {
            try {
                // Names are stored only in encrypted form, so any lookup by name, as on the
                // fallback update below, must compare encrypted values.
                String userName = encryptName(user.name);
                ContentValues values = new ContentValues();
                values.put("name", userName);
                values.put("foreign_token", user.getForeignToken());
                // Milliseconds since the epoch; getUsers sorts on this column to put the latest
                // login first.
                values.put("logintime", System.currentTimeMillis());
                values.put("status", "1");
                values.put("online", "1");
                values.put("uid", user.getUid());
                values.put("mobile", user.getMobile());
                values.put("email", user.getEmail());
                values.put("isguest", user.getIsGuest());
                // Matches by uid first, then by encrypted name, and inserts a new row only when
                // both updates touch no row; a name match also overwrites that row's uid with the
                // new one.
                int ret = database.update("user", values, "uid=?", new String[]{user.getUid()});
                if(ret == 0) {
                    ret = database.update("user", values, "name=?", new String[]{userName});
                }
                LogUtil.e("UserDao", "更新用户状态" + user.name + "---" + ret);
                if(ret == 0) {
                    database.insert("user", null, values);
                    LogUtil.e("UserDao", "插入用户" + user.name);
                }
                // Runs while this method still holds its own reference, so the nested open and
                // close leave the handle open.
                logoutOthers(user.getUid());
            } catch (Exception e) {
                LogUtil.e("UserDao", e);
            } finally {
                closeDatabase();
            }
        } else
            closeDatabase();
    }
    

    /**
     * 标记为当前用户首次付款
     */
    public void markFirstPay(UserInfo user) {
        // If no row has this uid, the update affects zero rows and that count is only logged.
        database = openDatabase();
        if (database == null)
            return;
        if (!TextUtils.isEmpty(user.getUid())) {
            try {
                ContentValues values = new ContentValues();
                values.put("firstpay", "1");
                int count = database.update("user", values, "uid=?",
                        new String[]{user.getUid()});
                LogUtil.i("UserDao", "影响的行数:" + count);
            } catch (Exception e) {
                LogUtil.e("UserDao", e);
            } finally {
                closeDatabase();
            }
        } else
            closeDatabase();
    }

    public boolean isFirstPay(UserInfo user) {
        database = openDatabase();
        if (database == null)
            return false;
        String firstPay = "";
        // Fetches every column of the row for this uid, but only the first row is read below.
        Cursor cursor = database.query("user", null, "uid=?",
                new String[]{user.getUid()}, null, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                // The loop body runs once, because of the break, and reads the first row.
                while (cursor.moveToFirst()) {
                    firstPay = cursor.getString(cursor
                            .getColumnIndex("firstpay"));
                    break;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        // A missing row or a null column leaves the value empty or null, so the result is false.
        return TextUtils.equals(firstPay, "1");
    }

    /**
     * 是否新会员5
     */
    public boolean isNewFor5(UserInfo user) {
        // Uses the same first-row read as isFirstPay, on the isnewfor5 column.
        database = openDatabase();
        if (database == null)
            return false;
        String isnewfor5 = "";
        Cursor cursor = database.query("user", null, "uid=?",
                new String[]{user.getUid()}, null, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToFirst()) {
                    isnewfor5 = cursor.getString(cursor
                            .getColumnIndex("isnewfor5"));
                    break;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return TextUtils.equals(isnewfor5, "1");
    }

    /**
     * 标记为新会员5
     */
    public boolean markNewFor5(UserInfo user) {
        // Returns true only when at least one row was updated; an empty uid, a missing row or an
        // exception gives false.
        database = openDatabase();
        if (database == null)
            return false;
        if (!TextUtils.isEmpty(user.getUid())) {
            try {
                ContentValues values = new ContentValues();
                values.put("isnewfor5", "1");
                int count = database.update("user", values, "uid=?",
                        new String[]{user.getUid()});
                LogUtil.i("UserDao", "影响的行数:" + count);
                // Each of the return paths still passes through the finally block, so the
                // reference is always released.
                if (count > 0) {
                    return true;
                } else
                    return false;
            } catch (Exception e) {
                LogUtil.e("UserDao", e);
                return false;
            } finally {
                closeDatabase();
            }
        } else {
            closeDatabase();
            return false;
        }
    }

    /**
     * 是否新会员1
     */
    public boolean isNewForOne(UserInfo user) {
        // Uses the same first-row read as isFirstPay, on the isnewforone column.
        database = openDatabase();
        if (database == null)
            return false;
        String isnewforone = "";
        Cursor cursor = database.query("user", null, "uid=?",
                new String[]{user.getUid()}, null, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToFirst()) {
                    isnewforone = cursor.getString(cursor
                            .getColumnIndex("isnewforone"));
                    break;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return TextUtils.equals(isnewforone, "1");
    }

    /**
     * 标记为新会员1
     */
    public boolean markNewForOne(UserInfo user) {
        // Uses the same update-and-count pattern as markNewFor5, on the isnewforone column.
        database = openDatabase();
        if (database == null)
            return false;
        if (!TextUtils.isEmpty(user.getUid())) {
            try {
                ContentValues values = new ContentValues();
                values.put("isnewforone", "1");
                int count = database.update("user", values, "uid=?",
                        new String[]{user.getUid()});
                LogUtil.i("UserDao", "影响的行数:" + count);
                if (count > 0) {
                    return true;
                } else
                    return false;
            } catch (Exception e) {
                LogUtil.e("UserDao", e);
                return false;
            } finally {
                closeDatabase();
            }
        } else {
            closeDatabase();
            return false;
        }
    }

    /**
     * 是否新会员10
     */
    public boolean isNewFor10(UserInfo user) {
        // Uses the same first-row read as isFirstPay, on the isnewfor10 column.
        database = openDatabase();
        if (database == null)
            return false;
        String isnewfor10 = "";
        Cursor cursor = database.query("user", null, "uid=?",
                new String[]{user.getUid()}, null, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToFirst()) {
                    isnewfor10 = cursor.getString(cursor
                            .getColumnIndex("isnewfor10"));
                    break;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return TextUtils.equals(isnewfor10, "1");
    }

    /**
     * 标记为新会员10
     */
    public boolean markNewFor10(UserInfo user) {
        // Uses the same update-and-count pattern as markNewFor5, on the isnewfor10 column.
        database = openDatabase();
        if (database == null)
            return false;
        if (!TextUtils.isEmpty(user.getUid())) {
            try {
                ContentValues values = new ContentValues();
                values.put("isnewfor10", "1");
                int count = database.update("user", values, "uid=?",
                        new String[]{user.getUid()});
                LogUtil.i("UserDao", "影响的行数:" + count);
                if (count > 0) {
                    return true;
                } else
                    return false;
            } catch (Exception e) {
                LogUtil.e("UserDao", e);
                return false;
            } finally {
                closeDatabase();
            }
        } else {
            closeDatabase();
            return false;
        }
    }

    /**
     * 是否新会员30
     */
    public boolean isNewFor30(UserInfo user) {
        // Uses the same first-row read as isFirstPay, on the isnewfor30 column.
        database = openDatabase();
        if (database == null)
            return false;
        String isnewfor30 = "";
        Cursor cursor = database.query("user", null, "uid=?",
                new String[]{user.getUid()}, null, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToFirst()) {
                    isnewfor30 = cursor.getString(cursor
                            .getColumnIndex("isnewfor30"));
                    break;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return TextUtils.equals(isnewfor30, "1");
    }

    /**
     * 标记为新会员30
     */
    public boolean markNewFor30(UserInfo user) {
        // Uses the same update-and-count pattern as markNewFor5, on the isnewfor30 column.
        database = openDatabase();
        if (database == null)
            return false;
        if (!TextUtils.isEmpty(user.getUid())) {
            try {
                ContentValues values = new ContentValues();
                values.put("isnewfor30", "1");
                int count = database.update("user", values, "uid=?",
                        new String[]{user.getUid()});
                LogUtil.i("UserDao", "影响的行数:" + count);
                if (count > 0) {
                    return true;
                } else
                    return false;
            } catch (Exception e) {
                LogUtil.e("UserDao", e);
                return false;
            } finally {
                closeDatabase();
            }
        } else {
            closeDatabase();
            return false;
        }
    }

    /**
     * encryptName and decryptName use the same key, so names written by saveUser can be read back
     * in getUsers.
     */
    private String encryptName(String name) {
        return DesCipher.desEncryptString(name, "anfengpaysdkuser");
    }

    private String decryptName(String name) {
        return DesCipher.desDecryptString(name, "anfengpaysdkuser");
    }

    /**
     * Sets online to "0" on every row whose uid differs from the one given, which leaves only the
     * saved account marked online.
     */
    private void logoutOthers(String uid) {
        database = openDatabase();
        if (database == null)
            return;
        try {
            ContentValues values = new ContentValues();
            values.put("online", "0");
            database.update("user", values, "uid<>?", new String[]{uid});

        } catch (SQLException ex) {
            LogUtil.e("UserDao", ex);
        } finally {
            closeDatabase();
        }
    }

    /**
     * An empty uid skips the update, but the reference is still released in finally.
     */
    public void logout(String uid) {
        database = openDatabase();
        if (database == null)
            return;
        try {
            if (!TextUtils.isEmpty(uid)) {
                ContentValues values = new ContentValues();
                values.put("online", "0");
                if (database != null) {
                    database.update("user", values, "uid=?", new String[]{uid});
                }
            }
        } catch (SQLException ex) {
            LogUtil.e("UserDao", ex);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns an empty list when the database cannot be opened; otherwise it returns the accounts
     * in descending logintime order.
     */
    public List<UserInfo> getUsers() {
        List<UserInfo> list = new ArrayList<UserInfo>();
        database = openDatabase();
        Cursor cursor = null;
        try {
            if (database != null) {
                cursor = database.query("user", null, null, null, null, null,
                        "logintime  desc");
            } else {
                return list;
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String uid = cursor.getString(cursor.getColumnIndex("uid"));
                    // Rows whose uid is shorter than 9 characters are left out of the result, so a
                    // uid of "12345678" is skipped while "123456789" is kept.
                    if (uid.length() < 9) {
                        continue;
                    }
                    String name = decryptName(cursor.getString(cursor.getColumnIndex("name")));
                    String sid = cursor.getString(cursor.getColumnIndex("sid"));
                    String token = cursor.getString(cursor.getColumnIndex("foreign_token"));
                    // A null or empty token becomes "", so every returned user has a non-null
                    // token.
                    if (TextUtils.isEmpty(token)) {
                        token = "";
                    }
                    String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                    // online and isguest are read with getInt; SQLite converts stored text such as
                    // "1" into the integer 1.
                    int online = cursor.getInt(cursor.getColumnIndex("online"));
                    int isguest = cursor.getInt(cursor.getColumnIndex("isguest"));
                    UserInfo user = new UserInfo(uid, name, token, mobile);
                    // sid is decrypted only when present; otherwise the user keeps whatever sid
                    // the UserInfo constructor leaves.
                    if (!TextUtils.isEmpty(sid)) {
                        user.sid = decryptName(sid);
                    }
                    user.isGuest=isguest;
                    user.online=online;
                    list.add(user);
                }
            }
        } catch (Exception e) {
            LogUtil.e("UserDao", e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                closeDatabase();
            }
        }
        return list;
    }

    /**
     * Deletes by uid first and falls back to deleting by encrypted name when no row matched the
     * uid.
     */
    public void deleteUser(String uid, String name) {
        database = openDatabase();
        try {
            // Returns the number of deleted rows, which selects the fallback path below when it is
            // zero.
            int ret = database.delete("user", "uid=?", new String[]{uid});
            if (ret > 0) {
                LogUtil.i("UserDao", "删除了用户1");
            } else if (ret == 0) {
                String username = encryptName(name);
                ret = database.delete("user", "name=?", new String[]{username});
                if (ret == 0) {
                    LogUtil.i("UserDao", "删除用户失败");
                } else
                    LogUtil.i("UserDao", "删除了用户2");
            }
            if (ret > 0) {
                setCurrentUid(name);
            }
        } catch (Exception e) {
            LogUtil.e("UserDao", e);
        } finally {
            // Releases the reference only when openDatabase returned a handle, because a failed
            // open has already undone its own increment.
            if (database != null) {
                closeDatabase();
            }
        }
    }
}
