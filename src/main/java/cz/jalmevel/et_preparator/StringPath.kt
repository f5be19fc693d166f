package cz.jalmevel.et_preparator

/**
 * A path (URL) read from XML together with the text downloaded from it.
 */
data class StringPath(val path: String, val text: String)
