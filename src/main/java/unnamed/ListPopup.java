/*
 * Shows an adapter's items in a PopupListView inside a PopupWindow. show drops the window below an
 * anchor view; isShowing and dismiss pass straight to the window.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

/** A popup window that shows a PopupListView under its anchor. */
public class ListPopup {
    public final PopupListView listView;
    public final PopupWindow window;

    public ListPopup(Context context, ListAdapter adapter) {
        listView = new PopupListView(context);
        listView.setAdapter(adapter);
        // WRAP_CONTENT in both directions sizes the window to the list it holds.
        window = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        window.dismiss();
    }

    public PopupListView getListView() {
        return listView;
    }
}
