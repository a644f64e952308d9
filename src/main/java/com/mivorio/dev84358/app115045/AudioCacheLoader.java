package com.mivorio.dev84358.app115045;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the AudioCacheMap from the private file named by extra.FILENAME (as written by
 * AudioCacheSaver) and hands it back in AudioCacheLoader.broadcast.LOADED with FILENAME and
 * AUDIO_CACHE. A missing or unreadable (corrupt) file gives an empty map, so the first launch loads
 * and the next save replaces the bad file; a read failure broadcasts ERROR with FILENAME. Started
 * only by AudioCacheService.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
        AudioCacheMap cache = null;
        if (fileName != null && fileName.length() > 0) {
            try {
                cache = AudioCacheMap.fromJson(readFile(fileName));
            } catch (FileNotFoundException e) {
                cache = new AudioCacheMap();
            } catch (JSONException e) {
                cache = new AudioCacheMap();
            } catch (IOException e) {
                cache = null;
            } catch (IllegalArgumentException e) { // a name with a path separator
                cache = null;
            }
        }
        Intent result = new Intent(cache != null
                ? "com.mivorio.dev84358.app115045.AudioCacheLoader.broadcast.LOADED"
                : "com.mivorio.dev84358.app115045.AudioCacheLoader.broadcast.ERROR");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.mivorio.dev84358.app115045.extra.FILENAME", fileName);
        if (cache != null) {
            result.putExtra("com.mivorio.dev84358.app115045.extra.AUDIO_CACHE", cache);
        }
        sendBroadcast(result);
    }

    private String readFile(String fileName) throws IOException {
        FileInputStream in = openFileInput(fileName);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
