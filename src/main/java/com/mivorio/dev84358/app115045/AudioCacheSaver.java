package com.mivorio.dev84358.app115045;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap given in extra.AUDIO_CACHE to the private file named by extra.FILENAME
 * (e.g. "Podcast375_cache.dat"), then broadcasts AudioCacheSaver.broadcast.SAVED, or ERROR, with
 * that FILENAME. The file is written under a temporary name and renamed, so a failed save leaves the
 * previous file intact. Started only by AudioCacheService.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
        AudioCacheMap cache = (AudioCacheMap) intent
                .getParcelableExtra("com.mivorio.dev84358.app115045.extra.AUDIO_CACHE");
        boolean saved = false;
        if (fileName != null && fileName.length() > 0 && cache != null) {
            String tempName = fileName + ".tmp";
            try {
                FileOutputStream out = openFileOutput(tempName, Context.MODE_PRIVATE);
                try {
                    out.write(cache.toJson().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                File target = getFileStreamPath(fileName);
                saved = getFileStreamPath(tempName).renameTo(target);
            } catch (IOException e) {
                saved = false;
            } catch (JSONException e) {
                saved = false;
            } catch (IllegalArgumentException e) { // a name with a path separator
                saved = false;
            }
            if (!saved) {
                deleteFile(tempName);
            }
        }
        Intent result = new Intent(saved
                ? "com.mivorio.dev84358.app115045.AudioCacheSaver.broadcast.SAVED"
                : "com.mivorio.dev84358.app115045.AudioCacheSaver.broadcast.ERROR");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.mivorio.dev84358.app115045.extra.FILENAME", fileName);
        sendBroadcast(result);
    }
}
