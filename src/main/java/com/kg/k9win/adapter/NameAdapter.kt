/*
 * Feeds a spinner from a list, turning each item into a row's text through nameOf, so one class
 * serves any item type and CodeAdapter and CustomAdapter only supply that function.
 */
package com.kg.k9win.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import java.util.ArrayList

/**
 * A spinner adapter whose rows show one text each, the name that nameOf gives for the item.
 */
open class NameAdapter<T : Any> constructor(
    val mContext: Context,
    val mData: ArrayList<T>,
    private val nameOf: (T) -> String
) : BaseAdapter() {
    private val mInflate: LayoutInflater = LayoutInflater.from(mContext)

    override fun getCount(): Int {
        return mData.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * position must lie in 0 until getCount, or the list lookup throws.
     */
    override fun getItem(position: Int): Any {
        return mData[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused and only its text replaced; otherwise the platform's dropdown
        // row is inflated, whose text1 view takes the name.
        val view = convertView ?: mInflate.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false)
        view.findViewById<TextView>(android.R.id.text1).text = nameOf(mData[position])
        return view
    }
}
