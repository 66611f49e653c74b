package com.mivorio.dev137436.app458906;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;

/**
 * Sets a playlist track as the ringtone, notification or alarm sound: copies the track (an asset
 * under the playlist folder, or a file at a URL) into the device's matching sound folder, adds it
 * to the MediaStore as that kind of sound and makes it the default one. Broadcasts RINGTONE_SET
 * when done, ERROR when it failed.
 */
public class SetRingtoneService extends IntentService {
	private static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev137436.app458906.SetRingtoneService.AUDIO_ITEM";
	private static final String EXTRA_AUDIO_FOLDER = "com.mivorio.dev137436.app458906.SetRingtoneService.AUDIO_FOLDER";
	private static final String EXTRA_RINGTONE_TYPE = "com.mivorio.dev137436.app458906.SetRingtoneService.RINGTONE_TYPE";
	private static final String ACTION_RINGTONE_SET = "com.mivorio.dev137436.app458906.SetRingtoneService.RINGTONE_SET";
	private static final String ACTION_ERROR = "com.mivorio.dev137436.app458906.SetRingtoneService.ERROR";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onHandleIntent(Intent intent) {
		// A missing item fails in saveSound with a RuntimeException, so it also ends as ERROR.
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		// -1 when absent; saveSound then throws IllegalArgumentException and the result is ERROR.
		int ringtoneType = intent.getIntExtra(EXTRA_RINGTONE_TYPE, -1);
		String action;
		try {
			Uri uri = saveSound(item, folder, ringtoneType);
			// Reached only after the sound is saved, so a failed save never changes the default.
			RingtoneManager.setActualDefaultRingtoneUri(this, ringtoneType, uri);
			action = ACTION_RINGTONE_SET;
		} catch (IOException | RuntimeException error) {
			// Includes a SecurityException when the app may not write the system settings
			action = ACTION_ERROR;
		}
		// Limited to this package, so only the app's own receivers get the result.
		sendBroadcast(new Intent(action).setPackage(getPackageName()));
	}

	/**
	 * Copies the item's sound into the public folder for ringtoneType and adds it to the
	 * MediaStore as that kind of sound; returns its MediaStore URI.
	 */
	private Uri saveSound(AudioItem item, String folder, int ringtoneType) throws IOException {
		String directory;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				directory = Environment.DIRECTORY_RINGTONES;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				directory = Environment.DIRECTORY_NOTIFICATIONS;
				break;
			case RingtoneManager.TYPE_ALARM:
				directory = Environment.DIRECTORY_ALARMS;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		String fileName = AudioItem.getFileName(item.url);
		ContentValues values = new ContentValues();
		// A null title falls back to the file name.
		values.put(MediaStore.MediaColumns.TITLE, item.title != null ? item.title : fileName);
		values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(fileName));
		// Exactly one of the three kind flags is true, the one matching the chosen folder.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, ringtoneType == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
				ringtoneType == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, ringtoneType == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		// Opened after the type check, so an invalid type opens nothing. It is closed however the
		// save ends.
		InputStream in = openSound(item, folder);
		try {
			// API 29 is Android 10, the first level with RELATIVE_PATH and IS_PENDING.
			if (Build.VERSION.SDK_INT >= 29)
				return insertSound(in, directory, fileName, values);
			else
				return writeSound(in, directory, fileName, values);
		} finally {
			in.close();
		}
	}

	/**
	 * Asset paths are relative to the playlist folder (folder "f" and url "a.mp3" open
	 * "f/a.mp3"), as Radio92167 opens them; other items are read from their URL.
	 */
	private InputStream openSound(AudioItem item, String folder) throws IOException {
		if (item.isAsset())
			return getAssets().open(folder != null && !"".equals(folder) ? folder + "/" + item.url : item.url);
		return new URL(item.url).openStream();
	}

	/**
	 * Since API 29 the public folders are written through the MediaStore: a pending entry in the
	 * folder, filled, then published.
	 */
	private Uri insertSound(InputStream in, String directory, String fileName, ContentValues values)
			throws IOException {
		ContentResolver resolver = getContentResolver();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
		// Other apps do not see the entry until IS_PENDING is cleared below.
		values.put(MediaStore.MediaColumns.IS_PENDING, 1);
		Uri uri = resolver.insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
				values);
		if (uri == null)
			throw new IOException("MediaStore refused " + fileName);
		try {
			OutputStream out = resolver.openOutputStream(uri);
			if (out == null)
				throw new IOException("Cannot write " + uri);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} catch (IOException error) {
			// Removes the half-written entry so no broken sound stays in the folder.
			resolver.delete(uri, null, null);
			throw error;
		}
		// Only IS_PENDING is updated; the other columns were set by the insert.
		values.clear();
		values.put(MediaStore.MediaColumns.IS_PENDING, 0);
		resolver.update(uri, values, null, null);
		return uri;
	}

	/**
	 * Before API 29 the file is written into the public folder and added by its path, replacing
	 * an earlier entry for the same path.
	 */
	@SuppressWarnings("deprecation")
	private Uri writeSound(InputStream in, String directory, String fileName, ContentValues values)
			throws IOException {
		File dir = Environment.getExternalStoragePublicDirectory(directory);
		// If the folder cannot be made, the FileOutputStream below throws IOException.
		dir.mkdirs();
		// An earlier file of the same name is overwritten.
		File file = new File(dir, fileName);
		OutputStream out = new FileOutputStream(file);
		try {
			copy(in, out);
		} finally {
			out.close();
		}
		String path = file.getAbsolutePath();
		values.put(MediaStore.MediaColumns.DATA, path);
		ContentResolver resolver = getContentResolver();
		Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
		// Deleting the old row first keeps one MediaStore entry per path when the same track is
		// saved again.
		resolver.delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
		Uri uri = resolver.insert(contentUri, values);
		if (uri == null)
			throw new IOException("MediaStore refused " + path);
		return uri;
	}

	private static String getMimeType(String fileName) {
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
		// Unknown extensions are stored as MP3.
		return mimeType != null ? mimeType : "audio/mpeg";
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// 16 KiB per read.
		byte[] buffer = new byte[16 * 1024];
		int count;
		// Copies to the end of the input. Neither stream is closed here.
		while ((count = in.read(buffer)) != -1)
			out.write(buffer, 0, count);
	}
}
