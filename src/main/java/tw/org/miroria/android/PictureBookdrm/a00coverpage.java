/*
 * Shows a cover page and, two seconds after it comes to the front, opens the a03menu screen.
 * onCreate and onStart both call CheckISREG, which finishes the activity when no license key is
 * stored. onCreate also sets the 'a01position' row of the FIELDS table in b02config.db to 9999,
 * the value a01menu reads as no earlier selection. The timer is posted in onStart and removed in
 * onStop and on Back, so the menu opens only if the page stays in front for the full delay.
 */
package tw.org.miroria.android.PictureBookdrm;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.ImageButton;

public class a00coverpage extends Activity {

	ImageButton imageCover = null;
	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;
	private DBOpenHelper helper = null;
	private SQLiteDatabase db = null;	
	/**
	 * 9999 is above any real list position, so a01menu's test a01position < 9999 fails and no row
	 * is highlighted or scrolled to.
	 */
	private static final int unusePOSITION = 9999;  //無用的最大數，設定方便進入時清除所有暫時記錄

	private final Handler handler = new Handler();
    /**
     * Posted on a Handler made on the main thread, so the next screen is started from the UI
     * thread.
     */
    private Runnable GotoMenu = new Runnable()
    {
    	public void run()
    	{
        	Intent intent = new Intent();
        	intent.setClass(a00coverpage.this, a03menu.class);  
        	startActivity(intent);
    	}
    };

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
			
		// Portrait gets the _v layout; every other orientation gets the _h layout.
		int ori = getResources().getConfiguration().orientation; //取得螢幕顯示方向 1:直; 2:橫
     	if (ori == Configuration.ORIENTATION_PORTRAIT) {
     		setContentView(R.layout.a00coverpage_v);     		
     	}
     	else {
     		setContentView(R.layout.a00coverpage_h);
     	}    
		super.onConfigurationChanged(newConfig);
		
	 }	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           System.out.println("a00coverpage onCreate");  
           // finish only marks the activity to close; onCreate goes on below, so the layout is
           // still set and the database row still written when no key is stored.
           CheckISREG(this);           
           
           // Must come before setContentView, which is why it follows the registration check but
           // precedes any layout call.
           requestWindowFeature(Window.FEATURE_NO_TITLE);
           int ori = getResources().getConfiguration().orientation; //取得螢幕顯示方向 1:直; 2:橫
	       if (ori == Configuration.ORIENTATION_PORTRAIT) {
	     		setContentView(R.layout.a00coverpage_v);     		
	       }   
	       else {
	     		setContentView(R.layout.a00coverpage_h);     		
	       }   
	             
           // The database is opened for one write and closed right after it, so no connection
           // stays open while the page waits.
           helper = new DBOpenHelper(a00coverpage.this , dbDBNAME , null,  dbVERSION);           

           //清除暫時記錄
           String strSql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a01position' ,  '"+
                           String.valueOf(unusePOSITION) + "' )";
           db = helper.getWritableDatabase();
           db.execSQL(strSql); 
           System.out.println("取消本頁點選記錄:"+strSql);
           db.close();
        }
          
    /**
     * Static so other screens such as a01menu run the same check; a missing key and a key reset to
     * "NULL" both read as "NULL" and close the caller.
     */
    public static void CheckISREG( Activity aContext ){
          SharedPreferences  prefs;	// 所有的軟體設定相關值   
          String licensKey;  
         
          prefs = PreferenceManager.getDefaultSharedPreferences(aContext);
		  licensKey = prefs.getString("LicenseKey", "NULL");						   

		  if(licensKey.compareTo("NULL") == 0){
             aContext.finish();//未註冊時結束此頁
         }
        
       }

    
    @Override
    protected void onStart(){
          super.onStart(); 
          CheckISREG(this);
          // Posted again each time the page returns to the front, so coming back restarts the
          // two-second wait.
          handler.postDelayed(GotoMenu, 2000); //2秒後執行Runnable物件GotoMenu
    }
    
    @Override
    protected void onStop(){
          super.onStop();
          // Removing the pending jump here keeps the menu from opening after the user has left or
          // another screen has covered this one.
          handler.removeCallbacks(GotoMenu);
    }
    
    @Override
    public void onBackPressed() { 
            super.onBackPressed(); 
            // Back finishes the page; dropping the callback keeps the menu from opening after it
            // has closed.
            handler.removeCallbacks(GotoMenu);
    }
    
}
