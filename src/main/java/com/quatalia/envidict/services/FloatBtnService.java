/*
 * Runs a foreground service that draws a draggable floating image button over other apps through
 * the window manager. An intent with action FLOAT_BTN_SERVICE_START adds the button and posts a
 * foreground notification, and tapping that notification sends FLOAT_BTN_SERVICE_STOP back to this
 * service to remove it. Touches on the button go through a gesture detector. Dragging moves the
 * button, a confirmed single tap sends the stored current word and meaning to
 * OverlayShowingService, and a long press or double tap opens ActivityMaster. The button's
 * position lives in touchviewPoint and is written to shared preferences on tap and on removal, so
 * a later showPopUp restores it.
 */
package com.quatalia.envidict.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.quatalia.envidict.ActivityMaster;
import com.quatalia.envidict.R;

public class FloatBtnService extends Service implements View.OnTouchListener,GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{

    private static final String DEBUG_TAG = "Gestures" ;
    /**
     * Non-null only while the button is attached to the window; showPopUp and closePopUp use this
     * as the "is shown" flag.
     */
    private ImageButton mainView;
    private WindowManager wm;
    DisplayMetrics metrics;
    /**
     * Top-left window position of the button; it is loaded from preferences once, changed while
     * dragging, and saved on tap or close.
     */
    private Point touchviewPoint;
    /**
     * Kept as a field so onScroll can change x and y on the same params and relayout the attached
     * view.
     */
    WindowManager.LayoutParams params=null;
    /**
     * Created in showPopUp after the view exists; onTouch depends on it already being set.
     */
    private GestureDetectorCompat mDetector;
    @Override
    public IBinder onBind(Intent intent) { return null; }
    @Override
    public void onCreate() { super.onCreate(); }
    @Override
    public void onDestroy()
    {
        // Cleanup failures are swallowed so super.onDestroy still runs.
        try{
            closePopUp();
            stopForeground(true);
        }
        catch (Exception e){}
        super.onDestroy();
    }
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // onDown returns true, which lets the detector keep receiving the rest of each gesture.
        return mDetector.onTouchEvent(event);
    }

    public void onClick()
    {
        String wrd="ENDICT";
        String mean="";
        try{
                // If the keys are missing or the read fails, the defaults are word "ENDICT" and an
                // empty meaning.
                SharedPreferences pref = getSharedPreferences("HGI1IWBDLV98BSKEGSH8", Context.MODE_PRIVATE);
                wrd=pref.getString("CURRENTWRD","ENDICT");
                mean=pref.getString("CURRENTWRDMN","");
                }
               catch (Exception e){}
        Intent tx=new Intent(FloatBtnService.this,OverlayShowingService.class);
        tx.putExtra("mean",mean);
        tx.putExtra("word",wrd);
        tx.putExtra("autoclose",false);
        startService(tx);
        // The button is hidden once the overlay is requested; closePopUp also persists its
        // position.
        closePopUp();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent arrives when the system restarts the service, because super.onStartCommand
        // returns a sticky mode; that case tears down the button and cancels all of the app's
        // notifications.
        if(intent != null)
        {
            if(intent.getAction().equals("FLOAT_BTN_SERVICE_START"))
            {
                showPopUp();
                Intent notificationIntent = new Intent(this, FloatBtnService.class);
                notificationIntent.putExtra("FLOAT_BTN_SERVICE_STOP", true);
                notificationIntent.setAction("FLOAT_BTN_SERVICE_STOP");
                // Points back at this service with the STOP action, so tapping the notification
                // removes the button.
                PendingIntent pendingIntent = PendingIntent.getService(this, 0, notificationIntent, 0);
                // Set the info for the views that show in the notification panel.
                Notification notification = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.quicktrans))
                        .build();
                startForeground(86668, notification);
            }
            else if(intent.getAction().equals("FLOAT_BTN_SERVICE_STOP"))
            {
                stopForeground(true);
                closePopUp();
                stopSelf();
            }
        }
        else
        {
            stopForeground(true);
            closePopUp();
            NotificationManager nManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
            nManager.cancelAll();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }


    public void showPopUp()
    {
        // Removing any existing button first stops a repeated START from adding a second view.
        if(mainView!=null)
            closePopUp();
        wm= (WindowManager) getSystemService(WINDOW_SERVICE);
        mainView= new ImageButton(this);
        mainView.setImageResource(R.drawable.homebt);
        mainView.setOnTouchListener(this);
        mainView.setBackgroundColor(Color.TRANSPARENT);

        metrics = getApplicationContext().getResources().getDisplayMetrics();
        params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE leaves key input with the app underneath; NOT_TOUCH_MODAL passes touches
        // outside the button to the windows behind it.
        params.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                      | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // LEFT|TOP makes params.x and y offsets from the screen's top-left corner, which matches
        // the raw coordinates used in onScroll.
        params.gravity = Gravity.LEFT | Gravity.TOP;

        SharedPreferences pref=null;
        // Preferences are read only on the first show; after that the in-memory point is reused.
        // On a 1920 px tall screen the default is (0, 960).
        if(touchviewPoint==null)
        {
            pref = getSharedPreferences("HGI1IWBDLV98BSKEGSH8", Context.MODE_PRIVATE);
            touchviewPoint = new Point(pref.getInt("TOUCHXPOS", 0),pref.getInt("TOUCHYPOS", metrics.heightPixels/2));
        }

        params.x =touchviewPoint.x;
        params.y =touchviewPoint.y;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mainView.setFocusable(true);
        wm.addView(mainView , params);
        mDetector = new GestureDetectorCompat(this,this);
    }

    public void showSoftKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.d(DEBUG_TAG, "onLongPress: ");
        go2MainApp();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Center the button under the finger
        int xMax=mainView.getWidth()/2;
        int yMax=mainView.getHeight()/2;
        // Subtracting half the size keeps the button centered under the finger; a 100x100 button
        // with the finger at raw (300, 500) is placed at (250, 450).
        int x=(int) (e2.getRawX() - xMax);
        int y= (int) (e2.getRawY() - yMax);
        params.x = x;
        params.y = y;
        wm.updateViewLayout(mainView, params);
        try{
            // The new position is kept only in memory here; it reaches preferences on the next tap
            // or close.
            if(touchviewPoint==null)
                touchviewPoint= new Point();
            touchviewPoint.x=x;
            touchviewPoint.y=y;
        }
        catch (Exception exp){}
         return true;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
         Log.d(DEBUG_TAG, "onSingleTapUp: ");
         // Runs on the first tap of any tap sequence, before a single tap is confirmed or a double
         // tap is detected.
         saveCurrentTouchPoint();
         return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        go2MainApp();
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // This fires only after the double-tap timeout passes with no second tap, so a double tap
        // never also opens the overlay.
        FloatBtnService.this.onClick();
        return false;
    }

    private void go2MainApp(){
        Intent t = new Intent(FloatBtnService.this,ActivityMaster.class);
        // Starting an activity from a service requires a new task.
        t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FloatBtnService.this.startActivity(t);
        FloatBtnService.this.closePopUp();
    }

    public void closePopUp()
    {
        if(mainView!=null)
        {
            // The view is removed before mainView is cleared, so a second call does nothing.
            wm.removeView(mainView);
            mainView=null;
            saveCurrentTouchPoint();
        }
    }

    private void saveCurrentTouchPoint() {
        SharedPreferences pref = getSharedPreferences("HGI1IWBDLV98BSKEGSH8", Context.MODE_PRIVATE);
        if(touchviewPoint!=null)
        {
            // Each value is written in its own edit and committed synchronously.
            pref.edit().putInt("TOUCHXPOS",touchviewPoint.x).commit();
            pref.edit().putInt("TOUCHYPOS",touchviewPoint.y).commit();
        }
    }

    private void removeNotification() {
        stopForeground(true);
    }
}
