package com.velrivel.android.consumer;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.velrivel.android.consumer.fragments.coupons.CouponsShowcaseFragment;

/**
 * The coupon showcase as a screen of its own (CouponsShowcaseFragment): all coupons by department, or with
 * mySpecialOffers the clipped ones; couponPoints for the coupons bought with points; couponPointsTitle as its title.
 */
public class CouponsShowcaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares activity_coupons, so the toolbar ids and the R.id.main container match
        // CouponsActivity.
        setContentView(R.layout.activity_coupons);
        Intent intent = getIntent();
        String title = intent.getStringExtra("couponPointsTitle");
        CouponsActivity.couponsToolbar(this, title != null && !title.isEmpty() ? title : getString(R.string.lbl_coupons));
        if (savedInstanceState == null) {
            // Only these four values reach the fragment, not the other extras.
            getSupportFragmentManager().beginTransaction().replace(R.id.main, CouponsShowcaseFragment.newInstance(
                    intent.getBooleanExtra("couponPoints", false), true,
                    intent.getBooleanExtra("mySpecialOffers", false), intent.getBooleanExtra("showClipped", false))).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
