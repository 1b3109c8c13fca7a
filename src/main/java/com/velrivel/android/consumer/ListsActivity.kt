/*
 * Hosts ListsFragment in R.id.content. The fragment is added only on first creation, since after
 * recreation the fragment manager restores it. Every finish, including the home button, reads the
 * fragment's shoppingLists into the result. When the fragment or its lists are missing, no result
 * is set at all.
 */
package com.velrivel.android.consumer

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.velrivel.android.consumer.fragments.lists.ListsFragment

/** The user's shopping lists (ListsFragment). Gives back RESULT_OK with "lists", the active list first. */
class ListsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lists)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.list_my_lists)
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().replace(R.id.content, ListsFragment.newInstance(false, true, null)).commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun finish() {
        (supportFragmentManager.findFragmentById(R.id.content) as? ListsFragment)?.shoppingLists?.let {
            setResult(RESULT_OK, Intent().putExtra("lists", it))
        }
        super.finish()
    }
}
