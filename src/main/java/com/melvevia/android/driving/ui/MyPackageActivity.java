/*
 * Lists the coach's service packages in a pull-to-refresh list that is filled by one request for
 * the whole list, with no paging. When the shared packages list is empty, the adapter shows a
 * single centered placeholder row. Otherwise each row shows the package's name, price, HTML
 * description and suitable-group values joined into one line. Every other attribute value is added
 * as its own small view in an ExLinearLayout. getCount sets the empty flag that getView uses
 * afterwards.
 */
package com.melvevia.android.driving.ui;

import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.Package;
import com.melvevia.android.driving.view.ExLinearLayout;

import java.util.ArrayList;
import java.util.Map;

public class MyPackageActivity extends BaseActivity {

    PullToRefreshListView listView;
    PackageAdapter adapter;
    ArrayList<Package> packages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_package);

        setToolbar(R.drawable.ic_arrow_left, new MyPackageBackListener(this),
                0, null, R.string.my_package);

        listView = (PullToRefreshListView) findViewById(R.id.lst_my_package);
        ListView mListView = listView.getRefreshableView();
        adapter = new PackageAdapter();
        mListView.setDivider(getResources().getDrawable(R.drawable.divider));
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new MyPackageRefreshListener(this));

        // The same refresh listener class also serves as the retry handler for the error view.
        setLoadingErrorViews(null, new MyPackageRefreshListener(this));

        loadPackages();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    final void loadPackages() {
        int userId = prefs.getInt("user_id", -1);

        // The loading state appears only while no packages are listed, so a refresh keeps the
        // current rows visible.
        if (packages == null || packages.size() <= 0) {
            showLoadingState();
        }
        // No page or size is sent; the whole list comes back through one callback.
        serviceHelper.loadPackages(userId, new PackageListCallback(this));
    }

    final class PackageAdapter extends BaseAdapter {

        /**
         * Set by getCount and read by getView: 1 means no packages, 0 means some.
         */
        private int emptyState;

        @Override
        public final Object getItem(int itemIndex) {
            return getPackage(itemIndex);
        }

        @Override
        public final int getCount() {
            // There is no header here, unlike the comments list. One placeholder row shows when
            // empty, otherwise one row per package; for example, 3 packages give 3 rows.
            int count = 1;
            if (packages == null || packages.isEmpty()) {
                emptyState = 1;
            } else {
                emptyState = 0;
                count = packages.size();
            }
            return count;
        }

        private Package getPackage(int itemIndex) {
            // Positions map straight to list indices, with no offset.
            return packages == null || packages.isEmpty() ? null : packages.get(itemIndex);
        }

        @Override
        public final long getItemId(int itemIndex) {
            return itemIndex;
        }

        @Override
        public final View getView(int itemIndex, View convertView, ViewGroup parent) {
            TextView emptyView;
            View view = convertView;

            if (emptyState == 1) {
                // The placeholder is built fresh on each call and styled in code: centered, padded
                // by the large margin, with small text sized in pixels.
                view = emptyView = new TextView(MyPackageActivity.this);
                emptyView.setText("暂无套餐");
                emptyView.setGravity(Gravity.CENTER);
                int padding = getResources().getDimensionPixelSize(R.dimen.margin_large);
                emptyView.setPadding(padding, padding, padding, padding);
                emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.text_size_small));
            } else {
                // The placeholder is a TextView, so a recycled placeholder is swapped for a newly
                // inflated package row rather than rebound.
                if (view == null
                        || view instanceof TextView) {
                    view = View.inflate(MyPackageActivity.this, R.layout.package_item_layout, null);
                }

                bindPackageView(view, getPackage(itemIndex));
            }
            return view;
        }

        private void bindPackageView(View view, Package pkg) {

            TextView nameText = (TextView) view.findViewById(R.id.tv_package_name);
            TextView priceText = (TextView) view.findViewById(R.id.tv_package_money);
            ExLinearLayout attrsLayout = (ExLinearLayout) view.findViewById(R.id.lyt_attrs);
            // Cleared first because a recycled row still holds the previous package's attribute
            // views.
            attrsLayout.removeAllViews();

            TextView descText = (TextView) view.findViewById(R.id.tv_desc);
            TextView forText = (TextView) view.findViewById(R.id.tv_for_value);

            nameText.setText(pkg.name);
            priceText.setText("￥" + pkg.totalPrice);
            // The description is rendered as HTML, not shown as plain text.
            descText.setText(Html.fromHtml(pkg.description));
            // A package with no suitable-group attribute shows none, not a recycled row's.
            forText.setText("");

            if (pkg.attrs != null) {
                for (Map.Entry<String, String[]> entry : pkg.attrs.entrySet()) {

                    String[] values = entry.getValue();
                    if ("适宜人群".contentEquals(entry.getKey())) {
                        StringBuilder forBuilder = new StringBuilder();
                        for (String v : values) {
                            // Each value is followed by a separator, and the trailing one is cut
                            // off below. For example, ["A", "B"] becomes "A、B、" and then "A、B".
                            forBuilder.append(v).append("、");
                        }

                        // An empty value array leaves the builder empty, so the text is cleared.
                        if (forBuilder.length() > 0) {
                            forText.setText(forBuilder.subSequence(0, forBuilder.length() - 1));
                        } else {
                            forText.setText("");
                        }
                    } else {
                        // For every other key only the values are shown, one inflated item per
                        // value; the key itself is not displayed.
                        for (String value : values) {
                            LinearLayout attrLayout = (LinearLayout) LayoutInflater.from(MyPackageActivity.this)
                                    .inflate(R.layout.attr_item_layout, null);

                            TextView attrText = (TextView) attrLayout.findViewById(R.id.tv_attr_value);
                            attrText.setText(value);
                            attrsLayout.addView(attrLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    }
                }
            }
        }
    }
}
