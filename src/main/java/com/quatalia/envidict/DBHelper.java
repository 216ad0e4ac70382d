/*
 * Keeps a file copy of the bundled envi03.db asset at db_path under Constant.APP_FOLDER.
 * createDataBase copies the asset only when no regular file exists there. onUpgrade removes the
 * file when the version rises and then copies again. Both go through copyDataBase, which streams
 * the asset into db_path.
 */
package com.quatalia.envidict;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DBHelper
{

    private Context context;

    public String db_path = "";

    public DBHelper(Context ctx)
    {
        context = ctx;
        // db_path is set only here, and databaseExist, copyDataBase and onUpgrade all read it, so
        // a change of folder or file name belongs in this one place.
        db_path = Constant.APP_FOLDER + "envi03.db";
    }

    private void copyDataBase() throws Exception
    {
        InputStream myInput = context.getAssets().open("envi03.db");
        String outFileName = db_path;
        OutputStream myOutput = null;
        try
        {
            myOutput = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop. Each pass writes only the
            // length bytes just read, so a short last chunk, say 300 of 1024, is written without
            // padding.
            while ((length = myInput.read(buffer)) > 0)
            {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        }
        finally
        {
            // Both streams are closed when the read or the write fails too
            if (myOutput != null) myOutput.close();
            myInput.close();
        }
    }

    public boolean databaseExist()
    {
        File f = new File(db_path);
        if (f.exists() && !f.isDirectory())
            return true;
        else
            return false;
    }

    public void createDataBase() throws Exception
    {
        // Unlike onUpgrade, this lets a failed copy propagate to the caller.
        if (!databaseExist())
        {
            copyDataBase();
        }
    }

    public void onCreate(SQLiteDatabase db)
    {

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.v("onUpgrade", Integer.toString(oldVersion) + "|" + newVersion);
        if (newVersion > oldVersion)
        {
            File file = new File(db_path);
            if (file.exists())
                file.delete();
        }
        // The copy runs whatever the versions are, and FileOutputStream truncates an existing
        // file, so the asset content replaces it either way. Failures are printed and not
        // rethrown.
        try
        {
            copyDataBase();
        }
        catch (Resources.NotFoundException notFound)
        {
            notFound.printStackTrace();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
