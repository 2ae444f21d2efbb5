/*
 * Supplies the rows of the navigation drawer from a list of DrawerItem holders, each with a title
 * and an optional drawable resource id. Each row is inflated from list_item_drawer and filled with
 * that icon and title.
 */
package garviro.somfy.com.xunburden;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class NaviagationDrawerAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<DrawerItem> mItems;

    public NaviagationDrawerAdapter(Context ctx, List<DrawerItem> data) {
        mContext = ctx;
        mInflater = LayoutInflater.from(ctx);
        mItems = data;
    }

    @Override
    public int getCount() {
        // mItems must not be null, because size is called on it without a check.
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            // A row is inflated only when no recycled view is offered; otherwise the given view is
            // refilled.
            convertView = mInflater.inflate(R.layout.list_item_drawer, null);
        }
        DrawerItem item = (DrawerItem) getItem(position);
        // resId 0 means no icon. The icon is then cleared, so a recycled row drops its previous
        // icon.
        if (item.resId != 0){
            ImageView iv = (ImageView) convertView.findViewById(R.id.icon);
            iv.setBackgroundDrawable(mContext.getResources().getDrawable(item.resId));
        }else{
            convertView.findViewById(R.id.icon).setBackgroundDrawable(null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.text);
        tv.setText(item.title);


        return convertView;
    }

    /**
     * A plain holder read by getView; the title goes into the row text as given.
     */
    public static class DrawerItem{
        public String title;
        public int resId = 0;
    }
}
