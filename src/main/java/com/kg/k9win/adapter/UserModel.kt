package com.kg.k9win.adapter

/**
 * A currency: id is what the server takes, name is what the spinner shows.
 */
class UserModel constructor(val id: String, val name: String)
