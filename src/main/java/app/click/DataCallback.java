/*
 * Callback contract that hands an untyped HashMap to onDataReady once data is available.
 */
package app.click;

import java.util.HashMap;

public interface DataCallback {
    void onDataReady(HashMap data);
}
