// Stand-in for androidx.viewbinding.ViewBinding, which the registry does not serve; PermissionX's
// generated dialog bindings implement it.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
