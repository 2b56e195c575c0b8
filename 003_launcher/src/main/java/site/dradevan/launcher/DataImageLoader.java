/*
 * Decodes a base64 data URL into a Bitmap, caches it as a PNG at launcher/server_icon.png in the
 * files directory, and later shows that cached image in an ImageView. When the cached file is
 * missing or unreadable, a drawable resource is shown instead. Every method swallows errors rather
 * than throwing.
 */
package site.dradevan.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

public final class DataImageLoader {
  private DataImageLoader() {
  }

  public static File cacheFile(Context context) {
    File dir = new File(context.getFilesDir(), "launcher");
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return new File(dir, "server_icon.png");
  }

  public static Bitmap decode(String dataUrl) {
    if (dataUrl == null) {
      return null;
    }
    try {
      int comma = dataUrl.indexOf(',');
      if (comma < 0) {
        return null;
      }
      // Only the text after the first comma is decoded, and the label before it is ignored:
      // "data:image/png;base64,<payload>" decodes just <payload>.
      String base64 = dataUrl.substring(comma + 1);
      byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
      // Gives null when the bytes are not an image; a malformed base64 string throws and also ends
      // in null.
      return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    } catch (Exception ignored) {
      return null;
    }
  }

  public static void save(Context context, Bitmap bitmap) {
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(cacheFile(context));
      // PNG is lossless, so the quality value of 100 has no effect on the output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (Exception ignored) {
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  public static void loadCached(Context context, ImageView view, int fallbackRes) {
    try {
      File file = cacheFile(context);
      if (file.exists()) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
          view.setImageBitmap(bitmap);
          return;
        }
      }
    } catch (Exception ignored) {
    }
    view.setImageResource(fallbackRes);
  }
}
