/*
 * A named step records uptime timestamps, starting with one taken when the step is created. An
 * even count of at least two means every start has an end.
 */
package ak.im.rx

import ak.im.uitls.AKCCheckPoint

data class CheckPointStep(
    val name: String,
    val ps: MutableList<Long> = mutableListOf(AKCCheckPoint.systemUptime())
) {
    fun isValid(): Boolean {
        return ps.size > 1 && ps.size % 2 == 0
    }

    override fun toString(): String {
        return "$name:$ps:${total1()}|${total2()}"
    }


    /**
     * For ps [100,150,200,260], total1 spans the first to last stamp (160), and total2 spans only
     * the last pair (60).
     */
    fun total1(): Long {
        return if (ps.size > 1 && ps.size % 2 == 0) {
            ps.last() - ps.first()
        } else {
            0
        }
    }

    fun total2(): Long {
        return if (ps.size > 1 && ps.size % 2 == 0) {
            ps.last() - ps[ps.size - 2]
        } else {
            0
        }
    }
}
