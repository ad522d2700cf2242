/*
 * Shows a second-level list whose row titles are the keys of a property-list dictionary passed in
 * as XML text, along with a title, through the intent extras. onCreate also parses a
 * locale-specific menu plist from the assets. Its top-level keys, indexed by the a01position
 * extra, select the branch used when a row is clicked. onStart reads the last clicked row from the
 * FIELDS table of the SQLite config database, highlights that row and scrolls to it. A click
 * stores the row, clears the next page's stored row, and opens a03menu with the chosen array
 * serialized as XML.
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

import java.io.InputStream;
import java.util.Locale;

public class a02menu extends ListActivity {
	
	/**
	 * Sentinel for "no stored row": onStart only scrolls when the position is below it, and a
	 * click writes it as a03position to clear that page's highlight.
	 */
	private static final int unusePOSITION = 9999;
	/**
	 * Capacity of the temporary key buffer in onCreate, so at most 3000 keys of the passed
	 * dictionary can be taken.
	 */
	private static final int NONEGRP         = 3000;
	
	/**
	 * Static, so it is shared by all instances; each onCreate overwrites it from the extras.
	 */
	private  static String plistXML = null;
	private NSDictionary rootDict = null;
	/**
	 * Top-level keys of the asset menu; a01position picks one of them in onListItemClick.
	 */
	private  String names1ST[] = null;
	
	private  static String TitleSTR = null;
	private  String TitleOfArray[] = null;
	
	private  int a01position = 0;
	/**
	 * Keeps the sentinel until getConfig finds a stored 'a02position' row.
	 */
	private  int a02position = unusePOSITION;
	
	private DBOpenHelper helper    = null;
	private SQLiteDatabase db      = null;
	
	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;
	
	@Override
    public void onCreate(Bundle icicle) {
    	super.onCreate(icicle);
    	Bundle bundle = this.getIntent().getExtras();
    	plistXML = bundle.getString("plistXML");
    	TitleSTR = bundle.getString("TitleSTR");
    	
    	this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);          
   	 	this.setContentView(R.layout.a02menu);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);
   	 
        TextView customTitleView = (TextView) this.findViewById(R.id.title_txt); 
   	 	// substring(4) drops the first four characters of the passed title, e.g. "ABCDStories"
   	 	// shows as "Stories"; a title shorter than four characters throws.
   	 	customTitleView.setText(this.getText(R.string.app_name) + " ● " + TitleSTR.substring(4) );
    	
        
        helper = new DBOpenHelper(a02menu.this,dbDBNAME,null,dbVERSION);
         
        InputStream is = null;
        // Only a default locale exactly equal to zh_CN gets the simplified file; every other
        // locale, zh_TW included, gets the traditional one.
        String MenuFile = Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)?"audiomenu_sim.plist":"audiomenu_tra.plist";
        try {
            is = getAssets().open(MenuFile);
            rootDict = (NSDictionary) PropertyListParser.parse(is);
        } catch (Exception e2) {
            e2.printStackTrace();
            Toast toast=Toast.makeText(getApplicationContext(), "讀取菜單文檔 失敗", Toast.LENGTH_LONG);
            toast.show();
        } finally {
            if (is != null) try { is.close(); } catch (Exception e3) { }
        }     
        
        //語言檔案1層
        this.names1ST = rootDict.allKeys();
    	
        // The row index arrives as a string extra; a non-numeric value makes parseInt throw
        // NumberFormatException.
        this.a01position = Integer.parseInt( bundle.getString("a01position") );
        
		NSDictionary rootDictAll = null;
		try {
			rootDictAll = (NSDictionary) PropertyListParser.parse(plistXML.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String[] TitleOfArray= new String[NONEGRP];
		int z=0;
		String[] names= rootDictAll.allKeys();
		for(String name : names){
			TitleOfArray[z]= name;
			z++;
		}
		// Copies the z filled slots into an exact-length array, e.g. 5 keys give a length-5 array,
		// so the adapter shows no null rows.
		String[] TitleOfArray2 = new String[z];
		
		for(int i=0;i<z;i++){
			TitleOfArray2[i]=TitleOfArray[i];
		}
		this.TitleOfArray = TitleOfArray2;
    }
    
    
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add( 0, 0, 0, this.getText(R.string.str_about)).setIcon(android.R.drawable.ic_menu_info_details);
    	menu.add(  0, 1, 1, this.getText(R.string.str_setting)).setIcon(android.R.drawable.ic_menu_preferences);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        
        switch(item.getItemId()){
        case 0:
    		intent.setClass(this, b01about.class);
			startActivity(intent);
        	break;
        case 1: 
    		intent.setClass(this, b02config.class);
			startActivity(intent);
        default:
        	break;
        }
        return super.onOptionsItemSelected(item);
    }

    
    protected void onStart() {
        super.onStart();

		// Must run before the adapter is built, because getView compares each row against
		// a02position.
		getConfig();
		
        setListAdapter ( new MyCustomAdapter(this, R.layout.row01a, TitleOfArray ));
        
        //如果返回此頁面的反白列設置
        if(this.a02position < unusePOSITION){
        	// A stored row p above 0 scrolls to p-1, so the highlighted row sits second from the
        	// top, e.g. 5 selects 4; row 0 selects itself.
        	if(this.a02position > 0){
        		this.setSelection(this.a02position-1);
        	}else{
        		this.setSelection(this.a02position);
        	}
        }
	}

    //取得設定
    public void getConfig(){
        // Opens the database on every call and closes it at the end, so helper must already exist
        // from onCreate.
        db = helper.getWritableDatabase();
        if(!db.isOpen()){
        	System.out.println("讀取失敗，getConfig");
        	return;
        }
        
 	   //將使用者最後停留選項取出
        Cursor cursor=db.rawQuery( "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN ( 'a02position' )" ,null);
        while(cursor.moveToNext()){
            int idx1=cursor.getColumnIndex( "FIELD_NAME" );
            int idx2=cursor.getColumnIndex( "FIELD_DATA" );
            String field_name = cursor.getString(idx1);
            String field_data = cursor.getString(idx2);
            if(field_name.equals("a02position")){
            	// The stored value is text; parseInt turns it back into the row index.
            	this.a02position = Integer.parseInt(field_data);
            }
 	   }
 	   cursor.close();
 	   db.close();
    }
  
	//點選後進入播放清單
    protected void onListItemClick(ListView l, View v, int position, long id) { 
        
   	   	// Two lookups: the asset branch under names1ST[a01position], then the array under the
   	   	// clicked row's title, which must exist there as an NSArray.
   	   	NSArray rootArr = (NSArray) ( (NSDictionary) rootDict.objectForKey(names1ST[this.a01position]) ).objectForKey(TitleOfArray[position]);

        //記錄點選訊號
		// INSERT OR REPLACE overwrites only on a uniqueness conflict. The single-row-per-name
		// behaviour therefore depends on the FIELDS table's constraints.
		String sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a02position' ,  '"
											+ String.valueOf(position) + "' )";
		// The position is written as a quoted text literal; getConfig parses it back with
		// parseInt.
		db = helper.getWritableDatabase(); 
    	db.execSQL(sql);
    	System.out.println("保存頁面點選記錄:" + sql);
    	
        //清除下一頁的點選記錄
    	sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a03position' ,  '"
					+ String.valueOf(unusePOSITION) + "' )";
		db = helper.getWritableDatabase(); 
    	db.execSQL(sql);
    	System.out.println("取消下一頁點選記錄:" + sql);
    	
    	db.close();

    	//下一頁
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The chosen array is passed on as XML plist text for the next activity to parse.
        bundle.putString("plistXML", rootArr.toXMLPropertyList().toString());
        bundle.putString("TitleSTR", TitleOfArray[position] );
    	intent.setClass(this, a03menu.class);
    	intent.putExtras(bundle);
		startActivity(intent);
    }
    
    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            
        }

		@Override
		public boolean isEnabled(int position) {
			return true;
		}
		
        public View getView(int position, View convertView, ViewGroup parent){
        	View row=null;
        	LayoutInflater inflater=getLayoutInflater();
        	// Inflates a fresh view on each call, ignoring convertView; only the row equal to
        	// a02position gets the highlighted row01c layout.
        	if(position == a02position ){
        		row=inflater.inflate(R.layout.row01c, parent, false);
        	}else{
        		row=inflater.inflate(R.layout.row01b, parent, false);
        	}
        	TextView label=(TextView)row.findViewById(R.id.weekofday);
        	// Numbers rows from 1 and strips the title's first four characters, e.g. position 0
        	// with "ABCDIntro" shows "1.Intro".
        	label.setText( String.format("%d.", (position + 1)) + TitleOfArray[position].substring(4) );
        	return(row);
        }
    }
    
    public void showOptionsMenu(){
    	openOptionsMenu() ;
    }
    
    /**
     * Takes a View so it fits the click-callback signature and opens the same options menu as the
     * menu key.
     */
    public void onClickShowMenu(View view){
    	showOptionsMenu();
     }
    
}
