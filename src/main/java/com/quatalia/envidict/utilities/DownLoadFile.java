package com.quatalia.envidict.utilities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.quatalia.envidict.Constant;
import com.quatalia.envidict.Functions;
import com.quatalia.envidict.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownLoadFile extends AsyncTask<String, String, String> {

    ProgressDialog pDialog;
    public Context cntx;
    boolean isError = false;

    public void setContext(Context cnt){
        cntx = cnt;
    }

    /**
     * Before starting background thread Show Progress Bar Dialog
     * */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(cntx);
        pDialog.setMessage(cntx.getString(R.string.progress_starting));
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();

        isError = false;
    }

    /**
     * Downloading file in background thread
     * */
    @Override
    protected String doInBackground(String... f_url) {
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(f_url[0]);
            URLConnection conection = url.openConnection();
            conection.connect();
            // getting file length
            int lenghtOfFile = conection.getContentLength();

            // input stream to read file - with 8k buffer
            input = new BufferedInputStream(url.openStream(), 8192);

            File model = new File(Constant.APP_FOLDER + f_url[1]);
            if (  !model.exists() ){
                model.mkdirs();
            }

            // Output stream to write file
            output = new FileOutputStream( Constant.APP_FOLDER  + f_url[1] + f_url[2]);

            byte data[] = new byte[1024];

            long total = 0;
            int count;

            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                // After this onProgressUpdate will be called; a length of -1 or 0 gives no percentage
                if (lenghtOfFile > 0) {
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                }

                // writing data to file
                output.write(data, 0, count);
            }
            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

            // marker telling onProgressUpdate that unpacking has started
            publishProgress("TYUSEE");
            Functions.unpackZip(Constant.APP_FOLDER + f_url[1] , f_url[2]);
            Functions.deleteFile(Constant.APP_FOLDER  + f_url[1] + f_url[2]);

        } catch (Exception e) {
            isError = true;
            // A failed read or write skipped the closes above
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    /**
     * Updating progress bar
     * */
    protected void onProgressUpdate(String... progress) {
        if ( progress[0].equals("TYUSEE")){
            pDialog.setMessage(cntx.getString(R.string.msg_unpacking));
        }
        else{
            pDialog.setMessage(progress[0] + cntx.getString(R.string.progress_percentcplt));
        }
    }

    /**
     * After completing background task Dismiss the progress dialog
     * **/
    @Override
    protected void onPostExecute(String file_url) {
        // dismiss the dialog after the file was downloaded
        try {
            pDialog.dismiss();
        }
        catch (Exception e ){}

        if ( isError){
            Functions.ShowDialog(cntx, cntx.getString(R.string.dialogtitle_err),
                    cntx.getString(R.string.msg_errorDownloadx),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
        }
        else {
            Functions.ShowDialog(cntx, cntx.getString(R.string.dialogtitle_info),
                    cntx.getString(R.string.msg_restartApp),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Functions.restartApplication(cntx);
                        }
                    });
        }
    }
}
