package app.smack

/** The from/to pair the app's Kotlin IQs take their addressing from (UserManager.getIQFromTo()). */
typealias Id = JidPair
