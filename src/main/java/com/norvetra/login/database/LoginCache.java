/*
 * Keeps saved login accounts in a SQLite database, passing each operation to a UserTable bound to
 * the one writable connection opened in the constructor.
 */
package com.norvetra.login.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.base.model.UserInfo;

import java.util.ArrayList;

public class LoginCache {
    private static final String databaseName = "LoginInfo";
    private UserDatabaseHelper databaseHelper;
    private SQLiteDatabase database;
    private UserTable userTable;
    public LoginCache(Context context) {
        databaseHelper = new UserDatabaseHelper(context, databaseName);
        database = databaseHelper.getWritableDatabase();
        userTable = new UserTable(database);
    }

    public void close() {
        if (databaseHelper != null) {
            databaseHelper.close();
        }
    }
    /**
     * Clears every row's last-login flag before writing, so after the upsert only this user can
     * carry it, and only if its isLastLogin() is true; the isExist check avoids a second row for
     * the same name.
     */
    public void saveUser(UserInfo mUserInfo) {
        userTable.resetLoginState();
        if (userTable.isExist(mUserInfo.getUserName())) {
            userTable.update(mUserInfo);
        } else {
            userTable.insert(mUserInfo);
        }
    }

    public void deleteUser(UserInfo userInfo) {
        userTable.delete(userInfo);
    }

    public UserInfo getLastLoginUser() {
        return userTable.queryLastLoginUser();
    }

    public UserInfo getLoginUser(String userName) {
        return userTable.query(userName);
    }

    public ArrayList<UserInfo> getAll() {
        return userTable.queryAll();
    }
}
