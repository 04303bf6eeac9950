package com.kg.k9win.adapter

import android.content.Context

import java.util.ArrayList

/**
 * The currency spinner: each row shows a UserModel's name.
 */
class CustomAdapter constructor(mContext: Context, mData: ArrayList<UserModel>) :
    NameAdapter<UserModel>(mContext, mData, { it.name })
