/*
 * Lets a registered user cancel the license on this device by sending the product serial and
 * e-mail to a web endpoint. onCreate reads the stored serial, key and e-mail from the default
 * SharedPreferences, where the string "NULL" marks a missing value, and fills the form with them.
 * Submit disables the button and hands the cleaned inputs through verification to
 * verification_asyncTask, which sends an HTTP GET off the UI thread and turns the reply into a
 * result code. On success the three preference entries are set back to "NULL", and onPostExecute
 * reports the outcome and re-enables the button.
 */
package tw.org.miroria.android.PictureBookdrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Register_rst extends Activity{
	EditText ProductSNEt ;
	EditText MailEt ;
	/**
	 * Default endpoint; a "webREGaddr" entry in preferences, when present, is used instead when
	 * the request URL is built.
	 */
	private static final String webREGaddr = "http://mail.vendor.example/~webadm/eProduct/ResetREG4androidbyuser.php";
	SharedPreferences  prefs;	
	String licensSN , licensKey , EAddress ;
	
    @Override	              
    public void onCreate(Bundle savedInstanceState) { 	   
           super.onCreate(savedInstanceState);  	
           prefs = PreferenceManager.getDefaultSharedPreferences(this);
      	   // These keys must match the ones doInBackground resets after a successful cancel, or
      	   // the form would keep showing old values.
      	   licensSN = prefs.getString("licensSN35", "NULL");
		   licensKey = prefs.getString("LicenseKey", "NULL");
		   EAddress = prefs.getString("EAddress62", "NULL");

		   System.out.println("059 licensSN " + licensSN);
           setContentView(R.layout.register_rst);	
           setTitle(getString(R.string.un_register_title));
           ProductSNEt = (EditText)findViewById(R.id.product_sn_data);
           MailEt = (EditText)findViewById(R.id.mail_data);
	  	   // Only real values are filled in, so the sentinel "NULL" never shows up as editable
	  	   // text.
	  	   if( licensSN.compareTo("NULL") != 0)
	  	   {
	  	      ProductSNEt.setText(licensSN);
	  	   }
	  	   if( EAddress.compareTo("NULL") != 0)
	  	   {
	  	      MailEt.setText(EAddress);
	  	   }       
           Button submit = (Button)findViewById(R.id.btn_submit);
           submit.setOnClickListener(new View.OnClickListener() {
   			
                       @Override
                       public void onClick(View v) {
                     	 // Disabled before the request so repeated taps cannot start several
                     	 // requests; verification re-enables it on bad input and onPostExecute
                     	 // after every reply.
                     	 findViewById(R.id.btn_submit).setEnabled(false);	                     	  
                     	  verification(v);
                       }
           });
           TextView deviceIDtv = (TextView) findViewById(R.id.device_id);
           // The same value is sent as SNumber, so the screen shows what the server receives.
           deviceIDtv.setText(this.getDeviceID());
    }
  	
    public void verification(View v)
	  	{
	            // Whitespace is removed anywhere in the text and the serial is uppercased, e.g. "
	            // ab 12 cd " becomes "AB12CD"; the mail keeps its case.
	            String ProductSN  = ProductSNEt.getText().toString().trim().replaceAll("\\s+", "").toUpperCase() ;
	            String mail = MailEt.getText().toString().trim().replaceAll("\\s+", "") ;
	            // Both strings come from toString, so the null tests always pass; only an empty
	            // serial is rejected, and an empty mail still goes to the server.
	            if(( null != ProductSN ) && ( 0 != ProductSN.length()) && (null != mail) )
	            {
	                new verification_asyncTask().execute(ProductSN , mail);
	            }
	            else
	            {
	                Toast.makeText( getApplicationContext(),
	                                getString(R.string.register_msg_3), 
	                                Toast.LENGTH_SHORT).show();
	                findViewById(R.id.btn_submit).setEnabled(true);
	            }
	  	}
    
     /**
      * Returns a constant, which is both displayed in onCreate and sent as the SNumber parameter.
      */
     public String  getDeviceID( )
	   {
		   String DeviceID = "000000000000000";
		   return DeviceID;
	   }
	   
	   
   /**
    * Reads only the first line of the named file in the app's private "miroria" folder; returns ""
    * when the file cannot be opened or read, and null for an empty file because readLine gives
    * null at end of stream.
    */
   private String readFileValue(String configNAME){      
      
       String valueDATA ="";
       File root = new File("/data/data" + "/" + "tw.org.miroria.android.PictureBookdrm" + File.separator +  "miroria");      
       try {            
	       BufferedReader in = new BufferedReader(new FileReader(root + File.separator + configNAME));                          
	       valueDATA = in.readLine(); 
		   in.close();
       } catch (IOException e) {                       
	       e.printStackTrace();  
	                    
       }
       return valueDATA;
    }

    
    /**
     * Creates the folder on first use, then overwrites the whole file with sBody; failures are
     * only logged, so callers cannot tell whether the write happened.
     */
    public void writeToFile(Context context, String sFileName, String sBody) {
       
       File root = new File("/data/data" + "/" + "tw.org.miroria.android.PictureBookdrm" + File.separator +  "miroria");     
       		if(!root.isDirectory()) root.mkdir(); 
       		

	   try {
	       if (!root.isDirectory()) {
		   throw new IOException("Unable to create directory myFolder. SD card mounted?");
	       }
	       	       
	       File gpxfile = new File(root, sFileName);
	       Writer writer = new BufferedWriter(new FileWriter(gpxfile));
	       writer.write(sBody);
	       writer.close();
	       
	   } catch (IOException e) {
	       Log.w("write log", e.getMessage(), e);
	   }
   
   }
    
   /**
    * Returns the MD5 of input as lowercase hex, 16 bytes giving 32 characters; getBytes uses the
    * platform default charset, and "" comes back if MD5 is unavailable.
    */
   public String getMD5(String input)  {
	      try {
	         MessageDigest md = MessageDigest.getInstance("MD5");
	         md.update(input.getBytes());
		
	         byte[] messageDigest = md.digest();

	         StringBuffer hexString = new StringBuffer();
	         for (int i=0; i<messageDigest.length; i++) {             
	        	 String out2 = Integer.toHexString(0xFF & messageDigest[i]);
	     	   // Pads one-digit bytes: 0x0A gives "a", which becomes "0a", so each byte always
	     	   // takes two characters.
	     	   if(out2.length() < 2) {
	     			out2 = "0" + out2; 
	     	   }   
	             hexString.append(out2);
	          }
	          return hexString.toString();

	      } catch(NoSuchAlgorithmException e) {
	    	  e.printStackTrace();
	    	  return "";
	      }
   }   
   
    /**
     * Takes the serial and the mail in that order and yields a code for onPostExecute: 1 to 5 from
     * the server reply, 99 for any other reply, a non-200 status or an exception.
     */
    class verification_asyncTask extends AsyncTask<String, Boolean, Integer> {
        protected Integer doInBackground(String... ProductSN) {
	            Integer  lastRestlt = 0 ;	            
               // Query carries SNumber = device ID, PNumber = serial (ProductSN[0]), EAddress =
               // mail (ProductSN[1]) and a fixed PD product tag.
               String URL =prefs.getString("webREGaddr", webREGaddr) + "?" +
		               "SNumber="+ getDeviceID()+
		               "&PNumber="+ProductSN[0]+
		               "&EAddress="+ProductSN[1]+
		               "&PD=PICTUREBOOK_ANDROID";
	       System.out.println(URL);
		   
	       try {  
	    	   HttpClient client = new DefaultHttpClient();  
	    	   HttpGet get = new HttpGet(URL);  
	    	   HttpResponse responseGet = client.execute(get);  
	    	   if ( responseGet.getStatusLine().getStatusCode() == HttpStatus.SC_OK )  
	    	   {  
		    	   HttpEntity entity = responseGet.getEntity();
		           InputStream inputStream = entity.getContent();
		           String response ="";    
		           byte[] data = new byte[1024]; 
		           int count = inputStream.read(data);
		           
		           // Only one read of up to 1024 bytes is made; any longer reply is cut, but only
		           // its first three characters matter.
		           if (count != -1) {
		        	   // new String(data) decodes the whole 1024-byte buffer, unused zero bytes
		        	   // included, so once any byte arrived the string is long enough for the
		        	   // three-character cut below.
		        	   response = new String(data);
		           }   	           
		           
		           // When the stream is empty, response is still "" and substring throws; the
		           // catch below turns that into 99.
		           response = response.substring(0,3);
		           System.out.println("136 response_result:"+response);	           
		           
		           // Replies are matched as whole three-character tokens such as "1##"; anything
		           // else, e.g. "6##" or an HTML error page, falls through to 99.
		           if(response.compareTo("1##") == 0 ) {//取消註冊成功
		        	   prefs = PreferenceManager.getDefaultSharedPreferences(Register_rst.this);//清除註冊記錄
		        	   SharedPreferences.Editor editor = prefs.edit();
		        	   // Writing "NULL" instead of removing the keys keeps the sentinel that
		        	   // onCreate and a00coverpage.CheckISREG test, so with LicenseKey at "NULL"
		        	   // the cover page and menu close themselves on start.
		        	   editor.putString("licensSN35", "NULL");
		        	   editor.putString("LicenseKey", "NULL");
		        	   editor.putString("EAddress62", "NULL");
		               // apply updates the in-memory preferences at once and writes to disk in the
		               // background.
		               editor.apply();
                       
			           lastRestlt = 1;
		               
		           }
		           else if(response.compareTo("2##") == 0 ) {
			           lastRestlt = 2;
		           }
		           else if(response.compareTo("3##") == 0 ) {
			           lastRestlt = 3;
		           }
		           else if(response.compareTo("4##") == 0 ) {
			           lastRestlt = 4;
		           }
		           else if(response.compareTo("5##") == 0 ) {
		               lastRestlt = 5;
		           }
		           else {
		               lastRestlt = 99;		           
		           }
	    	   } 
	    	   else {
	    		  lastRestlt = 99 ;
	    	   }
	       }
	       catch(Exception e) {
	    	  lastRestlt = 99;
	       }
           return lastRestlt;
        }
        
        /**
         * Runs on the UI thread with the code returned by doInBackground.
         */
        protected void onPostExecute( Integer lastRestlt ) {
	            
	            if( lastRestlt == 1 ){
	                AlertDialog dialog = new AlertDialog.Builder(Register_rst.this).create();
	                dialog.setMessage(getString(R.string.un_register_msg_1));
	                dialog.setButton("Ok", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
			                    // Ending the process after a successful cancel means the next
			                    // launch starts fresh and the cover page finds no license key.
			                    System.exit(0);
		                    }
                    });      
                    dialog.show();
                }
                
                else if( lastRestlt == 2 ){
	                Toast.makeText( 
	   	            getApplicationContext(),getString(R.string.un_register_msg_2), 
			            Toast.LENGTH_SHORT).show();
	            }
	
                else if( lastRestlt == 3 ){
	                Toast.makeText( 
	   	            getApplicationContext(),getString(R.string.un_register_msg_3), 
		            	Toast.LENGTH_SHORT).show();
	            }
                
                else if( lastRestlt == 4 ){
	                Toast.makeText(
	   	            getApplicationContext(), getString(R.string.un_register_msg_4), 
		            	Toast.LENGTH_SHORT).show();
	            }
	            
                else if( lastRestlt == 5 ){
	                Toast.makeText( 
	   	            getApplicationContext(), getString(R.string.un_register_msg_5), 
		            	Toast.LENGTH_SHORT).show();
	            }
	
                else if( lastRestlt == 99 ){
	                // Code 99 shows the same message as code 4.
	                Toast.makeText( 
	   	            getApplicationContext(), getString(R.string.un_register_msg_4), 
		            	Toast.LENGTH_SHORT).show();
	            }
	
	            // Reached after every code, so the submit button never stays disabled.
	            findViewById(R.id.btn_submit).setEnabled(true);
        }

    }
}
