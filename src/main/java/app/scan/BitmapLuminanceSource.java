/*
 * Adapts an Android Bitmap to ZXing's LuminanceSource by converting every pixel to one luminance
 * byte in the constructor. getMatrix and getRow then serve values from that row-major array.
 */
package app.scan;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public final class BitmapLuminanceSource extends LuminanceSource {
   private final byte[] luminances;

   public BitmapLuminanceSource(Bitmap bitmap) {
      super(bitmap.getWidth(), bitmap.getHeight());
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      int[] pixels = new int[width * height];
      bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
      this.luminances = new byte[width * height];

      for(int y = 0; y < height; ++y) {
         int offset = y * width;

         for(int x = 0; x < width; ++x) {
            int index = x + offset;
            // The alpha bits 24 to 31 are ignored; only red, green and blue feed the value.
            int pixel = pixels[index];
            int red = pixel >> 16 & 255;
            int green = pixel >> 8 & 255;
            int blue = pixel & 255;
            // Grey pixels keep their exact level. For a coloured pixel, r=200, g=100, b=0 gives
            // (200+100+100+0)>>2 = 100, since + binds tighter than >>.
            if (red == green && green == blue) {
               // The cast stores levels 128 to 255 as negative bytes; the bit pattern is
               // unchanged.
               this.luminances[index] = (byte)red;
            } else {
               // Weighted average favouring green: (r + 2g + b) / 4
               this.luminances[index] = (byte)(red + green + green + blue >> 2);
            }
         }
      }

   }

   @Override
   public byte[] getMatrix() {
      // Returns the internal array itself, so changes made by the caller affect later getRow
      // results.
      return this.luminances;
   }

   @Override
   public byte[] getRow(int y, byte[] row) {
      if (y >= 0 && y < this.getHeight()) {
         int width = this.getWidth();
         byte[] result = row;
         // A caller's row buffer is reused when it holds at least width bytes; otherwise a new
         // array is returned, so callers must use the return value.
         if (row == null || row.length < width) {
            result = new byte[width];
         }

         System.arraycopy(this.luminances, y * width, result, 0, width);
         return result;
      } else {
         throw new IllegalArgumentException("Requested row is outside the image: " + y);
      }
   }
}
