/*
 * Two modes that carry no data; callers branch on the one that is passed.
 */
package ak.im.modules.dlp

/**
 * How the DLP screens are open: VIEW_MODE shows a file's limits, CONFIG_MODE sets them before
 * sending.
 */
enum class DLPModeEnum {
    VIEW_MODE,
    CONFIG_MODE
}
