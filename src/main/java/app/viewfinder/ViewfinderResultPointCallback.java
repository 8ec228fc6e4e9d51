/*
 * Forwards each possible result point that ZXing reports during decoding to the viewfinder view
 * through addPossibleResultPoint, keeping no state besides that view.
 */
package app.viewfinder;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.mining.app.zxing.view.ViewfinderView;

public final class ViewfinderResultPointCallback implements ResultPointCallback {
   private final ViewfinderView viewfinder;

   public ViewfinderResultPointCallback(ViewfinderView viewfinder) {
      this.viewfinder = viewfinder;
   }

   @Override
   public void foundPossibleResultPoint(ResultPoint point) {
      this.viewfinder.addPossibleResultPoint(point);
   }
}
