/*
 * Runs one image pick. start fixes a destination path and sends a GET_CONTENT intent from the
 * fragment. handleResult, fed from the fragment's onActivityResult, copies the chosen content on a
 * new thread and may write a thumbnail. mediaPath is the state shared by the two calls, and
 * getMediaPath and setMediaPath carry it across a recreated chooser. The listener must be set
 * before handleResult; the no-pick error is reported on the caller's thread, and every other
 * callback comes from the worker thread.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick an image through a fragment. The result comes back to the fragment's
 * onActivityResult, which hands it to handleResult: the image is copied into the media folder,
 * with a scaled-down thumbnail beside it, and the listener is told from a background thread.
 */
public class MediaChooser {

    /**
     * The longest side of a thumbnail, in pixels, is at most this.
     */
    private static final int THUMBNAIL_SIZE = 200;

    private final Fragment fragment;
    /**
     * Used only as the request code; handleResult does not check requestCode, so the caller must
     * match it first.
     */
    private final int type;
    private final boolean createThumbnail;
    private MediaChooserListener listener;
    private String mediaPath;

    public MediaChooser(Fragment fragment, int type, boolean createThumbnail) {
        this.fragment = fragment;
        this.type = type;
        this.createThumbnail = createThumbnail;
    }

    public void setListener(MediaChooserListener listener) {
        this.listener = listener;
    }

    /**
     * Asks the system for an image, with the chooser type (291 picks an image) as the request code.
     */
    public void start() {
        // The path is fixed before the pick so a screen can save it across a restart.
        mediaPath = newMediaPath();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, type);
    }

    /**
     * Where the picked media is copied; a chooser made again after a restart needs it back.
     */
    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public void handleResult(int requestCode, Intent data) {
        // A cancelled pick gives null data or no Uri, which is reported at once without starting
        // the thread.
        final Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            listener.onChooserError(new ChosenMediaError("No image was picked"));
            return;
        }
        // The application context keeps the worker thread from holding the activity; the fragment
        // must still be attached at this point.
        final Context context = fragment.getContext().getApplicationContext();
        // A chooser recreated without setMediaPath still gets a fresh destination here.
        final File original = new File(mediaPath != null ? mediaPath : newMediaPath());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    copy(context.getContentResolver().openInputStream(uri), original);
                    // Without a thumbnail both paths point at the copy; a null from writeThumbnail
                    // means the copy could not be decoded as an image.
                    String thumbPath = createThumbnail ? writeThumbnail(original) : original.getPath();
                    if (thumbPath == null) {
                        listener.onChooserError(new ChosenMediaError("The picked file is not an image"));
                    } else {
                        listener.onImageChosen(new ChosenMedia(original.getPath(), thumbPath));
                    }
                } catch (IOException e) {
                    // An open, copy or thumbnail-write failure reaches the listener as the
                    // exception's message.
                    listener.onError(e.getMessage());
                }
            }
        }).start();
    }

    private static String newMediaPath() {
        File folder = new File(Environment.getExternalStorageDirectory()
                + "/Android/data/com.wallet.nonstop/WALLET/Media");
        // The result of mkdirs is not checked; if the folder cannot be made, writing the file
        // fails and is reported through onError.
        folder.mkdirs();
        // Files are named by the current time in milliseconds with a .jpg suffix, whatever the
        // picked format.
        return new File(folder, "image_" + System.currentTimeMillis() + ".jpg").getPath();
    }

    private static void copy(InputStream in, File target) throws IOException {
        // A null stream is turned into an IOException so it reaches onError like any other read
        // failure.
        if (in == null) {
            throw new IOException("Cannot read the picked image");
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Both streams are closed even when a read or write fails.
            in.close();
            out.close();
        }
    }

    /**
     * Writes the image scaled to fit THUMBNAIL_SIZE beside it; null when it is not an image.
     */
    private static String writeThumbnail(File original) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the size without loading pixels; for a file that is not an
        // image the width and height come back as -1, so largest is not above 0.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(original.getPath(), options);
        int largest = Math.max(options.outWidth, options.outHeight);
        if (largest <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while the halved image would still be at least THUMBNAIL_SIZE.
        // Example: largest 1000 goes 1 to 2 (500), then 4 (250), and stops because 1000/8 is 125,
        // so the decode is about 250 pixels.
        while (largest / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(original.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        // The exact scale then caps the longest side: for 250 the scale is 0.8, giving 200. Images
        // already smaller keep their size because the scale is capped at 1, and Math.max below
        // keeps very thin images at least 1 pixel wide.
        float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);

        // The thumbnail sits in the same folder as the copy, with "thumb_" in front of its name.
        File thumb = new File(original.getParent(), "thumb_" + original.getName());
        OutputStream out = new FileOutputStream(thumb);
        try {
            // Written as a JPEG at quality 80.
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
        return thumb.getPath();
    }
}
