package com.mivorio.dev84358.app115045;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Makes a track the phone's ringtone, notification sound or alarm sound. The list screens start it
 * with the track (AUDIO_ITEM), the playlist's asset folder (AUDIO_FOLDER) and a
 * RingtoneManager.TYPE_* (RINGTONE_TYPE). The asset, the local file or the downloaded remote file
 * is copied into the shared Ringtones, Notifications or Alarms folder, entered in MediaStore.Audio
 * as a ringtone, notification or alarm, and made the default sound of its type. The user sees a
 * toast; RINGTONE_SET or ERROR is broadcast (category DEFAULT, which the screens' filters need).
 */
public class SetRingtoneService extends IntentService {
    private static final String PREFIX = "com.mivorio.dev84358.app115045.SetRingtoneService.";
    static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
    static final String ACTION_RINGTONE_SET = PREFIX + "RINGTONE_SET";
    static final String ACTION_ERROR = PREFIX + "ERROR";

    private static final int TIMEOUT_MILLIS = 15000;

    private Handler mainHandler;

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String directory = directoryFor(type);
        String label = getString(labelFor(type));

        if (item == null || directory == null || item.getUri() == null || item.getUri().length() == 0
                || item.isLiveStream()) {
            report(false, getString(R.string.unable_to_set_as, label));
            return;
        }

        Uri sound;
        try {
            sound = saveSound(item, folder, type, directory);
        } catch (IOException | RuntimeException e) {
            report(false, getString(R.string.unable_to_set_as, label));
            return;
        }

        try {
            // From Android 6 this throws SecurityException unless the user lets the app modify
            // system settings.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
        } catch (RuntimeException e) {
            report(false, getString(R.string.unable_to_set_as, label));
            return;
        }
        report(true, getString(R.string.ringtone_set_as, item.getTitle(), label));
    }

    /** Copies the track into the shared folder and enters it in MediaStore; returns its uri. */
    private Uri saveSound(AudioItem item, String folder, int type, String directory) throws IOException {
        String fileName = fileNameOf(item.getUri());
        // The source opens first, so a missing file or a failed download leaves nothing behind.
        InputStream in = openSource(item, folder);
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeTypeOf(fileName));
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            ContentResolver resolver = getContentResolver();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Scoped storage: MediaStore creates the file in the shared folder and hands out a
                // stream to fill.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory + "/");
                Uri uri = resolver.insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
                if (uri == null) {
                    throw new IOException("MediaStore refused " + fileName);
                }
                try {
                    OutputStream out = resolver.openOutputStream(uri);
                    if (out == null) {
                        throw new IOException("No stream for " + uri);
                    }
                    copy(in, out);
                } catch (IOException | RuntimeException e) {
                    resolver.delete(uri, null, null);
                    throw e;
                }
                return uri;
            }

            // Before Android 10 the file is written directly and then registered by its path.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                throw new IOException("External storage not mounted");
            }
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            File file = new File(dir, fileName);
            try {
                copy(in, new FileOutputStream(file));
            } catch (IOException e) {
                file.delete();
                throw e;
            }
            String path = file.getAbsolutePath();
            Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
            // A row left by an earlier copy to the same path would clash with the new one.
            resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] {path});
            values.put(MediaStore.MediaColumns.DATA, path);
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            Uri uri = resolver.insert(table, values);
            if (uri == null) {
                throw new IOException("MediaStore refused " + path);
            }
            return uri;
        } finally {
            in.close();
        }
    }

    /**
     * The track's bytes: an asset in the playlist's folder, a local file, or the body of an
     * http(s) download.
     */
    private InputStream openSource(AudioItem item, String folder) throws IOException {
        String uri = item.getUri();
        if (item.isAsset()) {
            return getAssets().open(folder == null || folder.length() == 0 ? uri : folder + "/" + uri);
        }
        if (item.isLocalFile()) {
            return new FileInputStream(uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri);
        }
        if (!item.isRemote()) {
            throw new IOException("Unsupported track " + uri);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        int status = connection.getResponseCode();
        if (status < 200 || status >= 300) {
            connection.disconnect();
            throw new IOException("HTTP " + status + " for " + uri);
        }
        return connection.getInputStream();
    }

    private void report(boolean success, final String message) {
        Intent result = new Intent(success ? ACTION_RINGTONE_SET : ACTION_ERROR);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.setPackage(getPackageName());
        sendBroadcast(result);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
    }

    /** The last segment of the track's uri (without a query), made safe as a file name. */
    private static String fileNameOf(String uri) {
        String name = uri;
        int end = name.length();
        for (char stop : new char[] {'?', '#'}) {
            int at = name.indexOf(stop);
            if (at >= 0 && at < end) {
                end = at;
            }
        }
        name = name.substring(0, end);
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._ -]", "_").trim();
        return name.length() == 0 || name.startsWith(".") ? "sound" + name : name;
    }

    private static String mimeTypeOf(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(Locale.US));
        return type != null ? type : "audio/mpeg";
    }

    private static String directoryFor(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return Environment.DIRECTORY_RINGTONES;
            case RingtoneManager.TYPE_NOTIFICATION:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case RingtoneManager.TYPE_ALARM:
                return Environment.DIRECTORY_ALARMS;
            default:
                return null;
        }
    }

    private static int labelFor(int type) {
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                return R.string.notification_sound;
            case RingtoneManager.TYPE_ALARM:
                return R.string.alarm_sound;
            default:
                return R.string.ringtone;
        }
    }
}
