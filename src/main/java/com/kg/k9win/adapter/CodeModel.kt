package com.kg.k9win.adapter

/**
 * A country calling code: code is put before the phone number, name is what the spinner shows.
 */
class CodeModel constructor(val code: String, val name: String)
