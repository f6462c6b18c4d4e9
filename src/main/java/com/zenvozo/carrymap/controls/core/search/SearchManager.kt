package com.zenvozo.carrymap.controls.core.search

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray

/**
 * Keeps the queries the user searched for and offers them as suggestions. Each subclass keeps its
 * own history, so the text, DMS and XY modes suggest only their own kind of input.
 */
open class SearchManager(context: Context?) {

    /**
     * One file per subclass simple name, so same-named subclasses in different packages share a
     * history. A null context means an empty history and no saving.
     */
    private val preferences: SharedPreferences? = context?.applicationContext
        ?.getSharedPreferences(PREFERENCES_PREFIX + javaClass.simpleName, Context.MODE_PRIVATE)

    /**
     * Queries, the latest first.
     */
    val history: List<String>
        get() {
            // A missing or unreadable value gives an empty history rather than an error.
            val json = preferences?.getString(KEY_HISTORY, null) ?: return emptyList()
            return try {
                val array = JSONArray(json)
                List(array.length()) { array.getString(it) }
            } catch (e: Exception) {
                emptyList()
            }
        }

    /**
     * Puts the query at the top of the history; a query searched again moves up instead of
     * repeating. Blank queries are not kept.
     */
    fun addQuery(query: String) {
        val text = query.trim()
        if (text.isEmpty()) return
        // With history ["Oslo", "paris"], addQuery(" Paris ") gives ["Paris", "Oslo"].
        val list = history.filterNot { it.equals(text, ignoreCase = true) }.toMutableList()
        list.add(0, text)
        // Past 20 queries, the oldest are dropped.
        save(list.take(MAX_HISTORY))
    }

    /**
     * The earlier queries that contain the text, the latest first; all of them for empty text.
     */
    fun getSuggestions(text: String): Array<String> {
        val filter = text.trim()
        // A query equal to the typed text, ignoring case, is left out so it is not suggested back.
        return history
            .filter { filter.isEmpty() || (it.contains(filter, ignoreCase = true) && !it.equals(filter, ignoreCase = true)) }
            .toTypedArray()
    }

    private fun save(list: List<String>) {
        val array = JSONArray()
        list.forEach { array.put(it) }
        // apply() updates the in-memory preferences at once, so history reads the new list
        // straight away.
        preferences?.edit()?.putString(KEY_HISTORY, array.toString())?.apply()
    }

    companion object {
        private const val PREFERENCES_PREFIX = "search_history_"
        private const val KEY_HISTORY = "queries"
        private const val MAX_HISTORY = 20
    }
}
