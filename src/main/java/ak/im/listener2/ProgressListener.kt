/*
 * Callback reporting progress as current and total amounts plus an integer percent.
 */
package ak.im.listener2

interface ProgressListener{
    fun progress(current:Long,total:Long,percent:Int)
}
