package com.tv.onweb.dataprovider;

import android.content.Context;

/**
 * Opens (and on first use creates) the greenDAO database of the server list.
 */
public class WebDaoSQLiteOpenHelper extends DaoMaster.OpenHelper {

    public WebDaoSQLiteOpenHelper(Context context, String name) {
        super(context, name);
    }
}
