package edu.gallavo.vtop.androidapp.localDB

// A row of class_info: page, content, date.
class LocalUser(val userKey: String, val payload: String, val date: String)
