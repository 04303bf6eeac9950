/*
 * Supplies the rows for a language picker from a list of UserLanguage entries: the selected item
 * shows only the entry's image, while each drop-down row shows its image and name. Both paths
 * inflate a layout only when no recycled view is passed in, and keep their view lookups in a
 * holder stored in the view's tag for later reuse.
 */
package com.kg.k9win.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.kg.k9win.R

import java.util.ArrayList

class CustomAdapterlanguage constructor(val mContext: Context, val mData: ArrayList<UserLanguage>) :
    BaseAdapter() {
    /**
     * Created once from mContext and shared by both row paths.
     */
    private val mInflate: LayoutInflater

    init {
        mInflate = LayoutInflater.from(mContext)
    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun getItemId(position: Int): Long {
        // Ids are list positions, so an id follows the index, not the entry, if mData is
        // reordered.
        return position.toLong()
    }

    override fun getItem(position: Int): Any {
        return mData[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: ViewHolder
        if (convertView == null) {
            view = mInflate.inflate(R.layout.view_custom_language, parent, false)
            viewHolder = ViewHolder(view)
        } else {
            view = convertView
            // A recycled view is expected to carry the holder that an earlier getView call stored
            // in its tag.
            viewHolder = convertView.tag as ViewHolder
        }
        view.tag = viewHolder
        // The entry's key is passed as a drawable resource id, so it must name an existing image
        // resource.
        viewHolder.ivAvatar.setImageResource(mData.get(position).key)
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: DropdownViewHolder
        if (convertView == null) {
            view = mInflate.inflate(R.layout.view_custom_drop_down_language, parent, false)
            viewHolder = DropdownViewHolder(view)
        } else {
            view = convertView
            // Drop-down rows use their own layout and holder type, separate from the selected-item
            // view.
            viewHolder = convertView.tag as DropdownViewHolder
        }
        view.tag = viewHolder
        viewHolder.ivAvatar.setImageResource(mData.get(position).key)
        viewHolder.tvlang.setText(mData.get(position).name)
        return view
    }

    /**
     * Caches the image view found at inflation so recycled rows skip findViewById.
     */
    class ViewHolder(view: View) {
        lateinit var ivAvatar: ImageView

        init {
            ivAvatar = view.findViewById(R.id.ivDisplaylg)
        }
    }

    class DropdownViewHolder(view: View) {
        lateinit var ivAvatar: ImageView
        lateinit var tvlang: TextView

        init {
            ivAvatar = view.findViewById(R.id.ivlangItem)
            tvlang = view.findViewById(R.id.tvlangItem)
        }
    }
}
