/*
 * Masks banned words in text by splitting it on whitespace and comparing each token exactly and
 * case-sensitively against a set loaded from a raw resource through the Koin-provided Context.
 */
package com.quavetro.quavetro.v2.activities.createmessage

import android.content.Context
import com.quavetro.quavetro.R
import org.koin.standalone.KoinComponent
import org.koin.standalone.get
import java.util.StringTokenizer

object WordMasker : KoinComponent {

    private var mask: String = "*************************************************************"

    // Replaces every banned word with asterisks of the same length
    fun maskBannedWords(input: String): String {
        val banned: HashSet<String> = bannedWords()
        val tokenizer = StringTokenizer(input)
        val masked = StringBuilder()

        // Tokens are rejoined with single spaces, so runs of whitespace and newlines collapse and
        // leading or trailing whitespace is dropped; a word with punctuation attached, such as
        // "word,", does not match.
        while (tokenizer.hasMoreTokens()) {
            var token = tokenizer.nextToken()
            if (banned.contains(token)) {
                token = mask.substring(0, token.length)
            }
            masked.append(token)
            if (tokenizer.hasMoreTokens()) {
                masked.append(" ")
            }
        }

        return masked.toString()
    }

    // The banned words, one a line in res/raw/banned_words.txt, read on each call
    private fun bannedWords(): HashSet<String> = get<Context>().resources.openRawResource(R.raw.banned_words)
        .bufferedReader().useLines { lines -> lines.map { it.trim() }.filter { it.isNotEmpty() }.toHashSet() }
}
