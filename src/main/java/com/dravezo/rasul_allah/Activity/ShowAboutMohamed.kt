/*
 * Builds a list of title/content pairs from a string-array resource, reads each entry's favorite
 * flag from shared preferences, and shows either every entry or only the favorites in a
 * RecyclerView, depending on an intent extra. Tapping a row opens ReadAboutMohamed for a result.
 * In all-entries mode, a tap also stores the last-read id and a read flag, and a long click clears
 * that read flag. On return, the tapped row takes the favorite state sent back, or the favorites
 * list is rebuilt. The search box rebuilds the adapter from title matches, and a menu item scrolls
 * to the last-read row. onCreate must set sharedPreferences, lastRead and readAll first, because
 * later methods unwrap them with !!.
 */
package com.dravezo.rasul_allah.Activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.dravezo.rasul_allah.Adapter.AdaptarRecyclerview
import com.dravezo.rasul_allah.Dialog.DialogAbout
import com.dravezo.rasul_allah.Encapsolation.DataAboutMohamed
import com.dravezo.rasul_allah.MyInterface.OnClickViewReadListener
import com.dravezo.rasul_allah.R

class ShowAboutMohamed : AppCompatActivity() {

    /**
     * Source list for search, left unchanged by filtering; replaced by a fresh favorites list when
     * an entry is unfavorited in favorites mode.
     */
    var arrayAboutRasulAllah:ArrayList<DataAboutMohamed>?=null
    /**
     * Id of the last opened entry, or -1 if none. It is reloaded from preferences in onResume and
     * passed to each new adapter.
     */
    var lastRead:Int?=null
    private var sharedPreferences: SharedPreferences?=null
    /**
     * True when every entry is listed. It comes from the intent extra, which defaults to true, and
     * gates all writes of read state.
     */
    var readAll:Boolean?=null
    private var adapterRecyclerview: AdaptarRecyclerview? = null
    var sharedPreferencesEditor:SharedPreferences.Editor?=null
    /**
     * Stays null until onCreateOptionsMenu runs, which is why onBackPressed checks it first.
     */
    private var searchItem:SearchView?=null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recycler_about_mohamed)

        val toolbar = findViewById<Toolbar>(R.id.toolbar_read_about_mohamed)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = ""


                // Preferences must be opened before the list is built, because
                // getAllDataAboutRasulAllah reads favorite flags through sharedPreferences!!.
                sharedPreferences = getSharedPreferences(MainActivity.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                sharedPreferencesEditor=sharedPreferences?.edit()
                // -1 means nothing read yet.
                lastRead = sharedPreferences!!.getInt(LAST_READ, -1)
                readAll = intent.getBooleanExtra(MainActivity.KEY_READ_ALL, true)
                // commit writes synchronously, so the flag is stored before the list is built.
                sharedPreferencesEditor!!.putBoolean(SHARED_PREFERENCE_FIRST_OPEN, false).commit()
                val array = if (readAll!!) getAllDataAboutRasulAllah() else getFavorite()
                arrayAboutRasulAllah = array

            // setAdapter unwraps lastRead, so it must run after lastRead is read above.
            setAdapter(array)

    }

    /**
     * Rebuilds the full list so favorite flags are read fresh, then keeps only favorites. Each
     * kept entry keeps its id from the full list, so ids need not match positions here.
     */
    private fun getFavorite():ArrayList<DataAboutMohamed>{
        val array=getAllDataAboutRasulAllah()
        return array.filter {
            it.isFavorite
        } as ArrayList<DataAboutMohamed>
    }

    private fun getAllDataAboutRasulAllah():ArrayList<DataAboutMohamed>{

        // the string array holds pairs of title and content
        val stringArray = resources.getStringArray(R.array.about_mohamed)
        val array =ArrayList<DataAboutMohamed>()
        // Expects an even number of strings. For example, i = 4 gives id 2, with the title at
        // index 4 and the content at index 5, so six strings give ids 0, 1 and 2.
        for (i in stringArray.indices step 2) {
            val index=i/2
            val titel=stringArray[i]
            val content=stringArray[i+1]
            // The key is the prefix plus the id, for example IS_FAVORITE + 2. A missing key counts
            // as not favorite.
            val isFavorite=sharedPreferences!!.getBoolean(IS_FAVORITE + index, false)
            val dataAbout= DataAboutMohamed(index, titel, content, isFavorite)
            array.add(dataAbout)
        }
        return array
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onBackPressed() {

        // An open search box is collapsed first, so back closes the search before it leaves the
        // screen.
        if (searchItem != null){
            if (!searchItem!!.isIconified){
                searchItem!!.onActionViewCollapsed()
                return
            }
        }

        super.onBackPressed()

    }


    /**
     * Sets the adapter on the RecyclerView.
     *
     * @param arrayList The list of items to show.
     */

    fun setAdapter(arrayList: ArrayList<DataAboutMohamed>) {
        // One intent is reused for every tap, and its extras are overwritten on each click.
        val intentReadAboutMohamed = Intent(this@ShowAboutMohamed, ReadAboutMohamed::class.java)

        val longClickListener= object :OnLongClickView{
            override fun onClick(id: Int) {
                // Long clicks change read flags only when all entries are listed. In favorites
                // mode they do nothing.
                if (readAll!!){
                    // The read flag key is the article's id as text, e.g. "5". False marks the
                    // row unread.
                    sharedPreferencesEditor!!.putBoolean(id.toString(), false).commit()
                    MainActivity.showToast(applicationContext, "تم التميز كغير مقروؤه", Toast.LENGTH_LONG)
                    adapterRecyclerview!!.notifyDataSetChanged()
                }
            }
        }


        val onClickViewListener= object :OnClickViewReadListener{
            override fun onClick(aboutMohamed: DataAboutMohamed, position: Int){
                MainActivity.soundWhenClickButton(
                    applicationContext, R.raw.sound_button_click)
                // The request code 1 is not checked in onActivityResult, so any result with data
                // is treated as coming from this screen.
                startActivityForResult(
                    intentReadAboutMohamed
                        .putExtra(KEY_ABOUT_MOHAMED, aboutMohamed)
                        .putExtra(MainActivity.KEY_READ_ALL, readAll)
                    ,1)
                // Last-read article id and read flags are stored only when all items are listed.
                if (readAll!!){
                    // lastRead is set here so that onActivityResult updates the row of the entry
                    // just opened.
                    lastRead=aboutMohamed.id
                    sharedPreferencesEditor!!.putInt(LAST_READ, aboutMohamed.id)
                        .putBoolean(aboutMohamed.id.toString(), true).commit()

                }
            }
        }

        // A new adapter is created on every call, including each search keystroke and each
        // favorites rebuild.
        adapterRecyclerview = AdaptarRecyclerview(
            this@ShowAboutMohamed, longClickListener, arrayList, onClickViewListener, lastRead!!)
        val recycler = findViewById<RecyclerView>(R.id.recycler_show_about_mohamed)
        recycler.adapter = adapterRecyclerview
    }

    /**
     * Inflates the menu, sets up the search view and the item that scrolls to the last read position.
     *
     * @param menu The menu to be inflated.
     * @return True.
     */

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_serch_for_read_about_mohamed, menu)
        // This one list is reused across queries and cleared on each change, while
        // arrayAboutRasulAllah stays the full source.
        val arrayListForSearch= arrayListOf<DataAboutMohamed>()

        val itemSearch = menu!!.findItem(R.id.search_about_mohamed)
        searchItem = itemSearch.actionView as SearchView

        searchItem!!.findViewById<ImageView>(R.id.search_button)
            .setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources, R.drawable.search_about_mohamed,
                    null
                )
            )

        searchItem!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                arrayListForSearch.clear()
                for (data in arrayAboutRasulAllah!!){
                    // Matching is case-sensitive. An empty query matches every title, so clearing
                    // the search shows the full list again.
                    if (data.titel.contains(newText!!))
                        arrayListForSearch.add(data)
                }
                setAdapter(arrayListForSearch)
                return false
            }

        })

        // The item shows only when lastRead is at least 4 and all entries are listed. For example,
        // lastRead 3 or -1 hides it.
        if (lastRead!! - 4  >= 0 && readAll!!) {
            // Assumes the first menu item is the continue-reading item.
            val menuItem = menu.getItem(0)

            // The hint toast keeps showing on each menu creation until the item is tapped once,
            // which sets first_help to false.
            if (sharedPreferences!!.getBoolean("first_help", true)) {
                val toast = Toast.makeText(
                    applicationContext, "اضغط لمتابعة القراءة -->",
                    Toast.LENGTH_LONG)
                // Places the toast near the search view's right edge, aligned with the top of the
                // toolbar.
                toast.setGravity(Gravity.TOP, searchItem!!.right + 60, findViewById<Toolbar>(R.id.toolbar_read_about_mohamed).top)
                toast.show()
            }

            menuItem.isVisible = true
            menuItem.setOnMenuItemClickListener {
                // scroll step by step up to the last read item
                Thread(Runnable {
                    // Runs on a background thread, posting each scroll to the UI thread every 50
                    // ms. For example, lastRead 20 walks positions 10 through 22, which is 13
                    // steps taking about 650 ms.
                    for (i in (lastRead!!-10)..lastRead!!+2) {

                        runOnUiThread {
                            val recyclerView =
                                findViewById<RecyclerView>(R.id.recycler_show_about_mohamed)
                            recyclerView.scrollToPosition(i)
                        }

                        Thread.sleep(50)
                    }
                }).start()
                // The item hides after one use, until the menu is created again.
                menuItem.isVisible = false
                sharedPreferencesEditor!!.putBoolean("first_help", false).apply()
                true
            }
        } else
            menu.getItem(0).isVisible = false

        return true
    }

    /**
     * Updates the RecyclerView to reflect the changes made in the ReadAboutMohamed activity.
     *
     * @param requestCode The request code passed to startActivityForResult().
     * @param resultCode The result code returned from the ReadAboutMohamed activity.
     * @param data The data Intent returned from the ReadAboutMohamed activity containing the
     * modified DataAboutMohamed object.
     */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A return without data skips the favorite update, but the last-read refresh below still
        // runs.
        if (data != null) {
            val aboutMohamed = data.getSerializableExtra(KEY_ABOUT_MOHAMED) as DataAboutMohamed
            if (readAll!!)
                // lastRead holds the id of the article opened last, so its row gets the returned
                // favorite state.
                adapterRecyclerview!!.update(lastRead!!, aboutMohamed.isFavorite)
            else if (!aboutMohamed.isFavorite && !readAll!!){
                arrayAboutRasulAllah=getFavorite()
                setAdapter(arrayAboutRasulAllah!!)
            }
        }
        // Runs on every return, so the highlighted last-read row follows lastRead, which onResume
        // reloads from preferences.
        adapterRecyclerview!!.setLastRead(lastRead!!)
        adapterRecyclerview!!.notifyDataSetChanged()
    }

    override fun onResume() {
        // Reloads the stored last-read id each time the screen resumes.
        lastRead = sharedPreferences!!.getInt(LAST_READ, -1)
        super.onResume()
    }

    fun onClickItemMenu(item: MenuItem) {
        // Two items open store links with ACTION_VIEW, one shows the about dialog, and any other
        // id is ignored.
        when (item.itemId) {
            R.id.item_more_my_app -> startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.URI_MY_APPLICATION))
            )
            R.id.like_app -> startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.URI_THIS_APPLICATION))
            )
            R.id.item_about -> DialogAbout().show(supportFragmentManager, null)
        }
    }


    companion object {
        const val KEY_ABOUT_MOHAMED = "about_mohamed"
        const val LAST_READ = "last_read"
        const val SHARED_PREFERENCE_FIRST_OPEN = "first_open"
        /**
         * A key prefix joined with an entry's id to form its favorite-flag key.
         */
        val IS_FAVORITE = "is_fav"
    }
}
