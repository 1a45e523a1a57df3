/*
 * Gates the main screen on a stored user id: without one it opens the login screen and closes
 * itself, otherwise it builds a three-tab bar and shows the student list fragment. Tab taps flow
 * through onClick, which grays every tab icon, colors the tapped one and calls switchFragment.
 * switchFragment rewrites the toolbar for the chosen tab, then hides the current fragment and
 * shows the target one. The target is added under its tag only the first time it is needed.
 * currentFragment and currentTag together record which tab is showing; switchFragment reads both
 * and updates both.
 */
package com.melvevia.android.driving.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvevia.android.driving.coach.R;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private ImageView indexIcon;
    private ImageView studentIcon;
    private ImageView mineIcon;

    private LinearLayout tabIndexLayout, tabStudentLayout, tabMineLayout;
    private FragmentManager fragmentManager;

    /**
     * Kept in step with currentTag; switchFragment hides this fragment, so it must be the one
     * actually on screen.
     */
    private Fragment currentFragment;
    private String currentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value of -1 is the fallback when no id is stored, and it is treated as "not logged
        // in".
        int userId = prefs.getInt("user_id", -1);

        if (userId == -1) {
            startActivity(new Intent(this, LoginActivity.class));
            // Returning before setContentView means none of the tab views or fragments are created
            // for a logged-out user.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        initDisconnectView();
        // The title matches the student tab, which is the one shown first.
        setToolbar(0, null, 0, null, R.string.title_student);

        tabIndexLayout = (LinearLayout) findViewById(R.id.lyt_tab_index);
        tabStudentLayout = (LinearLayout) findViewById(R.id.lyt_tab_student);
        tabMineLayout = (LinearLayout) findViewById(R.id.lyt_tab_mine);

        indexIcon = (ImageView) findViewById(R.id.iv_index);
        studentIcon = (ImageView) findViewById(R.id.iv_student);
        mineIcon = (ImageView) findViewById(R.id.iv_mine);

        tabIndexLayout.setOnClickListener(this);
        tabStudentLayout.setOnClickListener(this);
        tabMineLayout.setOnClickListener(this);

        // Only the student icon is colored at start, because the student list is the default
        // fragment.
        studentIcon.setImageResource(R.drawable.ic_student);

        fragmentManager = getSupportFragmentManager();
        currentTag = "StudentFragment";
        currentFragment = StudentListFragment.newInstance();
        new StringBuilder("show default fragment ").append(currentFragment.getClass().getSimpleName());
        // The fragment is added under the same tag that switchFragment later passes to
        // findFragmentByTag, so returning to this tab reuses the instance instead of adding a
        // second copy.
        fragmentManager.beginTransaction().add(R.id.fragment_container, currentFragment, currentTag).commit();
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so this activity and
        // its fragments stay alive.
        moveTaskToBack(false);
    }

    @Override
    public void onClick(View tab) {
        // Every branch grays all three icons before coloring the tapped one, so exactly one tab
        // looks selected.
        if (R.id.lyt_tab_index == tab.getId()) {
            resetTabIcons();
            indexIcon.setImageResource(R.drawable.ic_index);
            switchFragment("IndexFragment");
        } else if (R.id.lyt_tab_student == tab.getId()) {
            resetTabIcons();
            studentIcon.setImageResource(R.drawable.ic_student);
            switchFragment("StudentFragment");
        } else if (R.id.lyt_tab_mine == tab.getId()) {
            resetTabIcons();
            mineIcon.setImageResource(R.drawable.ic_mine);
            switchFragment("UserInfoFragment");
        }
    }

    private void resetTabIcons() {
        indexIcon.setImageResource(R.drawable.ic_index_gray);
        studentIcon.setImageResource(R.drawable.ic_student_gray);
        mineIcon.setImageResource(R.drawable.ic_mine_gray);
    }

    private void switchFragment(String tag) {
        // Tapping the tab that is already showing does nothing. For example, at startup currentTag
        // is "StudentFragment", so tapping the student tab returns here.
        if (tag.contentEquals(currentTag)) {
            return;
        }

        /*update the toolbar*/
        if (tag.contentEquals("IndexFragment")) {

            toolbar.setLeftBtnIcon(null);
            toolbar.setTitle(R.string.title_index);

            toolbar.setRightBtnText(null);
            toolbar.setRightBtnIcon(null);
            toolbar.setOnRightTextClickListener(null);

        } else if (tag.contentEquals("StudentFragment")) {

            toolbar.setLeftBtnIcon(null);
            toolbar.setTitle(R.string.title_student);

            toolbar.setRightBtnIcon(null);
            // The student and mine tabs register this activity for right-icon clicks. Those clicks
            // arrive in onClick, which only acts on the three tab layout ids.
            toolbar.setOnRightIconClickListener(this);
            toolbar.setRightBtnText(null);

        } else if (tag.contentEquals("UserInfoFragment")) {

            toolbar.setLeftBtnIcon(null);
            toolbar.setTitle(R.string.title_mine);

            toolbar.setRightBtnIcon(null);
            toolbar.setOnRightIconClickListener(this);
            toolbar.setRightBtnText(null);

        }

        // Looking the fragment up by tag first means each tab's fragment is created at most once;
        // later switches only hide and show.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {

            if (tag.contentEquals("StudentFragment")) {
                fragment = StudentListFragment.newInstance();
            } else if (tag.contentEquals("UserInfoFragment")) {
                fragment = UserInfoFragment.newInstance();
            }

            new StringBuilder("ADD new fragment ").append(fragment.getClass().getSimpleName());
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment, tag)
                    .commit();
        }
        new StringBuilder("hide fragment ").append(currentFragment.getClass().getSimpleName());
        new StringBuilder("show another fragment").append(fragment.getClass().getSimpleName());
        // Hiding and showing in one transaction keeps the hidden fragment and its state in the
        // manager for the next switch back.
        fragmentManager.beginTransaction()
                .hide(currentFragment)
                .show(fragment)
                .commit();

        // The fields are updated last, so the next call compares against, and hides, the tab that
        // is now visible.
        currentFragment = fragment;
        currentTag = tag;
    }

}
