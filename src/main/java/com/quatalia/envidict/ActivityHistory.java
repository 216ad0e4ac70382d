/*
 * Lists the saved favorites or the search history from favarite.db under Constant.APP_FOLDER,
 * chosen by the launching intent's "type" extra. "FVRT" reads table fvrt, and any other value
 * reads table his. Rows come newest first by indx and become MojiKurasu entries with an empty
 * meaning, shown by RowFavoriteAdapter in mode 0 or 1. Tapping a row opens JiNoSetsume for that
 * entry, and the clear-all menu item empties the table being shown.
 */
package com.quatalia.envidict;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class ActivityHistory extends AppCompatActivity {
    ListView lv   ;
    /**
     * Rows in display order; replaced by a new empty list when the user clears all.
     */
    ArrayList<MojiKurasu> wordList= new ArrayList<MojiKurasu>();;
   RowFavoriteAdapter adapter ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        lv = (ListView)findViewById(R.id.lv_dic);
        // Opened by file path and closed only after the list is loaded and any trimming is done.
        SQLiteDatabase db =  SQLiteDatabase.openOrCreateDatabase(Constant.APP_FOLDER+"favarite.db", null);
        // The launching intent must carry a "type" string extra; without extras this line throws.
        if(getIntent().getExtras().getString("type").equals("FVRT")){
            // Creating the table if needed lets the query below run on a first launch, where it
            // simply returns no rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS fvrt(indx DATETIME, id VARCHAR PRIMARY KEY, word VARCHAR, type INTEGER);");
            Cursor retCur = db.rawQuery("SELECT * FROM fvrt order by indx desc;",null);

            MojiKurasu word=null;
            // getCount is checked first because the do-while reads the first row unconditionally,
            // which fails on an empty result.
            if (retCur.getCount() > 0) {
                retCur.moveToFirst();
                do {
                     word = new MojiKurasu(retCur.getLong(retCur.getColumnIndex("id")), retCur.getString(retCur.getColumnIndex("word")), "" , retCur.getInt(retCur.getColumnIndex("type")));
                    wordList.add(word);
                } while (retCur.moveToNext());
                // Drop the oldest entry once the list reaches its size limit
                if(retCur.getCount()>=10000){
                    retCur.close()  ;
                    // Trimming happens after loading, so the screen still lists the deleted row.
                    // For example, 10000 favorites leave 9999 in the table while 10000 show. Every
                    // row sharing the smallest indx is removed.
                    db.execSQL("DELETE FROM fvrt where indx = (select min(indx) from fvrt); ");
                }
            }
            retCur.close();
            adapter = new RowFavoriteAdapter(wordList,this,0);
        }else {
            db.execSQL("CREATE TABLE IF NOT EXISTS his(indx DATETIME,id VARCHAR PRIMARY KEY, word VARCHAR, type INTEGER);");
            Cursor retCur = db.rawQuery("SELECT * FROM his order by indx desc;", null);

            MojiKurasu word = null;
            if (retCur.getCount() > 0) {
                retCur.moveToFirst();
                do {
                    word = new MojiKurasu(retCur.getLong(retCur.getColumnIndex("id")), retCur.getString(retCur.getColumnIndex("word")), "", retCur.getInt(retCur.getColumnIndex("type")));
                    wordList.add(word);
                } while (retCur.moveToNext());
                // History uses a limit of 500 in the same way: at 500 or more rows, the
                // oldest-indx rows are removed once per opening of this screen.
                if (retCur.getCount() >= 500) {
                    retCur.close();
                    db.execSQL("DELETE FROM his where indx = (select min(indx) from his); ");
                }
            }
            retCur.close();
            adapter = new RowFavoriteAdapter(wordList, this, 1);
        }
        db.close();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped view's holder carries the entry id and dictionary type, so the click
                // reads them from the view instead of from wordList.
                RowFavoriteAdapter.MyViewHolder holder = (RowFavoriteAdapter.MyViewHolder) view.getTag();
                Intent actJi = new Intent(ActivityHistory.this, JiNoSetsume.class);
                actJi.putExtra("_id", String.valueOf(holder.id));
                actJi.putExtra("tabType", "0");
                actJi.putExtra("dictType", holder.typeDict);

                startActivity(actJi);
            }
        });

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_clearall) {
            // The deletion runs only when the user confirms the dialog.
            Functions.showConfirmDialog(this,getString(R.string.confirmclearallhistory),getString(R.string.confirmclearallhistory) ,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SQLiteDatabase db2 = SQLiteDatabase.openOrCreateDatabase(Constant.APP_FOLDER + "favarite.db", null);
                    // Only the table on show is emptied (adapter mode 0 is favorites), and the list
                    // is replaced by an empty adapter of the same mode.
                    int mode = adapter.type;
                    db2.execSQL(mode == 0 ? "DELETE FROM fvrt;" : "DELETE FROM his;");
                    db2.close();
                    wordList = new ArrayList<MojiKurasu>();
                    adapter = new RowFavoriteAdapter(wordList, ActivityHistory.this, mode);
                    lv.setAdapter(adapter);
                }
            });
            return true;
        }


        // Other menu items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
