package com.velrivel.android.consumer;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.velrivel.android.consumer.fragments.coupons.CouponsFragment;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.utils.Theme;

/**
 * The coupons of one department, or the points coupons / special offers, in a grid (CouponsFragment, given this
 * screen's extras: couponPoints, couponPointsTitle, mySpecialOffers, department and the coupon filters). Gives back
 * RESULT_OK with the filters last chosen here ({@link #filter}, an empty Intent when cleared).
 */
public class CouponsActivity extends BaseActivity {
    /** The filters chosen in CouponsFragment, set by the fragment. */
    public Intent filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);
        Intent intent = getIntent();
        Department department = intent.getParcelableExtra("department");
        String title = intent.getStringExtra("couponPointsTitle");
        // The title is couponPointsTitle when non-empty, else the department's name, else the
        // generic coupons label.
        couponsToolbar(this, title != null && !title.isEmpty() ? title
                : department != null && department.getName() != null ? department.getName() : getString(R.string.lbl_coupons));
        // On recreation the fragment manager restores the fragment; replacing it again would reset
        // its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main, CouponsFragment.newInstance(
                    intent.getBooleanExtra("couponPoints", false), true,
                    intent.getBooleanExtra("mySpecialOffers", false), intent.getExtras())).commit();
        }
    }

    /** The coupon screens' toolbar: the store's bar colour, the up arrow and the title. */
    static void couponsToolbar(BaseActivity activity, CharSequence title) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Theme.navBarColor);
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        ((TextView) activity.findViewById(R.id.toolbar_title)).setText(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // Every exit, back included, returns RESULT_OK; no filter chosen gives an empty Intent.
        setResult(RESULT_OK, filter != null ? filter : new Intent());
        super.finish();
    }
}
