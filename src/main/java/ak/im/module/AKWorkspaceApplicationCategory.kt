/*
 * A plain holder: id is fixed and the rest mutable; apps starts empty and, being a val, is filled
 * in place rather than replaced.
 */
package ak.im.module

/**
 * One category of the workspace: its id, title and place among the categories, the apps it holds,
 * how many columns its grid has (4 unless set) and whether it is folded up to its first row(s).
 */
class AKWorkspaceApplicationCategory(val id: Int, var name: String, var sort: Int) {
    val apps = ArrayList<AKExternalApp>()
    var defaultColumn: Int = 4
    var isFoldUp: Boolean = false
}
