/*
 * Shows one package. loadDetail reads the package id from the launching intent and asks
 * serviceHelper for it, with PackageInfoCallback as the callback. showPackage fills the name, the
 * price, the HTML description and the attributes from a Package object, and the retry view calls
 * loadDetail again.
 */
package com.melvevia.android.driving.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.view.ExLinearLayout;

import java.util.Map;

public class PackageDetailActivity extends BaseActivity {

    TextView nameView;
    TextView priceView;
    TextView descView;
    ExLinearLayout attrsLayout;
    TextView forView;

    void showPackage(com.melvevia.android.driving.entity.Package pkg) {
        nameView.setText(pkg.name);
        priceView.setText("￥" + pkg.totalPrice);
        // The description is rendered from HTML markup rather than shown as plain text.
        descView.setText(Html.fromHtml(pkg.description));
        if (pkg.attrs != null) {
            // Each attribute maps to an array of values. Except for the one handled below, each
            // value becomes its own inflated item view in attrsLayout.
            for (Map.Entry<String, String[]> entry : pkg.attrs.entrySet()) {
                String[] values = entry.getValue();
                // The "suitable for" attribute is joined into its own text view
                if ("适宜人群".contentEquals(entry.getKey())) {
                    // Values are joined with a trailing "、", and the last character is then cut
                    // off, so ["A", "B"] gives "A、B".
                    StringBuilder builder = new StringBuilder();
                    for (String value : values) {
                        builder.append(value).append("、");
                    }
                    // An empty value array leaves the builder empty, so the text is cleared
                    // instead.
                    if (builder.length() > 0) {
                        forView.setText(builder.subSequence(0, builder.length() - 1));
                    } else {
                        forView.setText("");
                    }
                } else {
                    for (String value : values) {
                        LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
                                .inflate(R.layout.attr_item_layout, null);
                        ((TextView) layout.findViewById(R.id.tv_attr_value)).setText(value);
                        attrsLayout.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_detail);

        setToolbar(R.drawable.ic_arrow_left, new PackageDetailBackClickListener(this),
                0, null,
                R.string.package_detail);

        nameView = (TextView) findViewById(R.id.tv_package_name);
        priceView = (TextView) findViewById(R.id.tv_package_money);
        attrsLayout = (ExLinearLayout) findViewById(R.id.lyt_attrs);
        descView = (TextView) findViewById(R.id.tv_desc);
        forView = (TextView) findViewById(R.id.tv_for_value);
        setLoadingErrorViews(null, new PackageDetailRefreshClickListener(this));
        loadDetail();
    }

    final void loadDetail() {
        showLoadingState();
        // The id is -1 when the extra is missing, and it is sent to loadPackage unchanged.
        int packID = getIntent().getIntExtra("package_id", -1);
        serviceHelper.loadPackage(packID, new PackageInfoCallback(this));
    }
}
