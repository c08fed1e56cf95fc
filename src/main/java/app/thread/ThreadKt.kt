/*
 * Builds a thread that runs block. Each option is applied only when it differs from its default,
 * and the thread is started unless start is false.
 */
package app.thread

fun thread(
start: Boolean = true,
isDaemon: Boolean = false,
loader: ClassLoader? = null,
name:String? = null,
priority:Int = -1,
block: () -> Unit
):Thread {
    val thread = object:Thread(){
        override fun run() {
             block.invoke()
        }
    }
    if(isDaemon){
        thread.isDaemon = true
    }
    // The default -1, or any non-positive value, keeps the priority the thread inherited from the
    // thread that created it.
    if(priority>0){
        thread.priority = priority
    }
    if(name!=null){
        thread.name = name
    }
    if(loader!=null){
        thread.contextClassLoader = loader
    }
    if(start){
        thread.start()
    }
    return thread
}
