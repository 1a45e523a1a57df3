package com.melvevia.android.driving.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melvevia.android.driving.entity.Package;

/**
 * A tap on a package row opens its detail; the pull header and the "no package" row carry no
 * package and do nothing.
 */
final class MyPackageItemClickListener implements AdapterView.OnItemClickListener {
    final MyPackageActivity activity;

    MyPackageItemClickListener(MyPackageActivity myPackageActivity) {
        this.activity = myPackageActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Package pkg = (Package) parent.getAdapter().getItem(position);
        if (pkg != null) {
            Intent intent = new Intent(activity, PackageDetailActivity.class);
            intent.putExtra("package_id", pkg.id);
            activity.startActivity(intent);
        }
    }
}
