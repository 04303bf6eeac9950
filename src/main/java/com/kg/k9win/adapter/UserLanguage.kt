/*
 * One language choice: an integer image resource id, a name and a short name.
 */
package com.kg.k9win.adapter

class UserLanguage constructor(val key: Int, val name: String, val shortname: String)
