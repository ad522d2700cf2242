/*
 * Shows the playable entries of the first array in a locale-specific asset menu plist; each entry
 * is an array whose element 0 is a title and element 1 a source string. A row shows a check icon
 * when a file named from the hash of that source string exists under the storage path held in
 * SQLite. getConfig loads the last clicked row and that path on each onStart and asks for storage
 * permission if needed. A click serializes the whole array to a private file, stores title, index
 * and row in the FIELDS table, resets a counter, stops the play service and opens the player. A
 * long press offers deleting the entry's stored file through a dialog.
 */
package tw.org.miroria.android.PictureBookdrm;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class a03menu extends ListActivity {


	private static final String TAG = "a03menu";
	/**
	 * Sentinel meaning no remembered row; onStart only scrolls when a03position is below it.
	 */
	private static final int unusePOSITION = 9999;
	
	/**
	 * Entries are NSArrays: element 0 the row title, element 1 the source string the stored file
	 * name is built from.
	 */
	private  NSArray rootArray = null;
	
	private  String TitleOfArray[] = null;
	private  int a03position = unusePOSITION;
	
	private DBOpenHelper helper    = null;
	private SQLiteDatabase db      = null;
	
	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;
	
	/**
	 * Static and filled by getConfig from the 'store_extsd_path' row, so it stays shared across
	 * instances.
	 */
	private static String store_extsd_path = "";
	private static String miroriaVideoURL =  "http://videocloud.example/googleanalytics4audioapps.html";
	
	ListView lstChpNode = null;
	/**
	 * Row captured on long press, read later by the dialog listener, whose own position parameter
	 * is the dialog row.
	 */
	private int edit_position = 0;
	
	// 是否已下載後的判斷記號
	public int CheckDownLoad(int position) {
		NSArray tmpArray = (NSArray) rootArray.objectAtIndex(position);   
		// Drops the first four characters of element 1, then keeps the text after the last dot as
		// extension, e.g. "ABCDmedia/01.mp3" gives "mp3"; with no dot, lastIndexOf is -1 and the
		// whole string becomes the extension.
		String FileExt = tmpArray.objectAtIndex(1).toString().substring(4);
		FileExt = FileExt.substring(FileExt.lastIndexOf(".")+1 , FileExt.length());
		// The name is DCSTools.getMD5 of the stripped string, a dot, the extension, then the
		// DCSTools.subNencCase suffix; delFileRow builds the same name.
		String FileName = DCSTools.getMD5(tmpArray.objectAtIndex(1).toString().substring(4).getBytes()) + "." + FileExt;
		File f = new File(store_extsd_path, FileName + DCSTools.subNencCase);
		if(f.exists()) {
			System.out.println(f.toString());
			// 已下載
			return 1;
		}
		// Returns 1 or 0 instead of a boolean; getView tests for 1.
		return 0;
	}
	
	public void LongPress(){
		// Needs the layout set first, so onCreate calls this after setContentView.
		lstChpNode = (ListView) findViewById(android.R.id.list);
		lstChpNode.setOnItemLongClickListener(new OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				System.out.println("onItemLongClick position --> " + position);
				edit_position = position; 
		        String listText[] = getResources().getStringArray(R.array.str_row_delete);
		        final Dialog dialog = new Dialog(a03menu.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.a02menu_diag);
		        ListView list = (ListView) dialog.findViewById(R.id.listExample);
		        dialog.setCancelable(true);
                list.setAdapter(new ArrayAdapter<String>(a03menu.this,
                                                android.R.layout.simple_list_item_1,
                                                listText));
		        dialog.show();
		
                list.setOnItemClickListener(new OnItemClickListener() {
                        public void onItemClick(AdapterView<?> adapterView, View view,
                                        int position, long id) {
                        	System.out.println("list.setOnItemClickListener --->> " + edit_position);
                                dialog.dismiss();
                                // Only dialog row 0 acts; tapping any other row just dismisses the
                                // dialog.
                                switch(position){
                                case 0:
                                	//儲存歷史記錄 SQL 語法
                                	String sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a03position' ,  '"
                                											+ String.valueOf(edit_position) + "' )";
                                	db = helper.getWritableDatabase(); 
                            		db.execSQL(sql);
                                	System.out.println("保存頁面點選記錄:" + sql);
                                	
                                	delFileRow(edit_position);
                                	
                                	// Calling onStart directly re-reads config and rebuilds the
                                	// adapter, so the deleted entry's icon changes back.
                                	a03menu.this.onStart();   //更新桌面內容
                                	break;
                                }
                        }
		        });
				registerForContextMenu(list);
				// Returning true consumes the long press so onListItemClick does not also fire.
				return true;
			}
		});
		registerForContextMenu(lstChpNode);
	}
	
	public void delFileRow(int position){
		NSArray tmpArray = (NSArray) rootArray.objectAtIndex(position);   
		String FileExt = tmpArray.objectAtIndex(1).toString().substring(4);
		FileExt = FileExt.substring(FileExt.lastIndexOf(".")+1 , FileExt.length());
		String FileName = DCSTools.getMD5(tmpArray.objectAtIndex(1).toString().substring(4).getBytes()) + "." + FileExt;
		String audioFileDir = "";
		// subDir is FileName up to and including the last separator, or empty when there is none,
		// since -1 + 1 = 0.
		String subDir = FileName.substring(0, FileName.lastIndexOf(File.separatorChar)+1);
		audioFileDir = store_extsd_path + "/" + subDir;
		File f = new File(audioFileDir, FileName + DCSTools.subNencCase);
		System.out.println(f.toString());
		// Deletes only an existing file; the result of delete is not checked.
		if(f.exists()){
			f.delete();
		}
	}
	
	 private boolean isPad() {
         DisplayMetrics dm = new DisplayMetrics();
         WindowManager wm = (WindowManager)
         getSystemService(Context.WINDOW_SERVICE);
         Display display = wm.getDefaultDisplay();
         display.getMetrics(dm);
         // Diagonal in inches from pixels over dpi, e.g. 720x1280 at 320 dpi gives 2.25² + 4² ≈
         // 21.06, about 4.6 inches, so false.
         double x = Math.pow(dm.widthPixels/dm.xdpi,2);
         double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        // Measurea diagonal size in inches
         double screenInches = Math.sqrt(x+y);
         return screenInches >= 7.0 ;
	}
	
	public static boolean isScreenOriatationPortrait(Context context) {
	    return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	 
	public static boolean isTablet(Context context) {
	    // Masks the size bits of screenLayout; large and xlarge both count as tablet.
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
		                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//檢查序號
	   	a00coverpage.CheckISREG(a03menu.this);
		
		// 自訂標題列
	   	this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);          
	   	this.setContentView(R.layout.a03menu);
	    this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);
	        

	    TextView customTitleView = (TextView) this.findViewById(R.id.title_txt); 
	    customTitleView.setText(this.getText(R.string.app_name));

        System.out.println("b04ShowText ---- LongPress ();");
        LongPress();
		
		NSDictionary rootDict = null;
		helper = new DBOpenHelper(this,dbDBNAME,null,dbVERSION);         
		
		InputStream is = null;
		String MenuFile = Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)?"audiomenu_sim.plist":"audiomenu_tra.plist";
		try {
			is = getAssets().open(MenuFile);
			rootDict = (NSDictionary) PropertyListParser.parse(is);
		} catch (Exception e2) {
			e2.printStackTrace();
			Toast toast=Toast.makeText(getApplicationContext(), "讀取菜單文檔 失敗", Toast.LENGTH_LONG);
			toast.show();
		} finally {
			if (is != null) try { is.close(); } catch (IOException e3) { }
		}

		//語言檔案1層
		rootArray = (NSArray)rootDict.objectForKey(rootDict.allKeys()[0]); 
		
		int i = rootArray.getArray().length;
		TitleOfArray = new String[i];
		
		// The title comes from element 0 of each entry, read as a string.
		for (int z = 0; z < i; z++) {	
			NSArray objArr = (NSArray) rootArray.objectAtIndex(z);    
			TitleOfArray[z]= objArr.objectAtIndex(0).toString();
		}
    	
    	// Both branches set the same visibility: show_menu1 to show_menu4 hidden and show_menu
    	// shown.
    	if (isTablet(getApplicationContext())) {
    		ImageView show_menu1 = (ImageView) this.findViewById(R.id.show_menu1);
    		ImageView show_menu2 = (ImageView) this.findViewById(R.id.show_menu2);
    		ImageView show_menu3 = (ImageView) this.findViewById(R.id.show_menu3);
    		ImageView show_menu4 = (ImageView) this.findViewById(R.id.show_menu4);
    		ImageView show_menu = (ImageView) this.findViewById(R.id.show_menu);
    		
    		show_menu1.setVisibility(View.GONE);
	    	show_menu2.setVisibility(View.GONE);
	    	show_menu3.setVisibility(View.GONE);
	    	show_menu4.setVisibility(View.GONE);
	    	show_menu.setVisibility(View.VISIBLE);
    	}else{
    		ImageView show_menu1 = (ImageView) this.findViewById(R.id.show_menu1);
    		ImageView show_menu2 = (ImageView) this.findViewById(R.id.show_menu2);
    		ImageView show_menu3 = (ImageView) this.findViewById(R.id.show_menu3);
    		ImageView show_menu4 = (ImageView) this.findViewById(R.id.show_menu4);
    		ImageView show_menu = (ImageView) this.findViewById(R.id.show_menu);
    		
        	show_menu1.setVisibility(View.GONE);
	    	show_menu2.setVisibility(View.GONE);
	    	show_menu3.setVisibility(View.GONE);
	    	show_menu4.setVisibility(View.GONE);
	    	show_menu.setVisibility(View.VISIBLE);
    	}
    	
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add( 0, 0, 0, this.getText(R.string.str_about)).setIcon(android.R.drawable.ic_menu_info_details);
    	// Item ids 0 to 3 are the cases handled in onOptionsItemSelected.
    	menu.add( 0, 1, 1, this.getText(R.string.str_ResetREG)).setIcon(R.drawable.ic_unlock);
    	menu.add( 0, 2, 2, this.getText(R.string.str_BookList)).setIcon(android.R.drawable.ic_menu_agenda);
    	menu.add( 0, 3, 3, this.getText(R.string.str_setting)).setIcon(android.R.drawable.ic_menu_preferences);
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
        	ShowRESET(a03menu.this);
        	break;
        case 2: 
    		intent.setClass(this, a04book.class);
			startActivity(intent);
        	break;
        // Falls into default, which only breaks, so there is no further effect.
        case 3: 
    		intent.setClass(this, b02config.class);
			startActivity(intent);
        default:
        	break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Confirmation dialog: the positive button opens Register_rst, and the neutral button's empty
     * handler just lets the dialog close.
     */
    public void ShowRESET(Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("提示");
        builder.setMessage("進行序號重設作業");
		builder.setPositiveButton("確定",
	            new DialogInterface.OnClickListener(){
	              public void onClick(DialogInterface dialog, int which) {
	        		Intent intent = new Intent();
	        		intent.setClass(a03menu.this, Register_rst.class);	    		
					startActivity(intent);
					
	              }
	        });

		builder.setNeutralButton("取消",
	            new DialogInterface.OnClickListener(){
	              public void onClick(DialogInterface dialog, int which) {

	              }
	        });
			
	    builder.show(); 
    }

    // 返回此頁面的反白列設置
    protected void onStart() {
        super.onStart();
    	
    	//檢查序號
        a00coverpage.CheckISREG(a03menu.this);
		getConfig();
		
        setListAdapter ( new MyCustomAdapter(this, R.layout.row01a, TitleOfArray ));
        //如果返回此頁面的反白列設置
        if(this.a03position < unusePOSITION){
        	// Same scroll rule as a02menu: a stored row p above 0 selects p-1, so the highlighted
        	// row shows second.
        	if(this.a03position > 0){
        		this.setSelection(this.a03position - 1);
        	}else{
        		this.setSelection(this.a03position);
        	}
        }
       
	}
    
    //取得設定
    public void getConfig(){
        db = helper.getWritableDatabase();
        if(!db.isOpen()){
        	System.out.println("讀取失敗，getConfig");
        	return;
        }
        
 	   //將使用者最後停留選項與儲存路徑取出
        Cursor cursor=db.rawQuery( "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN ( 'a03position' , 'store_extsd_path' )" ,null);
        while(cursor.moveToNext()){
            int idx1=cursor.getColumnIndex( "FIELD_NAME" );
            int idx2=cursor.getColumnIndex( "FIELD_DATA" );
            String field_name = cursor.getString(idx1);
            String field_data = cursor.getString(idx2);
     	    if(field_name.equals("a03position")){
 	     		this.a03position = Integer.parseInt(field_data);  // 讀取記錄點	
 	     		System.out.println("getConfig (a02) a03position: " + field_data );
     	    }
	    	// Replaces the static storage path used by CheckDownLoad and delFileRow for every
	    	// later row.
	    	if(field_name.equals("store_extsd_path")) {
		    	   store_extsd_path = field_data;
		    	   System.out.println("getConfig (a02) store_extsd_path: " + field_data );
		    }
 	   }
    	// 取得權限才能 Write sdCard
    	int permission = ActivityCompat.checkSelfPermission(a03menu.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    	if(permission != PackageManager.PERMISSION_GRANTED) {
    		// 如果還沒同意 開啟彈出視窗 讓使用者選擇是否同意該 RequestPermission (權限取得要求)
    		ActivityCompat.requestPermissions(a03menu.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
    	}
 	   cursor.close();
 	   db.close();
    }

    private void resetCOUNTER(){
    	db = helper.getWritableDatabase();
    	    // Stores the counter as the text '0' under the 'counter' name.
    	    db.execSQL("INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'counter' ,  '0' )");
    	db.close(); 
    	System.out.println("resetCOUNTER(): " + "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'counter' ,  '0' )");
    }

	//點選後進入播放清單
    protected void onListItemClick(ListView l, View v, int position, long id) { 

        //序列化整個選單
        String a01toa02_plist = this.getString(R.string.a01toa02_plist );
		OutputStream os;
		try {
		    // MODE_PRIVATE replaces any earlier file with this name; a failure is only printed and
		    // navigation still goes on.
		    os = this.openFileOutput(a01toa02_plist, Context.MODE_PRIVATE);
		    os.write(rootArray.toXMLPropertyList().getBytes());
		    os.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		//先將一頁設定值寫入
   	   	NSArray rootArr = (NSArray) rootArray.objectAtIndex(position);   	  	
		//設定文章標題
		db = helper.getWritableDatabase();     
		String sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayTitleSTR' ,  ? )";
		// The title is a bound argument, so quotes in it cannot end the SQL literal; the index and
		// row below are concatenated numbers.
		db.execSQL(sql, new Object[]{ rootArr.objectAtIndex(0).toString() });
		System.out.println(sql);
			
		//設定文章編號	
		sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayIndexID' ,  '"
				+ String.valueOf(position) + "' )";
		db.execSQL(sql);
		System.out.println(sql);
		    		
        //記錄點選位置
        String sql2 = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a03position' ,  '"
        		+ String.valueOf(position) + "' )"; 
        db.execSQL(sql2);
    	System.out.println("保存頁面點選記錄:" + sql2);
    	
    	// Closed before resetCOUNTER, which opens and closes its own handle.
    	db.close();

    	resetCOUNTER();
		
		//先把之前的PlayService關閉
		this.stopService(new Intent(this, b05PlayService.class));
        //下一頁
        Intent intent = new Intent();
     	intent.setClass(this, b03player.class);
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
        	if(position == a03position ){
        		row=inflater.inflate(R.layout.row01playc, parent, false);
        	}else{
        		row=inflater.inflate(R.layout.row01play, parent, false);
        	}
        	
        	TextView label=(TextView)row.findViewById(R.id.weekofday);
        	// Strips the first four characters of the title, with no number prefix.
        	label.setText(TitleOfArray[position].substring(4));
        	
        	ImageView img = (ImageView) row.findViewById(R.id.icon);
        	
    		// Checks the file system for each row every time a row view is built.
    		if(CheckDownLoad(position)==1) {
    			//勾勾
    			img.setImageResource(R.drawable.ic_save_plist);
    		} else {
    			// 方塊
    			img.setImageResource(R.drawable.icon_right);
    		}
			
        	return(row);
        }
    }	
	
    /**
     * Reads the stream to its end in 1024-byte chunks, closes it, and decodes the bytes with the
     * platform default charset.
     */
    public String read(InputStream in ) throws IOException{
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	byte[] data = new byte[1024];
    	int count = -1 ;
    	while((count=in.read(data,0,1024))!=-1)
    	   bos.write(data,0,count);
    	byte[] docdata = bos.toByteArray();
       	bos.close();        
    	in.close();
    	return new String(docdata) ;
    }

    
    /**
     * Opens the menu, invalidates it, and on xlarge screens briefly reports the large size bit
     * while opening again; screenLayout is then put back.
     */
    @Override
    public void openOptionsMenu() {
	    super.openOptionsMenu();
	    invalidateOptionsMenu();
	    Configuration config = getResources().getConfiguration();
	    if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
	        int originalScreenLayout = config.screenLayout;
	        config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
	        super.openOptionsMenu();
	        config.screenLayout = originalScreenLayout;
	    } else {
	        super.openOptionsMenu();
	    }
	}  
    
    public void showOptionsMenu(){
    	openOptionsMenu() ;
    }
    
    public void onClickShowMenu(View view){
    	showOptionsMenu();
     }
    /**
     * onClickShowMenu1 to onClickShowMenu4 repeat options items 0 to 3: about, reset, book list,
     * settings.
     */
    public void onClickShowMenu1(View view){
    	Intent intent = new Intent();
		intent.setClass(this, b01about.class);
		startActivity(intent);
    }
    public void onClickShowMenu2(View view){    		
    	ShowRESET(a03menu.this);
     }
    public void onClickShowMenu3(View view){
    	Intent intent = new Intent();
		intent.setClass(this, a04book.class);
		startActivity(intent);
    }
    public void onClickShowMenu4(View view){
    	Intent intent = new Intent();
		intent.setClass(this, b02config.class);
		startActivity(intent);
     }
    
}
