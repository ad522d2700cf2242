/*
 * onStartCommand reads 'PlayIndexID' and 'store_extsd_path' from the settings database and derives
 * the file name from the item's URL. It then either plays the file at once or starts
 * download_asyncTask, whose onPostExecute calls play on the main thread. The player field holds
 * the current MediaPlayer, and onDestroy stops and releases it.
 */
package tw.org.miroria.android.PictureBookdrm;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Plays the item 'PlayIndexID' of the list that a03menu saved. Its file lies in 'store_extsd_path'
 * under the name that a03menu's CheckDownLoad looks for; a missing file is downloaded first.
 */
public class b05PlayService extends Service {

	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;
	MediaPlayer player = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DBOpenHelper helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
		// PlayIndexID is parsed before the try, so a missing or non-numeric value throws out of
		// onStartCommand instead of being logged.
		int PlayIndexID = Integer.parseInt(helper.getField("PlayIndexID"));
		String store_extsd_path = helper.getField("store_extsd_path");
		try (InputStream in = openFileInput(getString(R.string.a01toa02_plist))) {
			NSArray rootArray = (NSArray) PropertyListParser.parse(in);
			String url = ((NSArray) rootArray.objectAtIndex(PlayIndexID)).objectAtIndex(1).toString().substring(4);
			String FileName = DCSTools.getMD5(url.getBytes()) + "." + url.substring(url.lastIndexOf(".") + 1);
			File file = new File(store_extsd_path, FileName + DCSTools.subNencCase);
			if (file.exists()) {
				play(file);
			} else {
				new download_asyncTask(file).execute(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return START_NOT_STICKY;
	}

	private void play(File file) {
		try {
			player = new MediaPlayer();
			player.setDataSource(file.getPath());
			player.prepare();
			player.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	class download_asyncTask extends AsyncTask<String, Void, Boolean> {
		private final File file;

		download_asyncTask(File file) {
			this.file = file;
		}

		protected Boolean doInBackground(String... url) {
			file.getParentFile().mkdirs();
			try (InputStream in = new URL(url[0]).openStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] data = new byte[8192];
				int count;
				while ((count = in.read(data)) != -1) {
					out.write(data, 0, count);
				}
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				// Deleting the partly written file stops the exists() check above from playing a
				// broken download on a later start.
				file.delete();
				return false;
			}
		}

		protected void onPostExecute(Boolean downloaded) {
			if (downloaded) {
				play(file);
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.download_fail), Toast.LENGTH_LONG).show();
			}
		}
	}
}
