/*
 * Declares an empty class with no members or behavior.
 */
package com.alrovo.fj_download.download

class RegisterCallbacks
