/*
 * Gives each feed kind its URL path segment; PROFILE and AUTHOR_ID share "author".
 */
package com.quavetro.quavetro.v2.net.api

enum class FeedType(val path: String) {
    EXPLORE("explore"),
    BOOKMARKS("bookmarks"),
    DIRECT("direct"),
    FOLLOWING("following"),
    PROFILE("author"),
    AUTHOR_ID("author")
}
