package de.belvitix.ralbus.funktionen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Laedt ein Bild von der uebergebenen Adresse im Hintergrund und zeigt es im ImageView an
 *
 */
public class DownloadEarlyTask extends AsyncTask<String, Void, Bitmap> {

    private final ImageView bildView;

    public DownloadEarlyTask(ImageView bildView) {
        this.bildView = bildView;
    }

    // Liefert null, wenn das Bild nicht geladen oder gelesen werden kann
    @Override
    protected Bitmap doInBackground(String... urls) {
        try (InputStream in = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("DownloadEarlyTask", "Bild nicht geladen: " + e);
            return null;
        }
    }

    // On failure the view keeps whatever it already shows.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && bildView != null) {
            bildView.setImageBitmap(bitmap);
        }
    }
}
