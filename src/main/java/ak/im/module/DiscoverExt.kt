/*
 * Extension helpers on Int and String. They turn discover status and server get policy bit masks
 * into readable names, and test, set and clear bits. They also sort server result codes into
 * invalid, error, offline and TLS groups, and reduce a server address to a short id. needStopParse
 * combines the code groups into one check.
 */
package ak.im.module

/**
 * Each known bit adds its name, joined with "|". For example, 5 gives
 * "AKCDiscoverInstanceStatus_None|AKCDiscoverInstanceStatus_AccessNoChanged". A value of 0, or
 * bits above 4, add nothing, so the result can be an empty string.
 */
fun Int.DiscoverInstanceStatusF(): String {
    val strs = mutableListOf<String>()


    if (this.hasFlag(1)) {
        strs.add("AKCDiscoverInstanceStatus_None")
    }

    if (this.hasFlag(2)) {
        strs.add("AKCDiscoverInstanceStatus_Changed")
    }

    if (this.hasFlag(4)) {
        strs.add("AKCDiscoverInstanceStatus_AccessNoChanged")
    }

    return strs.joinToString("|")
}

fun Int.ServerGetPolicyF(): String {
    val strs = mutableListOf<String>()

    if (this.hasFlag(1)) {
        strs.add("AKCServerGetPolicy_DiscoverInit")
    }

    if (this.hasFlag(2)) {
        strs.add("AKCServerGetPolicy_DiscoverUseCache")
    }

    if (this.hasFlag(4)) {
        strs.add("AKCServerGetPolicy_DiscoverRefresh")
    }

    if (this.hasFlag(8)) {
        strs.add("AKCServerGetPolicy_DiscoverCheck")
    }

    var result = strs.joinToString("|")


    return result
}

/**
 * Every bit of flag must be set, not just one. For example, 6.hasFlag(2) is true but 6.hasFlag(3)
 * is false because 6 and 3 is 2. A flag of 0 is always true.
 */
fun Int.hasFlag(flag: Int): Boolean {
    return (this and flag) == flag
}

/**
 * Clears only the bits of flag. For example, 7.removeFlag(2) gives 5.
 */
fun Int.removeFlag(flag: Int): Int {
    return this and flag.inv()
}

fun Int.addFlag(flag: Int): Int {
    return this or flag
}

fun String.isID(): Boolean {
    return !(this.contains("."))
}


fun Int.ServerInvalid(): Boolean {
    return (this == 65539
            || this == 65540
            || this == 65541
            || this == 65542
            || this == 65543)
}



/**
 * True for any code in the invalid, error or offline groups, and also for 600001 and 600003.
 */
fun Int.needStopParse(): Boolean {
        return ServerInvalid() || ServerErr() || ServerOffline()
                || this == 600001 || this == 600003
    }
/**
 * A value without a dot is already an id and comes back unchanged. If it contains one of the
 * listed host suffixes (case-insensitive), only the text before the first dot is kept, so
 * "abc.app.corp-three.example" gives "abc". The one exact host maps to a fixed id, and any other
 * value is returned as is.
 */
fun String.toServerID(): String {
    return if (!this.contains(".")) {
        this
    } else if ((this.contains(".enterprise.corp-one.example",true)
                || this.contains(".pro.corp-two.example",true)
                || this.contains(".enterprise.corp-two.example",true)
                || this.contains(".app.corp-three.example",true)
                || this.contains(".app.corp-four.example",true)
                || this.contains(".app.corp-five.example",true)
                || this.contains(".chat.corp-five.example",true)
                ||this.contains(".chat.corp-six.example",true)
                ||this.contains(".app.corp-seven.example",true))) {
        this.split(".").first()
    } else if (this.equals("service.corp-one.example",true)) {
        "corpfive"
    } else {
        this
    }
}
fun Int.ServerErr():Boolean {
    return  this == 65400
            ||this == 65537
            ||this == 65538
            ||this == 65544
            ||this == 65545
            ||this == 100004
            ||this == 65546
            ||this == 65535
            ||this == 65536
            ||this == 65548
            ||this == 1
            ||this == 65547
}

fun Int.ServerOffline():Boolean{
    return this == 600000
}

/**
 * Holds the same codes as ServerErr except 65546 and 65547.
 */
fun Int.ServerErrNeedHandleAfterLogin():Boolean {
    return this == 65400
                    || this == 65537
                    || this == 65538
                    || this == 65544
                    || this == 65545
                    || this == 65535
                    || this == 65536
                    || this == 65548
                    || this == 1
                    || this == 100004
}

fun Int.TLSErrors():Boolean{
    return this == 200005
            || this == 200006
            || this == 300005
            || this == 300006
            ||this == 400005
            || this == 400006
}
