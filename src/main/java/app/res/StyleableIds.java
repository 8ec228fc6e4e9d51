/*
 * Holds attribute arrays for two custom views, plus index constants that give each attribute's
 * position within its array.
 */
package app.res;

public abstract class StyleableIds {
   public static final int ForegroundRelativeLayout_foreground = 0;
   /**
    * The WaveLoadingView indices run 0 through 14 in array order; for example mlv_waveColor = 14
    * is the last of the 15 entries.
    */
   public static final int WaveLoadingView_mlv_borderColor = 0;
   public static final int WaveLoadingView_mlv_borderWidth = 1;
   public static final int WaveLoadingView_mlv_progressValue = 2;
   public static final int WaveLoadingView_mlv_shapeType = 3;
   public static final int WaveLoadingView_mlv_titleBottom = 4;
   public static final int WaveLoadingView_mlv_titleBottomColor = 5;
   public static final int WaveLoadingView_mlv_titleBottomSize = 6;
   public static final int WaveLoadingView_mlv_titleCenter = 7;
   public static final int WaveLoadingView_mlv_titleCenterColor = 8;
   public static final int WaveLoadingView_mlv_titleCenterSize = 9;
   public static final int WaveLoadingView_mlv_titleTop = 10;
   public static final int WaveLoadingView_mlv_titleTopColor = 11;
   public static final int WaveLoadingView_mlv_titleTopSize = 12;
   public static final int WaveLoadingView_mlv_waveAmplitude = 13;
   public static final int WaveLoadingView_mlv_waveColor = 14;
   /**
    * This array has a single entry, so ForegroundRelativeLayout_foreground = 0 is its only valid
    * index.
    */
   public static final int[] ForegroundRelativeLayout = new int[]{2130969076};
   /**
    * The order must match the index constants above; reordering entries would make each index read
    * a different attribute.
    */
   public static final int[] WaveLoadingView = new int[]{2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351};
}
