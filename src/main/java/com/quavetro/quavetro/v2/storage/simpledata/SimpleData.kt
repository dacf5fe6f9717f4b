package com.quavetro.quavetro.v2.storage.simpledata

import com.quavetro.quavetro.v2.storage.adapters.ProfileAdapter
import com.quavetro.quavetro.v2.storage.adapters.TokenAdapter

// The stored session under the names the screens use: the adapters' "token" and "profile" keys.
typealias TokenData = TokenAdapter

typealias ProfileData = ProfileAdapter
