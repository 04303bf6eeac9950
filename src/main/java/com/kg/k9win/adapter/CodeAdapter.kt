package com.kg.k9win.adapter

import android.content.Context

import java.util.ArrayList

/**
 * The country-code spinner: each row shows a CodeModel's name, such as "+977".
 */
class CodeAdapter constructor(mContext: Context, mData: ArrayList<CodeModel>) :
    NameAdapter<CodeModel>(mContext, mData, { it.name })
