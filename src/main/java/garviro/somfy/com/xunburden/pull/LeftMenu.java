/*
 * Supplies a side-menu fragment. onCreateView inflates the left_menu layout, finds its ListView
 * and attaches an inner adapter that fills it with ten generated text rows. The adapter builds
 * rows from getActivity, so it must only run while the fragment is attached.
 */
package garviro.somfy.com.xunburden.pull;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import garviro.somfy.com.xunburden.R;

public class LeftMenu extends Fragment {

    private View mBaseView;
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        mBaseView = inflater.inflate(R.layout.left_menu,null);
        mListView = (ListView) mBaseView.findViewById(R.id.lvLeft);


        mListView.setAdapter(new TestAdapter());

        return mBaseView;
    }


    public class TestAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 10;
        }

        @Override
        public Object getItem(int position) {
            // Rows carry no data object, and every row reports id 0.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each row is a fresh TextView labelled Menu plus its position, so position 3 reads
            // Menu3; convertView is not reused.
            TextView tv = new TextView(getActivity());
            tv.setText("Menu"+position);

            return tv;
        }
    }
}
