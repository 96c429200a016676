/*
 * Turns a received element of type T into a string body.
 */
package com.alrovo.chat.live.interfaces

interface IMessageDecoder<T : Any> {
    fun decode(t : T) : String
}
