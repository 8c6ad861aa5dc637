/*
 * Shows a two-column grid of levels cut from one flat string array, where each level takes
 * COUNT_LEVEL consecutive strings read as pairs. The highest opened level is read from shared
 * preferences under KEY_OPEN_LEVEL in onCreate, and again in onActivityResult and onResume, so the
 * adapter redraws after the question screen returns. Tapping a level packs its pairs into
 * LevelQuestion objects and starts ShowLevelQuestion for a result, passing the position and that
 * list.
 */
package com.dravezo.rasul_allah.Activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.rasul_allah.Adapter.AdapterLevel
import com.dravezo.rasul_allah.Dialog.DialogAbout
import com.dravezo.rasul_allah.Encapsolation.LevelQuestion
import com.dravezo.rasul_allah.MyInterface.OnClickViewLevelListener
import com.dravezo.rasul_allah.R
import java.io.Serializable

class ShowLevel : AppCompatActivity(), OnClickViewLevelListener {
    private lateinit var adapter: AdapterLevel

    private lateinit var sharedPreferences: SharedPreferences
    private var sharedPreferencesEditor: SharedPreferences.Editor? = null
    private var openLevel: Int = 0
    private lateinit var arrayLevel: Array<String>
    private lateinit var context: Context

    @SuppressLint("CommitPrefEdits")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_level)
        sharedPreferences =
            this.getSharedPreferences(MainActivity.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        sharedPreferencesEditor = sharedPreferences.edit()
        // Defaults to 0 when nothing has been stored yet.
        openLevel = sharedPreferences.getInt(KEY_OPEN_LEVEL, 0)
        context = this
        arrayLevel = resources.getStringArray(R.array.level_ask_about_mohamed)

        val rv: RecyclerView = findViewById(R.id.recycler_view_level)
        rv.layoutManager = GridLayoutManager(context, 2)
        // Integer division sets the level count, so 20 strings give 3 levels and the last 2
        // strings never appear.
        adapter = AdapterLevel(arrayLevel.size / COUNT_LEVEL, openLevel, this)
        findViewById<RecyclerView>(R.id.recycler_view_level).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recycler_view_level).adapter = adapter
    }

    fun onClickItemMenu(item: MenuItem) {
        when (item.itemId) {
            R.id.like_app ->
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(MainActivity.URI_THIS_APPLICATION)
                    )
                )
            R.id.item_more_my_app -> startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(MainActivity.URI_MY_APPLICATION)
                )
            )
            R.id.item_about -> DialogAbout().show(supportFragmentManager, null)
            else -> {
            }
        }
    }

    override fun onResume() {
        // The stored value is re-read on every return to this screen and the whole grid is
        // redrawn, whether or not the value changed.
        openLevel = sharedPreferences.getInt(KEY_OPEN_LEVEL, 0)
        adapter.setOpenLevel(openLevel)
        adapter.notifyDataSetChanged()
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        // The old value is kept so the grid is redrawn only when the stored level actually changed
        // while the question screen was open.
        val tempOpenLevel = openLevel
        openLevel = sharedPreferences.getInt(KEY_OPEN_LEVEL, 0)
        if (tempOpenLevel != openLevel) {
            adapter.setOpenLevel(openLevel)
            adapter.notifyDataSetChanged()
        }
    }

    fun countLargLevel() {
        var count = 0
        var longestText = ""
        var longestLevel = 0
        // Finds the level whose odd-index strings are longest in total and shows that total, the
        // joined strings and the level index.
        for (i in 0 until arrayLevel.size / COUNT_LEVEL) {
            var text = ""
            var sum = 0
            // For level i, j takes i*6, i*6+2 and i*6+4, and j+1 is the second string of each
            // pair; for level 1 that sums the lengths at 7, 9 and 11.
            for (j in i * COUNT_LEVEL..(i * COUNT_LEVEL + (COUNT_LEVEL - 1)) step 2) {
                sum += arrayLevel[j + 1].length
                text += arrayLevel[j + 1] + "  "
            }
            // The strict comparison keeps the earlier level on ties; if every sum is 0, the toast
            // shows 0, empty text and level 0.
            if (sum > count) {
                longestLevel = i
                count = sum
                longestText = text
            }
        }
        Toast.makeText(context, "$count$longestText" + "it is $longestLevel" + "thanks", Toast.LENGTH_LONG).show()
    }


    @SuppressLint("NewApi")
    override fun onClick(position: Int) {
        val list: MutableList<LevelQuestion> = ArrayList()
        // Position 2 reads indices 12 to 17 as the pairs (12,13), (14,15) and (16,17), giving
        // three questions.
        for (i in position * COUNT_LEVEL..(position * COUNT_LEVEL + (COUNT_LEVEL - 1)) step 2) {
            list.add(LevelQuestion(arrayLevel[i], arrayLevel[i + 1]))
        }
        val intent = Intent(context, ShowLevelQuestion::class.java)
            .putExtra(EXTRA_POSITION, position)

        val bundle = Bundle().apply {
            // The list is an ArrayList, which implements Serializable, so the cast holds.
            putSerializable(KEY_ARRAY_QUESTION, list as Serializable)
        }
        // The result comes back through onActivityResult, which re-reads the opened level.
        startActivityForResult(intent.putExtras(bundle), 0)

    }

    companion object {
        const val EXTRA_POSITION = "position"
        const val KEY_OPEN_LEVEL = "sum"
        const val KEY_ARRAY_QUESTION = "array_question"
        /**
         * Must stay even, because both loops step by 2 and read index j+1 or i+1.
         */
        val COUNT_LEVEL = 6
    }

}
