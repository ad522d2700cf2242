/*
 * Shows the top level of a menu read from a plist asset as a list, highlighting and scrolling to
 * the row picked last time. onCreate checks registration, parses the plist chosen by locale and
 * keeps its top-level keys as the list titles. onStart reloads the saved position from the FIELDS
 * table in b02config.db before building the adapter, and a click saves the new position, resets
 * the positions of the two deeper menus to 9999, and opens a02menu or a03menu with the chosen part
 * of the plist passed as XML in the Intent extras. The options menu leads to the about and
 * settings screens.
 */
package tw.org.miroria.android.PictureBookdrm;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Locale;

public class a01menu extends ListActivity {
	private NSDictionary  rootDict = null;
	private String[]  names1ST = null;
	private String[]  TitleOfArray = null;
	/**
	 * Size of the temporary title array in onCreate; more than 3000 top-level keys would overflow
	 * it.
	 */
	private static final int NONEGRP = 3000;
	/**
	 * Static final ints are compile-time constants, so this field already holds 9999 at
	 * construction even though the constant is declared below.
	 */
	private int a01position = unusePOSITION; // 9999 為無效值(10000本沒有那麼大)，可用作程式啟動時判斷是否要用，就可跳過前處理省時間
	private static final int unusePOSITION = 9999;//可用來作暫時記錄的值(清除時用)
	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;
	private DBOpenHelper helper = null;
	private SQLiteDatabase db = null;	
    @Override
    public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          // The check does not stop onCreate; the rest still runs when the activity is finishing.
          a00coverpage.CheckISREG(this);
          // The custom title must be requested before setContentView and filled in with
          // setFeatureInt after it.
          requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	      setContentView(R.layout.a01menu);
		  getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);   	   
          helper = new DBOpenHelper(a01menu.this , dbDBNAME , null,  dbVERSION);
          TextView titleTextView = (TextView) findViewById(R.id.title_txt); 
          titleTextView.setText(getText(R.string.app_name));
             
  		//從設定檔中讀取XML  
  		try {  	
			  // Only the exact simplified Chinese locale loads the _sim file; every other locale,
			  // traditional Chinese and English included, gets the _tra file.
			  if ( Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE) ) {
                  rootDict = 
            	   (NSDictionary)PropertyListParser.parse(getAssets().open("audiomenu_sim.plist"));			  
			  }
			  else  { 
			      rootDict = 
			   	   (NSDictionary)PropertyListParser.parse(getAssets().open("audiomenu_tra.plist"));
			  }
  		} catch (Exception e) {
			e.printStackTrace();
		    Toast.makeText(getApplicationContext(), "讀取菜單文檔 失敗", Toast.LENGTH_LONG).show();
		}
	    // names1ST and TitleOfArray keep the same order, so a list position indexes the same
	    // dictionary key in both.
	    names1ST = rootDict.allKeys();
	    //把主選單的Title 放到Adapter的陣列中(如果要用系統的ListAdapter會要轉型到String陣列)
	    String[] tempdata = new String[NONEGRP ]; 	// 維護一個暫時放各組別名的陣列
	    int i = 0 ;
	    int j = 0 ;
	    // Copies each key in order, so j ends equal to names1ST.length and TitleOfArray is a copy
	    // of names1ST.
	    for(i=0;i<names1ST.length;++i){	 	        
	       	//組別名暫時存在tempdata字串陣列中
			tempdata[j] = names1ST[i];	     
	    	j++ ;	        	
	    }

	    TitleOfArray = new String[j];	//設定Title的字串陣列的正確長度
        //設定我的特規Adapter的資料陣列內容
        for(i=0 ; i < j ; i++)
        {
    	   TitleOfArray[i] = tempdata[i] ;
        }	    	    
   } 
       
	public void onConfigurationChanged(Configuration newConfig) {
	       super.onConfigurationChanged(newConfig);
	}

    public boolean onCreateOptionsMenu(Menu menu) 
    {
	    // 加入「關於」與「設定」選項
	    	menu.add(0, 0, 0, getText(R.string.str_about))
	    		.setIcon(android.R.drawable.ic_menu_info_details);	
	    	// Item ids 0 and 1 are the cases handled in onOptionsItemSelected.
	    	menu.add(0, 1, 1, getText(R.string.str_setting))
	    		.setIcon(android.R.drawable.ic_menu_preferences);  	
	    return super.onCreateOptionsMenu(menu);    	
    }
    
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	Intent intent = new Intent() ;   		
	    	// Handle item selection
	    	switch (item.getItemId()) 
	    	{
	      
	    	case 0://about, information
	    		intent.setClass(a01menu.this, b01about.class);  	
	    		startActivity(intent);  
	    		break ;   		  
	    		 
		    case 1://setting
		    	  intent.setClass(a01menu.this, b02config.class);  
		    	  startActivity(intent); 		    	
		    	  break ;
	    	}
	    	// Other ids start nothing here and are passed on to the base class.
	    	return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onStart(){
    	  super.onStart();
	      // getConfig has to run before the adapter is set because getView compares rows with
	      // a01position; doing it in onStart picks up a click saved just before returning from
	      // a02menu or a03menu.
	      getConfig(); //先讀取上次點選記錄，再複寫更新用的清單
          //使用自訂義的adapter修改listview的內容
          setListAdapter(new MyCustomAdapter(this, R.layout.row01a, TitleOfArray));   	  
          if ( (a01position < unusePOSITION) ) {   		   		
   		      //有紀錄則跳到該記錄位置
   		      //position從0開始，設定為上一頁應該要把所選位置推一就好
   		      int selectPos = a01position;
   		      // Scrolls to the row above the saved one so it stays in view with context: a saved 5
   		      // selects row 4, and a saved 0 stays at 0.
   		      if (selectPos > 0) selectPos-- ;
                 setSelection(selectPos) ;
          }      	  
    }
    
	public void getConfig(){
		String strSql ;
		Cursor cursor;
        db = helper.getWritableDatabase();
        if(!db.isOpen()) {
        	  System.out.println("讀取失敗，getConfig");
        	  return;
        }  

        // The BOOKMARK table is only created if missing; nothing here reads it.
        db.execSQL("CREATE TABLE IF NOT EXISTS BOOKMARK (" +
              "WEB_ADDR TEXT PRIMARY KEY, FIELD_DATA1 TEXT,"+
              "FIELD_DATA2 TEXT, FIELD_DATA3 TEXT, FIELD_DATA4 TEXT )");
        
        // Reads only the a01position row; if it is absent, the field keeps its earlier value, 9999
        // on first start.
        strSql = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS " + 
  	    		     "WHERE FIELD_NAME IN ( 'a01position' )";
         
        cursor = db.rawQuery(strSql, null);
        
        while ( cursor.moveToNext() )                       
        {                    
           int idx_NAME = cursor.getColumnIndex("FIELD_NAME");   
           int idx_DATA = cursor.getColumnIndex("FIELD_DATA");
           String FIELD_NAME = cursor.getString(idx_NAME);                    
	       String FIELD_DATA = cursor.getString(idx_DATA);	
	       // parseInt needs digits; the values written here and by a00coverpage are always
	       // integers.
	       if( FIELD_NAME.equals("a01position") ){
	    	   //開程式時以前一次點選的選項為記錄位置
	    	   a01position =  Integer.parseInt( FIELD_DATA );	   		   	
	       }      
        }	
        cursor.close();
        db.close();
	}
	
	//有點控制清單時必須override的函式
	@Override 
	protected void onListItemClick(ListView l, View v, int position, long id) { 
			//把點選結果存到SQlite
 	        String strSql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a01position' ,  '"+
                                String.valueOf(position) + "' )";
            // Saves the clicked position so getConfig restores it the next time this list starts.
            db = helper.getWritableDatabase();
            db.execSQL(strSql); 
            System.out.println("保存頁面點選記錄:"+strSql);
            
            //取消下一頁點選記錄
            strSql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a02position' ,  '"+
                           String.valueOf(unusePOSITION) + "' )";	         



            // Resetting a02position and a03position to 9999 makes the deeper menus open with no
            // earlier selection for the new branch.
            db = helper.getWritableDatabase();
            db.execSQL(strSql); 
            System.out.println("取消下一頁點選記錄:"+strSql);

            strSql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a03position' ,  '"+
                           String.valueOf(unusePOSITION) + "' )";
            db = helper.getWritableDatabase();
            db.execSQL(strSql); 
            System.out.println("取消下一頁點選記錄:"+strSql);            
            //關閉SQLite
            db.close();
	        //聲明一個Bundle
	        Bundle bw = new Bundle();	        
	        NSDictionary  subDict = 
	           (NSDictionary)rootDict.objectForKey(names1ST[position]);
	        String[]  namesNdST = subDict.allKeys();


	        Intent intent = new Intent() ;   		
	        // With one key the middle level is skipped and its value, which must be an NSArray or
	        // the cast throws, goes straight to a03menu; with several keys the whole
	        // sub-dictionary and the position go to a02menu.
	        if(namesNdST.length == 1 )
	        {
		       //把xml內容傳遞到下一頁	        	
	        	bw.putString("plistXML", ((NSArray)subDict.objectForKey(namesNdST[0])).toXMLPropertyList().toString());//只有一結構等級者，把以下結構放入string	        	
        	
	        	bw.putString("TitleSTR",  TitleOfArray[position] );	        
	        	intent.setClass(a01menu.this, a03menu.class);  
	        }
	        else
	        {
	        	bw.putString("a01position" , String.valueOf(position)); //把position儲存於key為a01position之value      	
	        	
	        	bw.putString("plistXML", subDict.toXMLPropertyList().toString());//把以下結構放入string	        		
	        	bw.putString("TitleSTR",  TitleOfArray[position] );
	        	intent.setClass(a01menu.this, a02menu.class);  
	        }
	        
	        //把bundle放入intent
	        intent.putExtras(bw);  
	        //啟動intent
	        startActivity(intent);	        	        
     } 
	
	
	//當用View類型menu時必須把下面兩函式的其中函式一放在當得到讓按鍵過去的訊息時呼叫
    public void showOptionsMenu() {
    	openOptionsMenu();
    }
    
    /**
     * Takes a View so it can be used as a click handler; it opens the same options menu as the
     * menu key.
     */
    public void onClickShowMenu(View view) {
    	showOptionsMenu();
    }    
        
	//自定義的ListAdapter,要自訂是要參考view的內容設定，一般系統ListAdapter只會放入String
	public class MyCustomAdapter extends ArrayAdapter<String> {	 
	    public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
	        super(context, textViewResourceId, objects);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        LayoutInflater inflater = getLayoutInflater();

	        View row ;

	        // Compares with the saved position; 9999 matches no row, so nothing is highlighted.
	        if(position == a01position) {//上次點選的項目使用高亮度的版面
	            row = inflater.inflate(R.layout.row01c, parent, false);
	        }
	        else row = inflater.inflate(R.layout.row01b, parent, false);
	        
	        TextView wkTV = (TextView) row.findViewById(R.id.weekofday);
	//		將主選單組別開頭名稱變更為 "1.", 如此可符合學術論文的第幾節 n.n.n.n 的書寫目錄順序
	        String displayStr = TitleOfArray[position];
	        // Drops the first four characters of the key and adds a 1-based number: the key
	        // "abcdTitle" at position 2 shows "3.Title"; a key shorter than four characters makes
	        // substring throw.
	        wkTV.setText(String.format("%d.", (position+1)) +  displayStr.substring(4) ); 	        

            return row;  
	    }
   
        /**
         * Every row reports enabled, so each one can be clicked.
         */
        public boolean isEnabled (int position){ //回傳是否可設為回應USER的事件
            return true;
	    }
	    
	}
}
