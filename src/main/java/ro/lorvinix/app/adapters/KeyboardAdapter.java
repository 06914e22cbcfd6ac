/*
 * Supplies the PIN keypad keys to a grid as KeyboardKeyViews, each showing one drawable.
 */
package ro.lorvinix.app.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ro.lorvinix.app.R;
import ro.lorvinix.app.views.KeyboardKeyView;

/**
 * The twelve PIN keys in rows of three: 1-9, then clear, 0 and ok. A key's item id is its drawable.
 */
public final class KeyboardAdapter extends BaseAdapter {
    /**
     * The order fixes the positions: 0 to 8 are the digits 1 to 9, 9 is clear, 10 is zero and 11
     * is ok.
     */
    private static final int[] KEYS = {
            R.drawable.kb_key_1, R.drawable.kb_key_2, R.drawable.kb_key_3,
            R.drawable.kb_key_4, R.drawable.kb_key_5, R.drawable.kb_key_6,
            R.drawable.kb_key_7, R.drawable.kb_key_8, R.drawable.kb_key_9,
            R.drawable.kb_key_cl, R.drawable.kb_key_0, R.drawable.kb_key_ok};
    private final Activity activity;

    public KeyboardAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return KEYS.length;
    }

    @Override
    public Object getItem(int position) {
        return KEYS[position];
    }

    @Override
    public long getItemId(int position) {
        // Because the id is the drawable id, a click can be told apart by the key it shows and not
        // by its position.
        return KEYS[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on convertView being a view this adapter created earlier. A recycled key
        // view is given the key for its new position.
        KeyboardKeyView key = convertView != null ? (KeyboardKeyView) convertView : new KeyboardKeyView(activity);
        key.setKey(KEYS[position]);
        return key;
    }
}
